/*
 * Wraps the Baidu SpeechSynthesizer in a shared instance that can speak a message once or keep
 * repeating it. Setup runs once until release. It copies the two offline model files from assets
 * into a folder on external storage, then points the synthesizer at those copies and loads them.
 * The listener's onSpeechFinish reads the isLoop and loopMsg fields: while looping, each finished
 * utterance starts the same message again, and stop clears both fields to end the cycle.
 */
package com.jalvivik.aspeech;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.jalvivik.acore.base.MyActivityManager;
import com.jalvivik.acore.utils.StringUtil;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 百度语音合成工具类，支持单次播报和循环播报。
 */
public class BaiduTtsSpeakUtil {
    /**
     * Asset names of the offline models; each name is reused for the copy in the storage folder
     * and in the synthesizer's model paths.
     */
    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";

    private static final String SAMPLE_DIR_NAME = "baiduTTS";
    private static BaiduTtsSpeakUtil instance;
    private SpeechSynthesizer mSpeechSynthesizer;
    private String mSampleDirPath;
    /**
     * Set by loopSpeak and cleared by stop; volatile makes those writes visible to whichever
     * thread runs onSpeechFinish.
     */
    volatile boolean isLoop = false;
    /**
     * Message repeated while looping; stop resets it to null.
     */
    String loopMsg = null;

    private BaiduTtsSpeakUtil() {

    }

    public static BaiduTtsSpeakUtil getInstance() {
        if (instance == null) {
            synchronized (BaiduTtsSpeakUtil.class) {
                if (instance == null) {
                    instance = new BaiduTtsSpeakUtil();
                }
            }
        }
        return instance;
    }


    /**
     * Set before any setup work starts, so a second call, during or after setup, returns at once;
     * release clears it so the next call sets up again.
     */
    volatile boolean isInit = false;

    public void initBaduTTS(Context context, String appID, String apikey, String secretkey) {
        if (isInit) {
            return;
        }
        // The environment step must come first because initTTS builds its model paths from
        // mSampleDirPath, which initialEnv fills in.
        isInit = true;
        initialEnv(context);
        initTTS(context, appID, apikey, secretkey);
    }

    /**
     * 初始化引擎
     */
    private void initTTS(Context context, String appID, String apikey, String secretkey) {
        // 获取单例对象
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);

        // 该listener中记录了所有的回调函数，播报结束时若处于循环模式则再次播报
        SpeechSynthesizerListener listener = new SpeechSynthesizerListener() {
            @Override
            public void onSynthesizeStart(String utteranceId) {

            }

            @Override
            public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {

            }

            @Override
            public void onSynthesizeFinish(String utteranceId) {

            }

            @Override
            public void onSpeechStart(String utteranceId) {

            }

            @Override
            public void onSpeechProgressChanged(String utteranceId, int progress) {

            }

            @Override
            public void onSpeechFinish(String utteranceId) {

                // Repeats the stored message after each finished utterance, so the loop lasts
                // until stop clears the flag or the message; an empty message ends it.
                if (isLoop && !StringUtil.IsEmptyOrNullString(loopMsg)) {
                    mSpeechSynthesizer.speak(loopMsg);
                }
            }

            @Override
            public void onError(String utteranceId, SpeechError speechError) {

            }
        };
        mSpeechSynthesizer.setSpeechSynthesizerListener(listener);

        mSpeechSynthesizer.setAppId(appID);
        // These paths point at the copies made by initialEnv in the storage folder.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, mSampleDirPath + "/" + TEXT_MODEL_NAME);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9"); // 设置合成的音量

        // 初始化tts
        mSpeechSynthesizer.initTts(TtsMode.MIX);
        // 加载离线资源
        mSpeechSynthesizer.loadModel(mSampleDirPath + "/" + TEXT_MODEL_NAME
                , mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);
    }

    /**
     * 将需要的资源文件拷贝到SD卡中使用
     */
    private void initialEnv(final Context context) {
        // Computed only once; later calls reuse the same folder.
        if (mSampleDirPath == null) {
            mSampleDirPath = Environment.getExternalStorageDirectory().toString() + "/" + SAMPLE_DIR_NAME;
        }
        makeDir(mSampleDirPath);

        // With isCover false, a model already on storage is kept and the asset is not read again,
        // so only the first setup pays for the copy.
        copyFromAssetsToSdcard(false, "baidutts/" + SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME, context);
        copyFromAssetsToSdcard(false, "baidutts/" + TEXT_MODEL_NAME, mSampleDirPath + "/" + TEXT_MODEL_NAME, context);
    }

    private void checkPermissions(final Context context) {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        RxPermissions rxPermissions = new RxPermissions(MyActivityManager.getInstance().currentActivity());
        if (rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            initialEnv(context);
        } else {
            rxPermissions.request(permissions)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(@NonNull Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                initialEnv(context);
                            }
                        }
                    });
        }
    }

    private void makeDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders.
            file.mkdirs();
        }
    }

    /**
     * assets的离线资源文件拷贝到SD卡
     *
     * @param isCover       是否覆盖已存在的目标文件
     */
    private void copyFromAssetsToSdcard(boolean isCover, String sourceFilePath, String destFilePath, Context context) {
        File file = new File(destFilePath);
        // Copies when overwriting is requested or when the target does not exist yet; with isCover
        // false and an existing file, nothing happens.
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getAssets().open(sourceFilePath);
                fos = new FileOutputStream(destFilePath);
                // Copies in 1024-byte chunks; read returns -1 at the end of the asset, which ends
                // the loop.
                byte[] buffer = new byte[1024];
                int size = 0;
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                // A missing asset or unopenable target is only logged, and setup continues.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A partly written model is dropped, so the next setup copies it again.
                file.delete();
            } finally {
                // Copy errors are logged. Each stream is closed separately, so a failure
                // closing one still lets the other close.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    public void speak(String text) {
        // While a loop is playing, single messages are dropped rather than interrupting it; stop
        // must be called first.
        if (isLoop) {
            return;
        }
        // Never set up because ASpeech chose the system engine (an emulator): that engine speaks it.
        if (mSpeechSynthesizer == null) {
            ASpeech.getInstance().speak(text);
            return;
        }
        mSpeechSynthesizer.speak(text);
    }


    public void loopSpeak(String text) {
        // A second loopSpeak during a loop is ignored, so the first message keeps repeating.
        if (isLoop) {
            return;
        }
        loopMsg = text;
        // loopMsg is stored before the volatile isLoop is set, so a callback that sees isLoop true
        // also sees the message.
        isLoop = true;
        // Only the first utterance starts here; each later repeat is started from onSpeechFinish.
        mSpeechSynthesizer.speak(loopMsg);
    }

    public void release() {
        mSpeechSynthesizer.release();
        // Clearing isInit lets a later initBaduTTS redo the full setup, including copying and
        // loading the models.
        isInit = false;
    }

    public void stop() {
        // Both loop fields are cleared before stopping the synthesizer, so any finish callback
        // arriving afterwards finds isLoop false and does not speak again.
        isLoop = false;
        loopMsg = null;
        mSpeechSynthesizer.stop();
    }
}
