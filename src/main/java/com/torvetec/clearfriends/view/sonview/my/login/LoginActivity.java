/*
 * Logs in with a phone number and a verification code, then stores the returned userToken under
 * userID, which other screens read to identify the user. getcode and login each check input first,
 * send one request on an IO thread and report on the main thread. The two static helpers send
 * requests whose results only reach Logcat. facilityNum reads the device's ANDROID_ID through
 * AppContext, so AppContext must have started first.
 */
package com.torvetec.clearfriends.view.sonview.my.login;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talvedex.tool.util.SharedUtil;
import com.torvetec.clearfriends.AppContext;
import com.torvetec.clearfriends.R;
import com.torvetec.clearfriends.api.ApiRetrofit;
import com.torvetec.clearfriends.entity.Codeentity;
import com.torvetec.clearfriends.entity.Loginentity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends AppCompatActivity {
    /**
     * Bound in onCreate; getcode and login read both on every click.
     */
    private EditText phone;
    private EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.code);
        findViewById(R.id.getcode).setOnClickListener(v -> getcode());
        findViewById(R.id.login).setOnClickListener(v -> login());
    }

    private void getcode() {
        String number = phone.getText().toString().trim();
        // Only emptiness is checked; the format of the number is left to the server.
        if (number.isEmpty()) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        ApiRetrofit.getInstance().getApiService().getcode(number)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Codeentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(LoginActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Codeentity codeentity) {
                        Toast.makeText(LoginActivity.this, codeentity.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void login() {
        String number = phone.getText().toString().trim();
        String verifyCode = code.getText().toString().trim();
        // Both fields must be non-empty after trimming before any request is sent.
        if (number.isEmpty() || verifyCode.isEmpty()) {
            Toast.makeText(this, "请输入手机号和验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays empty if the package lookup fails, and the login is still sent.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null when nothing stored it; it is passed in two argument positions.
        String appStore = SharedUtil.getString("appStore");
        // The argument order must match the login signature of the API service. facilityNum is
        // also sent twice, and joinType comes from a string resource.
        ApiRetrofit.getInstance().getApiService().login(number, verifyCode, appStore, facilityNum(), appStore,
                getPackageName(), versionName, Build.BRAND, Build.MODEL, facilityNum(), getString(R.string.joinType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Loginentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Loginentity loginentity) {
                        if (loginentity.getCode() == 1) {
                            // Storing the token under userID is what makes getUserInfo,
                            // FeedbackActivity and the helpers below act for this user.
                            SharedUtil.putString("userID", loginentity.getInfo().getUserToken());
                            // Closing only on success keeps the typed number for another try.
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, loginentity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private static String facilityNum() {
        // Uses the application context, so the static helpers work without an activity.
        return Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Records a click on the banner or button of the given type.
     */
    public static void bannerClickLog(String type) {
        // userID may be null here; the request is still sent and the outcome only logged.
        ApiRetrofit.getInstance().getApiService().bannerClickLog(SharedUtil.getString("userID"), type)
                .subscribeOn(Schedulers.io())
                .subscribe(s -> Log.d("print", "bannerClickLog>" + s), e -> Log.d("print", "bannerClickLog>" + e));
    }

    /**
     * Tells the server that this device has logged out.
     */
    public static void logout() {
        // Does not clear userID itself, so the local session stays until something calls putString
        // with null.
        ApiRetrofit.getInstance().getApiService().logout(SharedUtil.getString("userID"), facilityNum())
                .subscribeOn(Schedulers.io())
                .subscribe(s -> Log.d("print", "logout>" + s), e -> Log.d("print", "logout>" + e));
    }
}
