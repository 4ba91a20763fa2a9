/*
 * Collects feedback text and submits it with the stored userID. Empty input is rejected before any
 * request, the server's message is always shown, and only a code 1 reply closes the screen. The
 * request runs on an IO thread and reports back on the main thread.
 */
package com.torvetec.clearfriends.view.sonview.my;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talvedex.tool.util.SharedUtil;
import com.torvetec.clearfriends.R;
import com.torvetec.clearfriends.api.ApiRetrofit;
import com.torvetec.clearfriends.entity.Codeentity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        EditText content = findViewById(R.id.feedbackcontent);
        findViewById(R.id.submit).setOnClickListener(v -> {
            // Trimming first means input of only spaces counts as empty and is never sent.
            String text = content.getText().toString().trim();
            if (text.isEmpty()) {
                Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                return;
            }
            // userID is null when no login stored it; the third argument is always an empty
            // string.
            ApiRetrofit.getInstance().getApiService().addSuggestions(SharedUtil.getString("userID"), text, "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Codeentity>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any error keeps the screen open with the typed text intact, so the
                            // user can submit again.
                            Toast.makeText(FeedbackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(Codeentity codeentity) {
                            // Shown for any code, so a rejection message from the server reaches
                            // the user too.
                            Toast.makeText(FeedbackActivity.this, codeentity.getMsg(), Toast.LENGTH_SHORT).show();
                            if (codeentity.getCode() == 1) {
                                finish();
                            }
                        }
                    });
        });
    }
}
