/*
 * Immutable holder of one push message's title, text, url and voice_second. The values are set
 * once in the constructor and read only through getters, with no setters.
 */
package com.ixneria.hapshopping.utils;

/**
 * EventBus event: a push message asks the web page to open url.
 */
public class JumpNewPageEvent {
    private String title;
    private String msg;
    private String url;
    private int voice_second;

    public JumpNewPageEvent(String title, String msg, String url, int voice_second) {
        this.title = title;
        this.msg = msg;
        this.url = url;
        this.voice_second = voice_second;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    public int getVoice_second() {
        return voice_second;
    }
}
