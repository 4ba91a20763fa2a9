package com.torvetec.clearfriends.entity;

/**
 * Carries one message string, set once by the constructor and never changed.
 */
public class FirstEvent {
    private String msg;

    public FirstEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
