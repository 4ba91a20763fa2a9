/*
 * Builds one shared Retrofit stack and hands out its ApiService. The OkHttp client sends every
 * call through a cache interceptor that rewrites Cache-Control according to connectivity. Its
 * trust manager first validates the server chain against the system store, then rejects the
 * handshake while a Wi-Fi proxy or VPN is detected. getInstance creates the stack lazily on first
 * use, and callers then go through getApiService.
 */
package com.torvetec.clearfriends.api;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.torvetec.clearfriends.AppContext;
import com.torvetec.clearfriends.util.NetWorkUtils;
import com.torvetec.clearfriends.view.main.activity.WelcomeActivity;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiRetrofit {
    private String TAG="ApiRetrofit";
    /**
     * volatile lets threads that skip the lock in getInstance see a fully built instance.
     */
    private static volatile ApiRetrofit mApiRetrofit;
    private final Retrofit mRetrofit;
    private ApiService mApiService;
    private OkHttpClient mClient;

    public ApiRetrofit() {
        try {
            // mCacheInterceptor is a field initializer, which Java runs before this constructor
            // body, so it is already set here even though it is declared further down.
            mClient=new OkHttpClient.Builder()
                    .addInterceptor(mCacheInterceptor)
                    .addNetworkInterceptor(mCacheInterceptor)
                    .sslSocketFactory(getSSLSocketFactory(), new MyX509TrustManager())
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // Scalars is added first, so methods returning Observable<String> get the raw body, while
        // all other types fall through to Gson.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(ApiConstant.BASE_SERVER_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(mClient)
                .build();
        mApiService = mRetrofit.create(ApiService.class);
    }

    /**
     * Double-checked: the unlocked null test keeps later calls lock-free, and the second test
     * inside the lock stops two racing threads from each building an instance.
     */
    public static ApiRetrofit getInstance() {
        if (mApiRetrofit == null) {
            synchronized (Object.class) {
                if (mApiRetrofit == null) {
                    mApiRetrofit = new ApiRetrofit();
                }
            }
        }
        return mApiRetrofit;
    }

    public ApiService getApiService() {
        return mApiService;
    }

    // Serves cached responses while offline and disables caching while online
    private Interceptor mCacheInterceptor = chain -> {
        // Registered both as an application interceptor and as a network interceptor, so it runs
        // once per call and again on each request that reaches the network.
        CacheControl.Builder builder=new CacheControl.Builder();
        builder.maxAge(0, TimeUnit.SECONDS);
        builder.maxStale(365, TimeUnit.DAYS);
        CacheControl cacheControl=builder.build();
        Request request=chain.request();
        // Offline, the request asks for max-age 0 and accepts up to 365 days of staleness.
        if (!NetWorkUtils.isNetworkAvailable(AppContext.getContext())){
            request=request.newBuilder().cacheControl(cacheControl).build();
        }
        Response originalResponse=chain.proceed(request);
        // Connectivity is checked again after the call returns, so the header chosen reflects the
        // state at that moment, not the state when the request left.
        if (NetWorkUtils.isNetworkAvailable(AppContext.getContext())){
            int maxAge=0;
            return originalResponse.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control","public ,max-age="+maxAge)
                    .build();
        }else {
            // 60*60*24*28 = 2,419,200 seconds, which is 28 days, written as max-stale.
            int maxStale=60*60*24*28;
            return originalResponse.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control","public, only-if-cached, max-stale="+maxStale)
                    .build();
        }
    };

    private SSLSocketFactory getSSLSocketFactory()
            throws NoSuchAlgorithmException, KeyManagementException {
        // No key managers are given, so no client certificate is offered; the same trust manager
        // type is also passed to the builder alongside this factory.
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, new TrustManager[] { new MyX509TrustManager() }, new SecureRandom());

        return sslContext.getSocketFactory();
    }
    private class MyX509TrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {

            // Validate the chain against the system trust store
            try {
                // Initialising with a null KeyStore loads the platform's default trusted CAs; a
                // CertificateException from any of them is not caught here and fails the
                // handshake.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                tmf.init((KeyStore) null);
                for (TrustManager trustManager : tmf.getTrustManagers()) {
                    ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }

            // chain[0] is the server's own certificate, and its issuer name is used only in the
            // log line below.
            X509Certificate cert = chain[0];
            String certIssuerDN = cert.getIssuerDN().getName();

            // Refuse the connection while a Wi-Fi proxy or VPN is active
            boolean checkResult = WelcomeActivity.isWifiProxy(AppContext.mContext) || WelcomeActivity.checkVPN(AppContext.mContext);
            // Throwing CertificateException here aborts the TLS handshake, so every HTTPS call
            // fails while either check is true, even when the system has accepted the chain.
            if (checkResult) {
                Log.d("print", getClass().getSimpleName() + ">>>>-------开启代理和vpn------>" + certIssuerDN);
                throw new CertificateException("开启代理和vpn");
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
