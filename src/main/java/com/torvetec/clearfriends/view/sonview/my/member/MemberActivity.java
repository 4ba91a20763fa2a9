/*
 * Runs the membership purchase screen: on every resume it fetches four price tiers from the
 * server, shows them, and sets a discount countdown according to login and discount state. Tapping
 * a tier opens a payment-choice dialog, which leads either to an Alipay order request or to a
 * WeChat Pay pre-trade request. Alipay's blocking payment runs on a worker thread and reports back
 * to the main thread through mHandler. WeChat results arrive later as a sticky FirstEvent in
 * onMsgEvent. Both routes end in showdiogsuccess, and the close button and back key both open a
 * leave-confirmation dialog first.
 */
package com.torvetec.clearfriends.view.sonview.my.member;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.torvetec.clearfriends.R;
import com.torvetec.clearfriends.api.ApiRetrofit;
import com.torvetec.clearfriends.entity.Alipayentity;
import com.torvetec.clearfriends.entity.FirstEvent;
import com.torvetec.clearfriends.entity.MemberPricesBean;
import com.torvetec.clearfriends.entity.Wxplyentity;
import com.torvetec.clearfriends.util.NetWorkUtils;
import com.torvetec.clearfriends.util.PayResult;
import com.torvetec.clearfriends.util.Sharepayment;
import com.torvetec.clearfriends.util.Showbuffer;
import com.torvetec.clearfriends.util.ToastUtil;
import com.torvetec.clearfriends.util.sin.SignForInster;
import com.torvetec.clearfriends.view.main.activity.MainActivity;
import com.torvetec.clearfriends.view.sonview.my.ContactmeActivity;
import com.torvetec.clearfriends.view.sonview.my.login.LoginActivity;
import com.torvetec.clearfriends.weight.CountdownView;
import com.torvetec.clearfriends.weight.shimmer.ShimmerFrameLayout;
import com.torvetec.clearfriends.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talvedex.tool.util.SharedUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * State shared across callbacks: info gates every purchase, and alertDialog holds whichever dialog
 * was built last.
 */
