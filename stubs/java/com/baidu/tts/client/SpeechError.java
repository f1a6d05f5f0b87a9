// Stand-in for Baidu TTS's SpeechError (com.baidu.tts.client, a cloud speech service not reachable here): why an utterance failed.
package com.baidu.tts.client;

public class SpeechError {

    public final int code;
    public final String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "SpeechError{code=" + code + ", description='" + description + "'}";
    }
}
