package com.torvetec.clearfriends.entity;

/**
 * Login response of a status code, a message and an InfoBean with a userToken. LoginActivity
 * stores userToken under userID when the code is 1 and otherwise shows msg.
 */
public class Loginentity {
    private int code;
    private String msg;
    private InfoBean info;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String userToken;

        public String getUserToken() {
            return userToken;
        }
    }
}
