/*
 * Lazily created singleton giving alert feedback: a repeating vibration and one looping sound.
 * setMusic loads the sound that playAudio plays, and until it runs playAudio returns without
 * sound. Both sound methods share one SoundPool, which is built by whichever of them runs first.
 */
package com.bellevik.resframework.utils.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import java.util.HashMap;

public class RemandUtil {
    private static RemandUtil instance;
    public static RemandUtil getInstance(){
        if(instance==null){
            synchronized (RemandUtil.class){
                if(instance==null){
                    instance=new RemandUtil();
                }
            }
        }
        return instance;
    }
    private RemandUtil(){}


    Vibrator vibrator = null;
    public  void shakeStart(Context context) {
        if(vibrator==null){
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        long[] pattern = { 200, 1000, 200, 1000 }; // 停止 开启 停止 开启
        // Repeat index 2 loops from the third entry, so after one pass it cycles 200 ms off and
        // 1000 ms on until shakeStop cancels it.
        vibrator.vibrate(pattern, 2);
    }
    public void shakeStop(){
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
    SoundPool soundPool=null;
    HashMap<Integer, Integer> musicId;
    int currentPalyId=-1;
    public void playAudio(Context context){
        if(soundPool==null){
            soundPool=new SoundPool(12, AudioManager.STREAM_VOICE_CALL, 0);
        }
        if (musicId == null || musicId.isEmpty()) {
            return;
        }

        currentPalyId = soundPool.play(musicId.get(0),
                1, 1, 1, -1, 1.0f);
    }
    public void stopAudio(){
        // SoundPool.play returns 0 when it fails, so only a real stream id is stopped.
        if(currentPalyId>0&&soundPool!=null){
            soundPool.stop(currentPalyId);
        }
    }

    public void setMusic(Context context,int soundId){
        if(soundPool==null){
            soundPool=new SoundPool(12, AudioManager.STREAM_VOICE_CALL, 0);
        }
        // Only the first call loads a sound; later calls keep that sound and ignore a new soundId.
        if(musicId==null){
            musicId=new HashMap<>();
            musicId.put(0,soundPool.load(context,soundId,1));
        }
    }

}
