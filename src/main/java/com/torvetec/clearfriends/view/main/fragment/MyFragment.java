/*
 * Shows the signed-in user's profile and membership state and routes the profile-menu actions:
 * share, buy or redeem membership, feedback, contact, account cancellation, WeChat binding, logout
 * and an APK download. onCreateView binds the views, fills them from values cached in SharedUtil
 * and wires the click handlers. onResume then either resets the logged-out layout or calls
 * getUserInfo, whose server reply rewrites both the cache and the views. A stored "userID" is the
 * sole test for being logged in throughout. The one CountDownTimer field is shared by getUserInfo,
 * logout and onDestroyView, and EventBus registration is kept only between onResume and onPause.
 */
package com.torvetec.clearfriends.view.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.torvetec.clearfriends.R;
import com.torvetec.clearfriends.api.ApiRetrofit;
import com.torvetec.clearfriends.entity.Codeentity;
import com.torvetec.clearfriends.entity.FirstEvent;
import com.torvetec.clearfriends.entity.UserInfoentity;
import com.torvetec.clearfriends.util.NetWorkUtils;
import com.torvetec.clearfriends.util.OnMultiClickListener;
import com.torvetec.clearfriends.util.ShareArticle;
import com.torvetec.clearfriends.util.Showbuffer;
import com.torvetec.clearfriends.view.sonview.my.ContactmeActivity;
import com.torvetec.clearfriends.view.sonview.my.FeedbackActivity;
import com.torvetec.clearfriends.view.sonview.my.login.LoginActivity;
import com.torvetec.clearfriends.view.sonview.my.member.ExchangecodeActivity;
import com.torvetec.clearfriends.view.sonview.my.member.MemberActivity;
import com.torvetec.clearfriends.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talvedex.tool.util.SharedUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import zlc.season.rxdownload.DownloadStatus;
import zlc.season.rxdownload.RxDownload;

/**
 * Every view field is assigned in onCreateView. getUserInfo, the logout handler and onResume then
 * update the same views, so none of them may run before the view is created.
 */
public class MyFragment extends Fragment {


