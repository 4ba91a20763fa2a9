/*
 * Shows a screen that fetches a WeChat contact id in the background and writes it into the contact
 * text view on the main thread. An optional title extra replaces the activity title. The view
 * keeps its layout text while loading, on failure and for any code other than 1.
 */
package com.torvetec.clearfriends.view.sonview.my;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvetec.clearfriends.R;
import com.torvetec.clearfriends.api.ApiRetrofit;
import com.torvetec.clearfriends.entity.Contactentity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactmeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactme);
        // Without the extra, the title stays the manifest label.
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        }
        TextView contact = findViewById(R.id.contact);
        ApiRetrofit.getInstance().getApiService().getkefuWx()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Contactentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                    }

                    @Override
                    public void onNext(Contactentity contactentity) {
                        // Only code 1 counts as success; any other code is ignored without a
                        // message.
                        if (contactentity.getCode() == 1) {
                            contact.setText("客服微信：" + contactentity.getInfo().getWx());
                        }
                    }
                });
    }
}
