package com.torvetec.clearfriends.view.sonview.my.member;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows its title (the manifest's label) and nothing more.
 */
public class PrivilegeActivity extends AppCompatActivity {
}