public class MemberActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Purchase button IDs in tier order; onClick maps the button at index i here to entry i of the
     * server's personalvip list.
     */
    private  int[] rids = {R.id.purchase1, R.id.purchase2, R.id.purchase3, R.id.purchase4};
    private TextView pricetext1;
    private TextView pricetext2;
    private TextView pricetext3;
    private TextView pricetext4;
    /**
     * Price data from the most recent response with code 1. It stays null until such a response
     * arrives, and onClick refuses to start a payment while it is null.
     */
    private MemberPricesBean.InfoBean info;

    private ImageView imagepurchase2;
    private CountdownView countdownView;
    /**
     * Shared by showdiogsuccess and showdiogback, so each call overwrites it. The button handlers
     * dismiss whatever dialog the field holds when they are clicked.
     */
    private AlertDialog alertDialog;
    private LinearLayout datetimely;
    /**
     * Replaced on every onResume, so only the latest price request is kept for onDestroy to
     * cancel.
     */
    private Subscription priceSubscription;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showdiogback();
            }
        });
        findViewById(R.id.privilegeid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MemberActivity.this, PrivilegeActivity.class));
            }
        });
        bindEvent();
        ShimmerFrameLayout container = findViewById(R.id.shimmer_view_container);
        container.startShimmer();
        pricetext1 = findViewById(R.id.pricetext1);
        pricetext2 = findViewById(R.id.pricetext2);
        imagepurchase2 = findViewById(R.id.imagepurchase2);
        pricetext3 = findViewById(R.id.pricetext3);
        pricetext4 = findViewById(R.id.pricetext4);
        countdownView = findViewById(R.id.datetimeid);
        datetimely = findViewById(R.id.datetimely);
        // Registered last in onCreate so onMsgEvent can receive a sticky FirstEvent that was
        // posted before this screen existed; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);

    }

    private void bindEvent() {
        for (int rid : rids) {
            findViewById(rid).setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View view) {
        // Prices load asynchronously after onResume, so a tap can come before info is set; the
        // guard toasts instead of indexing a null object.
        if (info == null) {
            Toast.makeText(this, "支付系统故障", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (view.getId()) {
            // Buttons 1–4 pass personalvip entries 0–3 along with a 1-based position; for example,
            // purchase3 pays with entry 2 and position 3.
            case R.id.purchase1:
                payment(info.getPersonalvip().get(0), 1);
                break;
            case R.id.purchase2:
                payment(info.getPersonalvip().get(1), 2);
                break;
            case R.id.purchase3:
                payment(info.getPersonalvip().get(2), 3);
                break;
            case R.id.purchase4:
                payment(info.getPersonalvip().get(3), 4);
                break;
        }
    }

    public void payment(MemberPricesBean.InfoBean.PersonalvipBean personalvipBean, int position) {
        // The tier's vtype is stored as a string (vtype 3 becomes "3") before the network check,
        // so it is saved even when the payment dialog is not shown.
        SharedUtil.putString("vtype",personalvipBean.getVtype()+"");
        if (NetWorkUtils.isNetworkAvailable(this)) {
            // The dialog is given both the Alipay price and the WeChat price. Its WeChat button
            // routes to addPreTradingRecord and its Alipay button routes to alipay, each with the
            // same tier.
            new Sharepayment().showDialog(this, personalvipBean.getPrice() + "", personalvipBean.getWxprice() + "", position, new Sharepayment.OnClicklistener() {
                @Override
                public void onClickwx() {
                    addPreTradingRecord(personalvipBean);
                }

                @Override
                public void onClickzfb() {
                    alipay(personalvipBean);
                }

                @Override
                public void onCancel() {

                }
            });

        } else {
            Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prices and the countdown mode are reloaded every time the screen returns to the
        // foreground, for example after LoginActivity closes, so a new login state is picked up.
        getprice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销注册
        EventBus.getDefault().unregister(this);
        // A pending price request is cancelled so its callback does not touch views of a destroyed
        // activity.
        if (priceSubscription != null) {
            priceSubscription.unsubscribe();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The superclass is not called for the back key, so its default handling is skipped;
            // leaving only happens through the cancel button of the confirmation dialog.
            showdiogback();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    //支付成功弹窗
    public void showdiogsuccess(String s) {
        // Asks MainActivity to reload user info with this app's joinType before the dialog is
        // shown, so the newly bought membership can be fetched.
        MainActivity.getUserInfo(getString(R.string.joinType));
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_membersuccess, null);
        TextView membernumberid = view.findViewById(R.id.membernumberid);
        membernumberid.setText(s);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                startActivity(new Intent(MemberActivity.this, ContactmeActivity.class));
                finish();
            }
        });

        // Not cancelable, so the dialog can only close through its two buttons, and both of them
        // finish this screen.
        alertDialog = new AlertDialog.Builder(this, R.style.TransparentDialog)
                .setView(view)
                .create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    //判断返回弹窗
    public void showdiogback() {
        // Cancel in this dialog closes the screen, while confirm only dismisses the dialog and
        // keeps the user on the purchase page.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_memberback, null);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog = new AlertDialog.Builder(this, R.style.TransparentDialog)
                .setView(view)
                .create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    //获取价格
    private void getprice() {
        Showbuffer showbuffer = new Showbuffer().showdialoggolden(this);
        String appStore = SharedUtil.getString("appStore");
        // A missing login is sent to the price service as the literal "no" rather than null.
        String userID = SharedUtil.getString("userID") == null ? "no" : SharedUtil.getString("userID");
        priceSubscription = ApiRetrofit.getInstance().getApiService().getPriceSystem(getString(R.string.joinType), "1", appStore, userID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberPricesBean>() {
                    @Override
                    public void onCompleted() {
                        showbuffer.closedialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        showbuffer.closedialog();
                    }

                    @Override
                    public void onNext(MemberPricesBean response) {
                        System.out.println(response);
                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + response);
                        // Responses with any other code leave info and the labels untouched; the
                        // loading dialog is still closed in onCompleted or onError.
                        if (response.getCode() == 1) {
                            info = response.getInfo();
                            List<MemberPricesBean.InfoBean.PersonalvipBean> personalvip = response.getInfo().getPersonalvip();
                            // The response must hold at least four tiers; labels 1–4 show the
                            // Alipay price of entries 0–3.
                            pricetext1.setText(personalvip.get(0).getPrice() + "");
                            pricetext2.setText(personalvip.get(1).getPrice() + "");
                            pricetext3.setText(personalvip.get(2).getPrice() + "");
                            pricetext4.setText(personalvip.get(3).getPrice() + "");
                            // Three display modes: logged out shows a countdown to the next
                            // midnight; logged in with the Discount flag shows a countdown to
                            // registration time plus one day; otherwise the countdown row is
                            // hidden and the alternate image is used.
                            if (SharedUtil.getString("userID") == null) {
                                datetimely.setVisibility(View.VISIBLE);
                                countdownView.setlongtime(gettimelong());
                                imagepurchase2.setImageResource(R.drawable.icon_purchase2);
                            } else {
                                if (SharedUtil.getBoolean("Discount")) {
                                    datetimely.setVisibility(View.VISIBLE);
                                    imagepurchase2.setImageResource(R.drawable.icon_purchase2);
                                    try {
                                        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date date = parser.parse(SharedUtil.getString("registertime"));
                                        long regtime = date.getTime();
                                        // Adds 24 × 3600 × 1000 = 86,400,000 ms, so a registertime
                                        // of "… 10:00:00" gives a countdown ending at 10:00:00 the
                                        // following day.
                                        long regtime1 = regtime + 24 * 3600 * 1000;
                                        countdownView.setlongtime(regtime1);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    datetimely.setVisibility(View.GONE);
                                    imagepurchase2.setImageResource(R.drawable.icon_purchase2s);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns epoch milliseconds for the coming midnight: setting HOUR_OF_DAY to 24 on a lenient
     * Calendar rolls over into the next day, so at 15:20 it yields 00:00:00.000 of tomorrow.
     * Minutes, seconds and milliseconds are cleared so the time lands exactly on midnight.
     */
    public static long gettimelong() {
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 24);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }


    //支付宝支付
    public void alipay(MemberPricesBean.InfoBean.PersonalvipBean personalvipBean) {
        // Payment needs a user token; without one the user is sent to LoginActivity and no order
        // is requested.
        if (SharedUtil.getString("userID") == null) {
            startActivity(new Intent(this, LoginActivity.class));
            Toast.makeText(this, "请登录后在进行操作", Toast.LENGTH_SHORT).show();
            return;
        }
        // The TreeMap keeps keys in ascending order (day, joinType, total_amount, userToken,
        // vtype) before the map is handed to SignForInster.maptobody.
        Map<String, String> params = new TreeMap<String, String>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                // 按键升序排序
                return obj1.compareTo(obj2);
            }
        });
        params.put("joinType", getString(R.string.joinType));
        params.put("userToken", SharedUtil.getString("userID"));
        // The Alipay order uses the tier's price, while addPreTradingRecord uses getWxprice, so
        // the two channels can charge different amounts.
        params.put("total_amount", personalvipBean.getPrice() + "");
        params.put("day", personalvipBean.getDay() + "");
        params.put("vtype", personalvipBean.getVtype() + "");

        String sign_body = SignForInster.maptobody(params);
        // The string from maptobody is sent unchanged as a form-urlencoded body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), (sign_body));

        ApiRetrofit.getInstance().getApiService().alipay(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Alipayentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        Log.d("print", getClass().getSimpleName() + ">>>>------zh------->" + e);
                        ToastUtil.showTextToas(MemberActivity.this, "支付失败");
                    }

                    @Override
                    public void onNext(Alipayentity response) {
                        System.out.println(response.toString());
                        // Only code 1 carries an order string; any other code, or a transport
                        // error, shows the same failure toast.
                        if (response.getCode() == 1) {
                            Log.d("print", getClass().getSimpleName() + ">>>>---支付宝订单---------->" + response.toString());
                            // payV2 blocks until the payment UI finishes, so it runs on a new
                            // thread. Its result map is posted to mHandler because dialogs may
                            // only be shown on the main thread.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // 构造PayTask 对象
                                    PayTask alipay = new PayTask(MemberActivity.this);
                                    // 调用支付接口，获取支付结果
                                    Map<String, String> result = alipay.payV2(response.getOrderString(), true);
                                    Log.i("msp", result.toString());
                                    Log.d("print", getClass().getSimpleName() + ">>>>------------->" + result.toString());
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            ToastUtil.showTextToas(MemberActivity.this, "支付失败");
                        }
                    }
                });
    }

    /**
     * Message code that marks an Alipay result in mHandler; other codes are ignored.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created during construction of the activity on the main thread, so handleMessage runs there
     * and may show dialogs.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.d("print", getClass().getSimpleName() + ">>>>------支付成功------->");
                        Random rand = new Random();
                        // The number shown in the success dialog is drawn from 30000 to 39999:
                        // 30000 plus nextInt(10000), which ranges from 0 to 9999.
                        showdiogsuccess(30000 + rand.nextInt(10000) + "");

                    } else {
                        Log.d("print", getClass().getSimpleName() + ">>>>------支付失败------->");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    //微信支付
    private IWXAPI api;

    /**
     * Requests a WeChat prepay order from the server, then hands the returned signed parameters to
     * the WeChat client. The payment outcome is not read here; it comes back through onMsgEvent.
     */
    public void addPreTradingRecord(MemberPricesBean.InfoBean.PersonalvipBean personalvipBean) {
        if (SharedUtil.getString("userID") == null) {
            startActivity(new Intent(this, LoginActivity.class));
            Toast.makeText(this, "请登录后在进行操作", Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog is closed in onCompleted or onError, whichever ends the stream.
        Showbuffer showbuffer = new Showbuffer().showdialog(this);
        Map<String, String> params = new TreeMap<String, String>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                // 按键升序排序
                return obj1.compareTo(obj2);
            }
        });
        params.put("joinType", getString(R.string.joinType));
        params.put("userToken", SharedUtil.getString("userID"));
        params.put("total_amount", personalvipBean.getWxprice() + "");
        params.put("day", personalvipBean.getDay() + "");
        params.put("vtype", personalvipBean.getVtype() + "");

        String sign_body = SignForInster.maptobody(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), (sign_body));

        ApiRetrofit.getInstance().getApiService().addPreTradingRecord(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Wxplyentity>() {
                    @Override
                    public void onCompleted() {
                        showbuffer.closedialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showbuffer.closedialog();
                        System.out.println(e);
                        ToastUtil.showTextToas(MemberActivity.this, "支付失败");
                    }

                    @Override
                    public void onNext(Wxplyentity wxplyentity) {
                        System.out.println(wxplyentity);
                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + wxplyentity);
                        // Success is judged by the info's errorMsg equalling "success", not by a
                        // response code. Otherwise the top-level msg is shown as a toast.
                        if (wxplyentity.getInfo().getErrorMsg().equals("success")){
                            //开启微信支付
                            //判断是否安装微信
                            api = WXAPIFactory.createWXAPI(MemberActivity.this, WXEntryActivity.WX_APP_ID, true);
                            api.registerApp(WXEntryActivity.WX_APP_ID);
                            if (!api.isWXAppInstalled()) {
                                Toast.makeText(MemberActivity.this,  "您还未安装微信客户端",Toast.LENGTH_SHORT).show();
                                // Without the WeChat app installed, the prepay order is left
                                // unpaid and only a toast is shown.
                                return;
                            }
                            PayReq req = new PayReq();
                            req.appId = wxplyentity.getInfo().getResponseData().getApp_response().getAppid();
                            req.partnerId = wxplyentity.getInfo().getResponseData().getApp_response().getPartnerid();
                            req.prepayId = wxplyentity.getInfo().getResponseData().getApp_response().getPrepayid();
                            req.nonceStr = wxplyentity.getInfo().getResponseData().getApp_response().getNoncestr();
                            // All request fields except packageValue are copied from the server's
                            // app_response; the timestamp is turned into a string because PayReq
                            // holds it as text.
                            req.timeStamp = wxplyentity.getInfo().getResponseData().getApp_response().getTimestamp()+ "";
                            // packageValue is a fixed constant rather than a server value.
                            req.packageValue = "Sign=WXPay";
                            req.sign = wxplyentity.getInfo().getResponseData().getApp_response().getSign();
                            // sendReq hands the request to the WeChat app; this method does
                            // nothing more after that.
                            api.sendReq(req);
                        }else {
                            Toast.makeText(MemberActivity.this, wxplyentity.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }


    /**
     * Sticky and delivered on the main thread, so an event posted while this screen was not
     * registered is still received once it registers, and the dialog can be shown directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMsgEvent(FirstEvent firstEvent) {
        Log.d("printg", getClass().getSimpleName() + ">>>>-----修改--onMsgEvent------>" + firstEvent.getMsg());
        //移除粘性事件
        EventBus.getDefault().removeStickyEvent(firstEvent);
        // Any message containing the substring "success" counts as a completed payment; every
        // other message is only logged.
        if (firstEvent.getMsg().contains("success")) {

            Log.d("print", getClass().getSimpleName() + ">>>>------支付成功------->");
            Random rand = new Random();
            showdiogsuccess(30000 + rand.nextInt(10000) + "");

        }
    }

}
