// Stand-in for Baidu TTS's TtsMode (com.baidu.tts.client, a cloud speech service not reachable here): the engine mode.
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
