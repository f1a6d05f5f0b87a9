/*
 * Singleton wrapper over one SoundPool that preloads a list of sound resources and plays them by
 * their position in that list. The constructor builds the pool, using the builder on Lollipop and
 * later. setMusics maps each array index to a loaded sound id, and the play methods look that id
 * up. Only the stream id of the latest play is kept, so stop halts that stream alone.
 */
package com.bellevik.resframework.utils.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;

public class SoundPoolUtil {
    private static SoundPoolUtil instance;
    public static SoundPoolUtil getInstance(){
        if(instance==null){
            synchronized (SoundPoolUtil.class){
                if(instance==null){
                    instance=new SoundPoolUtil();
                }
            }
        }
        return instance;
    }
    private SoundPoolUtil(){
        initSoundPool();
    }

    SoundPool soundPool;
    HashMap<Integer, Integer> musicId=new HashMap<>();
    int currentPalyId=-1;

    private void initSoundPool() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(12)
                    .build();
        } else {
            soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 1);
        }
    }

    public void setMusics(Context context, int[] ints){
        for (int i = 0; i < ints.length; i++) {
            // Keys restart at 0 on every call, so a shorter second array leaves the older higher
            // keys in place.
            musicId.put(i,soundPool.load(context,ints[i],1));
        }

    }

    public void play(int index){
        currentPalyId=soundPool.play(musicId.get(index), 1, 1, 1, 0, 1.0f);

    }

    public void play(Context context, int index){
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales playback by the music stream volume: for example, level 7 of 15 plays at about
        // 0.47 on both channels.
        float v = streamVolumeCurrent / streamVolumeMax;
        currentPalyId=soundPool.play(musicId.get(index), v, v, 1, 0, 1.0f);

    }



    public void playLoop(int index){
        currentPalyId=soundPool.play(musicId.get(index), 1, 1, 1, -1, 1.0f);
    }

    public void stop(){
        if(currentPalyId>0){
            soundPool.stop(currentPalyId);
        }
    }


}
