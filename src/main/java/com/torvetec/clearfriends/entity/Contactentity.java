package com.torvetec.clearfriends.entity;

/**
 * Read-only response of a status code and a nested InfoBean holding one wx string;
 * ContactmeActivity shows wx when the code is 1.
 */
public class Contactentity {
    private int code;
    private InfoBean info;

    public int getCode() {
        return code;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String wx;

        public String getWx() {
            return wx;
        }
    }
}