    private LinearLayout myphonely;
    private TextView nologin;
    private IWXAPI api;
    private Button oppenmember;
    private TextView signoutid;
    private TextView myphone;
    private TextView mynametext;
    private TextView mynumber;
    private TextView membertext;
    private TextView memberdatenumber;
    private ImageView memberdatenumberimage;
    private ImageView imagemyheard;
    /**
     * Holds at most one live countdown for a trial membership. It is cancelled before getUserInfo
     * may start a new one, on logout, and in onDestroyView, so ticks never write into a stale
     * view.
     */
    private CountDownTimer timer;
    /**
     * Loading dialog that wxLogin opens while the WeChat auth request is in flight; onResume
     * closes it once a logged-in user comes back to this screen.
     */
    private Showbuffer showbuffer;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept in a field so the dialog's own Cancel and Confirm buttons can dismiss it from inside
     * their listeners.
     */
    private AlertDialog alertDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my, container, false);

        //分享
        view.findViewById(R.id.rl8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the shared share dialog for the URL in the shareurl string resource;
                // cancelling needs no extra handling here.
                new ShareArticle().showDialog(getActivity(), getString(R.string.shareurl), new ShareArticle.Isshowlistener() {
                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        view.findViewById(R.id.memberid).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {

            }
        });
        memberdatenumber = view.findViewById(R.id.memberdatenumber);
        membertext = view.findViewById(R.id.membertext);
        memberdatenumberimage = view.findViewById(R.id.memberdatenumberimage);
        oppenmember = view.findViewById(R.id.oppenmember);
        //开通会员
        oppenmember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is logged before the network check, so it is recorded even when the
                // member page is then refused for lack of a connection.
                LoginActivity.bannerClickLog("7");
                if (NetWorkUtils.isNetworkAvailable(getContext())) {
                    startActivity(new Intent(getContext(), MemberActivity.class));
                } else {
                    Toast.makeText(getContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                }

            }
        });
        //意见反馈
        view.findViewById(R.id.rl3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-null "userID" in SharedUtil is the login test; without it the user is sent
                // to LoginActivity and shown a toast instead.
                if (SharedUtil.getString("userID") != null) {

                    startActivity(new Intent(getActivity(), FeedbackActivity.class));

                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    Toast.makeText(getActivity(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }


            }
        });
        //联系我们
        view.findViewById(R.id.rl4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ContactmeActivity gets its page title and a numeric type as extras, here type 1.
                Intent intent = new Intent(getActivity(), ContactmeActivity.class);
                intent.putExtra("title", "联系我们");
                intent.putExtra("type", 1);
                startActivity(intent);

            }
        });
        //兑换会员
        view.findViewById(R.id.rl7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedUtil.getString("userID") != null) {
                    startActivity(new Intent(getActivity(), ExchangecodeActivity.class));

                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    Toast.makeText(getActivity(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //注销
        view.findViewById(R.id.rl6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling the account needs a logged-in user and always goes through a
                // confirmation dialog before any request is sent.
                if (SharedUtil.getString("userID") != null) {
                    showcancellation();
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    Toast.makeText(getActivity(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }


            }
        });
        //下载
        RelativeLayout rl5 = view.findViewById(R.id.rl5);
        // The download row is made visible only when the device brand string contains the checked
        // text; on other devices it keeps whatever visibility the layout gives it.
        if (Build.BRAND.contains("OPPO")) {
            rl5.setVisibility(View.VISIBLE);
        }
        rl5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "正在下载", Toast.LENGTH_SHORT).show();
                // The application context is captured up front because the download callbacks can
                // fire after the fragment has been detached, when getContext() would no longer
                // return the host.
                Context context = getContext().getApplicationContext();
                //删除原来的版本
                File fileapk = new File(getContext().getExternalCacheDir(), "/clearfriends.apk");
                if (fileapk.isFile()) {
                    fileapk.delete();
                }
                //检测cache是否存在
                File fileCache = new File(getContext().getExternalCacheDir(), "/.cache");
                // Creates the hidden .cache folder under the external cache directory if it does
                // not exist yet.
                if (!fileCache.exists()) {
                    fileCache.mkdirs();
                }
                // The download URL can be overridden through a JVM system property; otherwise the
                // built-in default address is used.
                String url = System.getProperty("clearfriends.download", "https://download.example/app/oppo-release.apk");
                // The download runs on an IO thread while progress, completion and error are
                // delivered on the main thread, so the callbacks may show toasts and start
                // activities directly.
                RxDownload.getInstance().download(url, "clearfriends.apk", getContext().getExternalCacheDir().getAbsolutePath()
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DownloadStatus>() {
                    @Override
                    public void onCompleted() {
                        //下载成功,并安装
                        Log.d("print:", "打印>>>>------下载成功------->");
                        // Rebuilds the same path the download was written to: the external cache
                        // directory plus clearfriends.apk.
                        File file = new File(context.getExternalCacheDir() + "/clearfriends.apk");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK is required because the installer is started from the
                        // application context, not from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        } else {
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        }
                        context.startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(DownloadStatus s) {
                        // Progress is only written to the log; nothing on screen shows the
                        // percentage.
                        Log.d("print:", "打印>>>>------------->" + s.getPercent());

                    }
                });

            }
        });
        imagemyheard = view.findViewById(R.id.imagemyheard);
        imagemyheard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the logged-out label is visible, the avatar opens login. When logged in
                // with the cached placeholder nickname, it starts WeChat authorisation to bind an
                // account instead. Any other nickname makes the click do nothing.
                if (nologin.getVisibility() == View.VISIBLE) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    if (SharedUtil.getString("username") != null) {
                        if (SharedUtil.getString("username").contains("绑定微信")) {
                            wxLogin();
                        }
                    }
                }
            }
        });
        // Cached profile values are shown at once so the screen is not blank while getUserInfo is
        // pending; the server reply overwrites them later.
        if (SharedUtil.getString("headimgurl") != null)
            Glide.with(getContext()).load(SharedUtil.getString("headimgurl")).into(imagemyheard);

        mynumber = view.findViewById(R.id.mynumber);
        if (SharedUtil.getString("artifact") != null) {
            mynumber.setText("账号：" + SharedUtil.getString("artifact"));
        }
        mynametext = view.findViewById(R.id.mynametext);
        if (SharedUtil.getString("username") != null) {
            // A cached nickname that contains the placeholder text is shown as the bare
            // placeholder, not as "昵称：…", so the user sees an invitation to bind.
            if (SharedUtil.getString("username").contains("绑定微信")) {
                mynametext.setText("绑定微信");
            } else {
                mynametext.setText("昵称：" + SharedUtil.getString("username"));
            }
        }

        myphone = view.findViewById(R.id.myphone);
        if (SharedUtil.getString("phonenumber") != null) {
            myphone.setText(SharedUtil.getString("phonenumber"));

        }

        // These two views are looked up after the avatar listener above is registered. That is
        // fine because the listener reads them only when clicked, by which time onCreateView has
        // finished.
        nologin = view.findViewById(R.id.nologin);
        myphonely = view.findViewById(R.id.myphonely);

        // The header area repeats the avatar's login-or-bind logic.
        view.findViewById(R.id.userheard).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                if (nologin.getVisibility() == View.VISIBLE) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    if (SharedUtil.getString("username") != null) {
                        if (SharedUtil.getString("username").contains("绑定微信")) {
                            wxLogin();
                        }
                    }
                }
            }
        });
        swipeRefreshLayout = view.findViewById(R.id.srl);//获取布局文件中SwipeRefreshLayout的id
        //方法为设置刷新进度圈的背景色
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        //方法为设置刷新进度圈的偏移量，第一个参数true表示一个缩放的动画，第二个参数offset1表示刷新开始动画之前显示的偏移值，第三个参数offset2表示刷新的动画结束时的最终偏移值。

        swipeRefreshLayout.setProgressViewOffset(false, 50, 150);
        //方法为设置参与刷新动画的旋转圆圈的颜色
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorapptheme));
        //设置刷新时动作的监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads the profile; getUserInfo stops the spinner in both
                // onCompleted and onError, so it cannot stay spinning after a failed request.
                getUserInfo();
            }
        });
        signoutid = view.findViewById(R.id.signoutid);
        signoutid.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // Logout clears the cached identity and membership keys, then resets the layout to
                // the same logged-out state that onResume builds. It also cancels a running trial
                // countdown so its ticks cannot overwrite the reset text. When nobody is logged
                // in, the same button opens login instead.
                if (SharedUtil.getString("userID") != null) {
                    SharedUtil.putString("userID", null);
                    SharedUtil.putString("headimgurl", null);
                    SharedUtil.putString("username", null);
                    SharedUtil.putString("phonenumber", null);
                    SharedUtil.putBoolean("Discount", false);

                    SharedUtil.putString("membershipduetime", null);
                    SharedUtil.putString("memberstate", null);
                    Glide.with(getContext()).load(R.drawable.icon_memberheard).into(imagemyheard);
                    myphonely.setVisibility(View.GONE);
                    nologin.setVisibility(View.VISIBLE);
                    signoutid.setText("立即登录");
                    if (timer != null) {
                        timer.cancel();
                    }
                    memberdatenumber.setText("您当前暂未登录");
                    memberdatenumber.setTextColor(Color.parseColor("#FFB87C26"));
                    membertext.setText("开通会员畅享权益，低至0.13/天");
                    membertext.setTextColor(Color.parseColor("#FFB87C26"));
                    memberdatenumberimage.setImageResource(R.drawable.icon_memberdatenumber);
                    oppenmember.setBackgroundResource(R.drawable.shape_oppenmember);
                    LoginActivity.logout();
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }

            }
        });
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onResume() {
        super.onResume();
        // On return to this screen, a logged-in user closes any loading dialog left open by
        // wxLogin and refreshes from the server; otherwise the logged-out layout is applied.
        if (SharedUtil.getString("userID") != null) {
            if (showbuffer!=null) {
                showbuffer.closedialog();
            }
            getUserInfo();
        } else {
            Glide.with(getContext()).load(R.drawable.icon_memberheard).into(imagemyheard);
            myphonely.setVisibility(View.GONE);
            nologin.setVisibility(View.VISIBLE);
            signoutid.setText("立即登录");
            if (timer != null) {
                timer.cancel();
            }
            memberdatenumber.setText("您当前暂未登录");
            memberdatenumber.setTextColor(Color.parseColor("#FFB87C26"));
            membertext.setText("开通会员畅享权益，低至0.13/天");
            membertext.setTextColor(Color.parseColor("#FFB87C26"));
            memberdatenumberimage.setImageResource(R.drawable.icon_memberdatenumber);
            oppenmember.setBackgroundResource(R.drawable.shape_oppenmember);

        }
        // Registering in onResume and unregistering in onPause keeps the pair balanced, because
        // EventBus throws if the same subscriber is registered twice. Events are therefore
        // received only while the fragment is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown along with the view, so onTick never writes into a TextView that no
        // longer belongs to a live layout.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 主线程
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent event) {
        // Only an event whose message is exactly "MyFragment" triggers a refresh; all other
        // FirstEvent messages are ignored here.
        if (event.getMsg().equals("MyFragment")) {
            getUserInfo();
        }
    }

    /**
     * Fetches the profile for the cached userID and mirrors it into SharedUtil and the views.
     * Other parts of the app can read those cached keys afterwards, for example "ismember",
     * "Discount" and "memberstate". It is called from onResume, pull-to-refresh and the
     * "MyFragment" event. It assumes the views exist, because onNext updates them directly.
     */
    public void getUserInfo() {
        ApiRetrofit.getInstance().getApiService().getUserInfo(SharedUtil.getString("userID"), getString(R.string.joinType))
                .subscribeOn(Schedulers.io()) // 在子线程中进行 Http 访问
                .observeOn(AndroidSchedulers.mainThread()) // UI 线程处理返回接口
                .subscribe(new Subscriber<UserInfoentity>() {
                    @Override
                    public void onCompleted() {
                        // The refresh spinner is stopped when the stream ends, whether or not the
                        // server reported success.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(UserInfoentity userInfoentity) {
                        System.out.println(userInfoentity.toString());
                        Log.d("printw", getClass().getSimpleName() + ">>>>---个人信息---我的页面--查询余额----->" + userInfoentity.toString());
                        // Code 1 is a successful lookup and code -2 clears the login. Any other
                        // code leaves both the cache and the screen untouched.
                        if (userInfoentity.getCode() == 1) {
                            myphonely.setVisibility(View.VISIBLE);
                            nologin.setVisibility(View.GONE);
                            signoutid.setText("退出登录");

                            if (!TextUtils.isEmpty(userInfoentity.getInfo().getNickname())) {
                                // A nickname containing "普通用户" is cached as the bind placeholder,
                                // so later avatar or header clicks start WeChat binding instead of
                                // showing it.
                                if (!userInfoentity.getInfo().getNickname().contains("普通用户")) {
                                    SharedUtil.putString("username", userInfoentity.getInfo().getNickname());
                                    mynametext.setText("昵称：" + userInfoentity.getInfo().getNickname());
                                } else {
                                    SharedUtil.putString("username", "绑定微信");
                                    mynametext.setText("绑定微信");
                                }
                            }
                            if (!TextUtils.isEmpty(userInfoentity.getInfo().getHeadTmg())) {
                                SharedUtil.putString("headimgurl", userInfoentity.getInfo().getHeadTmg());
                                // The avatar URL is cached even when it is the literal "x", but in
                                // that case it is not loaded, so the current image stays.
                                if (!userInfoentity.getInfo().getHeadTmg().equals("x")) {
                                    Glide.with(getContext()).load(userInfoentity.getInfo().getHeadTmg()).into(imagemyheard);
                                }
                            }
                            if (!TextUtils.isEmpty(userInfoentity.getInfo().getInvitationUrl())) {
                                SharedUtil.putString("InvitationUrl", userInfoentity.getInfo().getInvitationUrl());
                            }
                            if (!TextUtils.isEmpty(userInfoentity.getInfo().getAccount())) {
                                SharedUtil.putString("artifact", userInfoentity.getInfo().getAccount());
                                mynumber.setText("账号：" + userInfoentity.getInfo().getAccount());
                            }
                            if (!TextUtils.isEmpty(userInfoentity.getInfo().getPhone())) {
                                // The phone number comes back Base64-encoded; it is decoded with
                                // the platform default charset before caching and display.
                                String phone = new String(Base64.decode(userInfoentity.getInfo().getPhone().getBytes(), Base64.DEFAULT));
                                SharedUtil.putString("phonenumber", phone);
                                myphone.setText(phone);
                            }
                            if (!TextUtils.isEmpty(userInfoentity.getInfo().getRegTime())) {
                                SharedUtil.putString("registertime", userInfoentity.getInfo().getRegTime());
                                try {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date nowDate = formatter.parse(SharedUtil.getString("registertime"));// 初始日期
                                    // "Discount" is true while the current time is less than 24
                                    // hours after registration. Example: registered 10:00 day 1
                                    // and checked 09:00 day 2 gives a remainder of +1 hour, so
                                    // true; checked at 11:00 day 2 gives -1 hour, so false. An
                                    // unparseable time leaves the previous flag unchanged.
                                    long time = nowDate.getTime() + 1000 * 60 * 60 * 24 - (new Date()).getTime();
                                    if (time > 0) {
                                        SharedUtil.putBoolean("Discount", true);
                                    } else {
                                        SharedUtil.putBoolean("Discount", false);
                                    }
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }

                            }

                            if (!TextUtils.isEmpty(userInfoentity.getInfo().getCount())) {
                                SharedUtil.putString("Invitationnumber", userInfoentity.getInfo().getCount());
                            }

                            if (!TextUtils.isEmpty(userInfoentity.getInfo().getTotalRevenue())) {
                                SharedUtil.putString("totalrevenue", userInfoentity.getInfo().getTotalRevenue());
                            }
                            if (!TextUtils.isEmpty(userInfoentity.getInfo().getNoRecorded())) {
                            }
                            if (!TextUtils.isEmpty(userInfoentity.getInfo().getId())) {
                                SharedUtil.putString("userIDS", userInfoentity.getInfo().getId());
                            }
                            // Both branches store the same account status string under
                            // "membershipstatus", so the value is copied whatever it is.
                            if (userInfoentity.getInfo().getAccountstatus().equals("1")) {
                                SharedUtil.putString("membershipstatus", userInfoentity.getInfo().getAccountstatus());
                            } else {
                                SharedUtil.putString("membershipstatus", userInfoentity.getInfo().getAccountstatus());

                            }
                            // The membership type is stored as an int. Below, values above 1 are
                            // treated as VIP, exactly 1 as a trial, and below 1 as no membership.
                            SharedUtil.putInt("memberstate", userInfoentity.getInfo().getVtype());
                            if (!TextUtils.isEmpty(userInfoentity.getInfo().getDueTime())) {
                                SharedUtil.putString("membershipduetime", userInfoentity.getInfo().getDueTime());
                                try {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date nowDate = formatter.parse(SharedUtil.getString("membershipduetime"));
                                    // "ismember" is true only while the due time is still in the
                                    // future; when the server omits the due time, the flag keeps
                                    // its old value.
                                    long time = nowDate.getTime() - (new Date()).getTime();
                                    if (time > 0) {
                                        SharedUtil.putBoolean("ismember", true);
                                    } else {
                                        SharedUtil.putBoolean("ismember", false);
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }
                            // Any earlier countdown is stopped first so that two timers never
                            // write to membertext at once.
                            if (timer != null) {
                                timer.cancel();
                            }
                            // This reads the cached due time, so a value stored by an earlier
                            // reply still drives the display even when this reply carried none.
                            if (SharedUtil.getString("membershipduetime") != null) {
                                try {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date nowDate = formatter.parse(SharedUtil.getString("membershipduetime"));
                                    long time = nowDate.getTime() - (new Date()).getTime();

                                    if (time > 0) {
                                        long second = time / 1000;
                                        // Despite the name, this counts whole remaining days by
                                        // truncation, and one is added for display. Example: 36
                                        // hours left is 129600 s, which gives 1, so the screen
                                        // says 2 days; 5 hours left gives 0 and shows 1 day.
                                        int minute = (int) (second / 60 / 60 / 24);

                                        // VIP members see only the day count. Trial members see
                                        // the same text first, and then setdownTimer overwrites it
                                        // each second with a live countdown.
                                        if (SharedUtil.getInt("memberstate") > 1) {
                                            memberdatenumber.setText("VIP会员");
                                            membertext.setText("会员时长：" + (minute + 1) + "天");
                                            memberdatenumber.setTextColor(Color.parseColor("#FFB87C26"));
                                            membertext.setTextColor(Color.parseColor("#FFB87C26"));

                                        } else {
                                            memberdatenumber.setText("体验会员");
                                            membertext.setText("会员时长：" + (minute + 1) + "天");
                                            memberdatenumber.setTextColor(Color.parseColor("#FFB87C26"));
                                            membertext.setTextColor(Color.parseColor("#FFB87C26"));
                                            setdownTimer(time);
                                        }

                                        memberdatenumberimage.setImageResource(R.drawable.icon_memberdatenumber);
                                        oppenmember.setBackgroundResource(R.drawable.shape_oppenmember);
                                    } else {
                                        // Expired membership is split by type: below 1 shows the
                                        // buy prompt, while 1 and above 1 show trial or VIP as
                                        // expired, in grey with the alternate icon and button
                                        // background.
                                        if (SharedUtil.getInt("memberstate") < 1) {
                                            memberdatenumber.setText("您当前暂未开通会员");
                                            membertext.setText("开通会员畅享权益，低至0.13/天");

                                            memberdatenumber.setTextColor(Color.parseColor("#FFB87C26"));
                                            membertext.setTextColor(Color.parseColor("#FFB87C26"));
                                            memberdatenumberimage.setImageResource(R.drawable.icon_memberdatenumber);
                                            oppenmember.setBackgroundResource(R.drawable.shape_oppenmember);

                                        }
                                        if (SharedUtil.getInt("memberstate") == 1) {
                                            memberdatenumber.setText("体验会员");
                                            membertext.setText("会员已到期");
                                            memberdatenumber.setTextColor(Color.parseColor("#FF717171"));
                                            membertext.setTextColor(Color.parseColor("#FF717171"));
                                            memberdatenumberimage.setImageResource(R.drawable.icon_memberdatenumbers);
                                            oppenmember.setBackgroundResource(R.drawable.shape_oppenmembers);
                                        }
                                        if (SharedUtil.getInt("memberstate") > 1) {
                                            memberdatenumber.setText("VIP会员");
                                            membertext.setText("会员已到期");
                                            memberdatenumber.setTextColor(Color.parseColor("#FF717171"));
                                            membertext.setTextColor(Color.parseColor("#FF717171"));
                                            memberdatenumberimage.setImageResource(R.drawable.icon_memberdatenumbers);
                                            oppenmember.setBackgroundResource(R.drawable.shape_oppenmembers);
                                        }
                                    }

                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }

                            } else {
                                // With no due time cached at all, the user is treated as never
                                // having had a membership and gets the buy prompt.
                                memberdatenumber.setText("您当前暂未开通会员");
                                membertext.setText("开通会员畅享权益，低至0.13/天");
                                memberdatenumber.setTextColor(Color.parseColor("#FFB87C26"));
                                membertext.setTextColor(Color.parseColor("#FFB87C26"));
                                memberdatenumberimage.setImageResource(R.drawable.icon_memberdatenumber);
                                oppenmember.setBackgroundResource(R.drawable.shape_oppenmember);
                            }


                        } else if (userInfoentity.getCode() == -2) {

                            // Code -2 drops the cached login and opens LoginActivity. The
                            // membership keys are left as they are, so the next logged-out
                            // onResume resets only the views.
                            SharedUtil.putString("userID", null);
                            SharedUtil.putString("headimgurl", null);
                            SharedUtil.putString("username", null);
                            SharedUtil.putString("phonenumber", null);
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }


                    }
                });


    }

    /**
     * 定时器
     *
     * @param time
     */
    private void setdownTimer(long time) {
        // time is the remaining membership in milliseconds; for zero or negative values no timer
        // is created. The countdown ticks once per second, showing HomeFragment.formatTime of the
        // remaining time, and ends on a fixed zero reading.
        if (time > 0) {

            timer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    membertext.setText("会员时长：" + HomeFragment.formatTime(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    membertext.setText("会员时长：" + "00:00:00");

                }
            };
            timer.start();
        }
    }

    /**
     * Builds the account-cancellation confirmation. It is not cancelable, so back or outside taps
     * do nothing and only the dialog's two buttons close it.
     */
    private void showcancellation() {

        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cancellation, null);
        layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
            }
        });
        layout.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // The dialog is dismissed before the request starts, so the user cannot confirm
                // twice while the call is pending.
                dingweiCancellation();


            }
        });
        alertDialog = new AlertDialog.Builder(getContext(), R.style.TransparentDialog).setView(layout).create();
        alertDialog.setCancelable(false);
        alertDialog.show();

    }
    /**
     * A WeChat API instance is created and the app ID is registered on every call. If the WeChat
     * app is installed, a SendAuth request for user info is sent and the loading dialog is shown;
     * onResume closes it later. If not, only a toast appears.
     */
    public  void wxLogin(){
        api = WXAPIFactory.createWXAPI(getContext(), WXEntryActivity.WX_APP_ID, true);
        // 将应用的appId注册到微信
        api.registerApp(WXEntryActivity.WX_APP_ID);

        if (api != null && api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_login";
            api.sendReq(req);
            showbuffer=new Showbuffer().showdialog(getContext());
        } else {
            Toast.makeText(getContext(), "用户未安装微信", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Asks the server to cancel the account of the cached userID. On success it reuses the logout
     * handler; on failure it shows the server's message, or a generic toast on a network error.
     */
    public void dingweiCancellation() {

        ApiRetrofit.getInstance().getApiService().Cancellation(SharedUtil.getString("userID"))
                .subscribeOn(Schedulers.io()) // 在子线程中进行 Http 访问
                .observeOn(AndroidSchedulers.mainThread()) // UI 线程处理返回接口
                .subscribe(new Subscriber<Codeentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getContext(), "注销失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Codeentity codeentity) {
                        if (codeentity.getCode() == 1) {
                            // performClick runs the logout listener synchronously. Because userID
                            // is still cached at this point, the listener takes its logout branch
                            // and clears the local state; if it were cleared first, the click
                            // would open LoginActivity instead.
                            signoutid.performClick();
                            Toast.makeText(getContext(), "注销成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), codeentity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }
}
