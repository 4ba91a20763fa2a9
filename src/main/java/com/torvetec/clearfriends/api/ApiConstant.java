/*
 * Base server URL: the clearfriends.server system property if set, else a default.
 */
package com.torvetec.clearfriends.api;

public class ApiConstant {
    public static final String BASE_SERVER_URL = System.getProperty("clearfriends.server", "https://api.service.example/");

}
