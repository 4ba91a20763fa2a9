/*
 * Declares no behaviour; it only holds the public constant WX_APP_ID.
 */
package com.torvetec.clearfriends.wxapi;

import androidx.appcompat.app.AppCompatActivity;

public class WXEntryActivity extends AppCompatActivity {
    public static final String WX_APP_ID = "wx_clearfriends";
}
