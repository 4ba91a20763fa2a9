/*
 * Hosts MyFragment in main_container and offers a static refresh of the logged-in user's
 * membership. getUserInfo sends its request on an IO thread, handles the result on the main
 * thread, and writes dueTime and vtype back into SharedUtil for other screens to read.
 */
package com.torvetec.clearfriends.view.main.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.talvedex.tool.util.SharedUtil;
import com.torvetec.clearfriends.R;
import com.torvetec.clearfriends.api.ApiRetrofit;
import com.torvetec.clearfriends.entity.UserInfoentity;
import com.torvetec.clearfriends.view.main.fragment.MyFragment;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // MyFragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, new MyFragment()).commit();
        }
    }

    /**
     * Refreshes the stored membership (due time and type) of the logged-in user.
     */
    public static void getUserInfo(String joinType) {
        // With no stored userID, because nobody logged in or it was removed with a null putString,
        // no request is sent.
        if (SharedUtil.getString("userID") == null) {
            return;
        }
        ApiRetrofit.getInstance().getApiService().getUserInfo(SharedUtil.getString("userID"), joinType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfoentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only printed; the stored membership values stay as they
                        // were.
                        System.out.println(e);
                    }

                    @Override
                    public void onNext(UserInfoentity userInfoentity) {
                        // A code other than 1 leaves both stored values untouched.
                        if (userInfoentity.getCode() == 1) {
                            if (!TextUtils.isEmpty(userInfoentity.getInfo().getDueTime())) {
                                SharedUtil.putString("membershipduetime", userInfoentity.getInfo().getDueTime());
                            }
                            SharedUtil.putInt("memberstate", userInfoentity.getInfo().getVtype());
                        }
                    }
                });
    }
}
