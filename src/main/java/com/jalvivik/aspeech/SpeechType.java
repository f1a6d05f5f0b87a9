/*
 * Selects which engine ASpeech passes speech requests to.
 */
package com.jalvivik.aspeech;

public enum SpeechType {
    BAIDU, SYSTEM
}
