/*
 * Declares the server's HTTP endpoints, which ApiRetrofit turns into a working implementation.
 * Each method returns an RxJava Observable, so no request is sent until it is subscribed. Most
 * calls post form fields named by @Field, while the two order-creation calls post a RequestBody
 * built by the caller. Every path starts with "/", so it resolves from the host root and replaces
 * any path in the base URL. Observable<String> results arrive as raw text through the scalars
 * converter, and all other result types are parsed by Gson.
 */
package com.torvetec.clearfriends.api;

import com.torvetec.clearfriends.entity.Alipayentity;
import com.torvetec.clearfriends.entity.AuditResultentity;
import com.torvetec.clearfriends.entity.Awardrecordentity;
import com.torvetec.clearfriends.entity.Bannerentity;
import com.torvetec.clearfriends.entity.CapitalRecord;
import com.torvetec.clearfriends.entity.CashBackDataentity;
import com.torvetec.clearfriends.entity.Codeentity;
import com.torvetec.clearfriends.entity.Contactentity;
import com.torvetec.clearfriends.entity.Iconentity;
import com.torvetec.clearfriends.entity.Loginentity;
import com.torvetec.clearfriends.entity.MemberPricesBean;
import com.torvetec.clearfriends.entity.Messageentity;
import com.torvetec.clearfriends.entity.MyInvitationentity;
import com.torvetec.clearfriends.entity.Profitentity;
import com.torvetec.clearfriends.entity.Resourcesentity;
import com.torvetec.clearfriends.entity.SecindInvitationentity;
import com.torvetec.clearfriends.entity.TopupPageData;
import com.torvetec.clearfriends.entity.UserInfoentity;
import com.torvetec.clearfriends.entity.Versionentity;
import com.torvetec.clearfriends.entity.WithdrawRecordentity;
import com.torvetec.clearfriends.entity.Withdrawentity;
import com.torvetec.clearfriends.entity.Wxplyentity;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface ApiService {
    @FormUrlEncoded
    @POST("/Weituyun/Login/sendVerifyMsg")
    public Observable<Codeentity> getcode(@Field("phone") String phone);

    /**
     * phone and verifyCode come first, and the nine fields after them are the same nine that
     * quickLogin sends after access_token.
     */
    @FormUrlEncoded
    @POST("/Newtool/Loginchange/register")
    public Observable<Loginentity> login(@Field("phone") String phone,
                                         @Field("verifyCode") String verifyCode,
                                         @Field("appStore") String appStore,
                                         @Field("facilityNum") String facilityNum,
                                         @Field("downloadSource") String downloadSource,
                                         @Field("apppackageName") String apppackageName,
                                         @Field("appversionNum") String appversionNum,
                                         @Field("phoneBrand") String phoneBrand,
                                         @Field("mobilephoneModels") String mobilephoneModels,
                                         @Field("phoneserialNum") String phoneserialNum,
                                         @Field("joinType") String joinType);

    /**
     * resourceUrl1 is a plain form string, so this call uploads no file itself.
     */
    @FormUrlEncoded
    @POST("/Newtool/User/addSuggestions")
    public Observable<Codeentity> addSuggestions(@Field("userToken") String userToken,
                                                 @Field("content") String content,
                                                 @Field("resourceUrl1") String resourceUrl1);

    /**
     * A GET with no parameters, so it sends no userToken, and it returns the same Contactentity
     * type as getSaleCode.
     */
    @GET("/Weituyun/Salewxcode/getkefuWx")
    public Observable<Contactentity> getkefuWx();

    @GET("/Weituyun/Software/mdrGetSoftware")
    public Observable<Versionentity> getversion();
    /**
     * Returns Observable<String>, so the reply is handed over unparsed, as text.
     */
    @FormUrlEncoded
    @POST("/Weituyun/Software/updateVersion")
    public Observable<String> setversion(@Field("mdrversion") String mdrversion,
                                        @Field("mdrUpdate") String mdrUpdate );

    @GET("/Weituyun/Banner/newBannerList")
    public Observable<Bannerentity> groupon();

    /**
     * joinType is also sent by login, quickLogin, getPriceSystem, getUserInfo and getSaleCode.
     */
    @FormUrlEncoded
    @POST("/Weituyun/Banner/getIcon")
    public Observable<Iconentity> getIcon(@Field("userToken") String userToken,
                                          @Field("joinType") String   joinType);

    @POST("/Newtool/AlipayNeworder/createOrder")
    public Observable<Alipayentity> alipay(@Body RequestBody params);
    /**
     * Follows the same pattern as alipay, with the caller assembling the whole body.
     */
    @POST("/Newtool/WxpayNeworder/createOrderDingwei")
    public Observable<Wxplyentity> addPreTradingRecord(@Body RequestBody params);

    /**
     * Identifies the user by user_id rather than userToken, and sends out_trade_no and fid along
     * with it.
     */
    @FormUrlEncoded
    @POST("/SrabbitCloud/Wechartpay/findDealOrder")
    public Observable<Codeentity> findDealOrder(@Field("user_id") String user_id,
                                                @Field("out_trade_no") String out_trade_no,
                                                @Field("fid") String fid);
    @FormUrlEncoded
    @POST("/Weituyun/Messagecenter/getMessage")
    public Observable<Messageentity> getMessage(@Field("userToken") String userToken);


    @FormUrlEncoded
    @POST("/SrabbitCloud/Clockin/cashBackData")
    public Observable<CashBackDataentity> cashBackData(@Field("userToken") String userToken);
    @FormUrlEncoded
    @POST("/SrabbitCloud/Clockin/doSignin")
    public Observable<Codeentity> doSignin(@Field("userToken") String userToken);
    /**
     * Sends userID rather than userToken, with the ip string supplied by the caller; the reply is
     * read as raw text.
     */
    @FormUrlEncoded
    @POST("/Weituyun/Log/addOpenAPP")
    public Observable<String> addOpenAPP(@Field("userID") String userID,
                                          @Field("appStore") String appStore,
                                          @Field("status") String status,
                                          @Field("sourceName") String sourceName,
                                          @Field("source") String source,
                                          @Field("version") String version,
                                          @Field("ip") String ip,
                                          @Field("model") String model,
                                          @Field("equipmentNo") String equipmentNo);


    /**
     * Posts the page name and behavior together with the token and equipmentNo, and Gson parses
     * the Codeentity reply.
     */
    @FormUrlEncoded
    @POST("/Weituyun/Log/addAPPBehavior")
    public Observable<Codeentity> addAPPBehavior(@Field("userToken") String userToken,
                                                 @Field("pageName") String pageName,
                                                 @Field("pageBehavior") String pageBehavior,
                                                 @Field("equipmentNo") String equipmentNo);
    @FormUrlEncoded
    @POST("/Newtool/Positioning/dingweiCancellation")
    public Observable<Codeentity> Cancellation(@Field("userToken") String userToken);

    /**
     * This call sends versionNum, where login sends appversionNum.
     */
    @FormUrlEncoded
    @POST("/Newtool/Wtypro/getPriceSystem")
    public Observable<MemberPricesBean> getPriceSystem(@Field("joinType") String joinType,
                                                    @Field("versionNum") String versionNum,
                                                    @Field("downloadSource") String downloadSource,
                                                    @Field("userToken") String userToken);

    /**
     * nickname and headTmg are sent together in one form, and either one is left out of the form
     * when it is null.
     */
    @FormUrlEncoded
    @POST("/Newtool/User/editUserName")
    public Observable<Codeentity> editUserName(@Field("userToken") String userToken,
                                               @Field("nickname") String nickname,
                                               @Field("headTmg") String headTmg);


    @FormUrlEncoded
    @POST("/Newtool/Wtypro/obtainUserInfo")
    public Observable<UserInfoentity> getUserInfo(@Field("userToken") String userToken,
                                                  @Field("joinType") String joinType);

    @FormUrlEncoded
    @POST("/Weituyun/Salewxcode/getSaleCode")
    public Observable<Contactentity> getSaleCode(@Field("joinType") String joinType,
                                                 @Field("userToken") String userToken);


    /**
     * Sends the same nine trailing fields as login, but begins with access_token instead of phone
     * and verifyCode.
     */
    @FormUrlEncoded
    @POST("/Newtool/Loginchange/quickLogin")
    public Observable<Loginentity> quickLogin(@Field("access_token") String access_token,
                                              @Field("appStore") String appStore,
                                              @Field("facilityNum") String facilityNum,
                                              @Field("downloadSource") String downloadSource,
                                              @Field("apppackageName") String apppackageName,
                                              @Field("appversionNum") String appversionNum,
                                              @Field("phoneBrand") String phoneBrand,
                                              @Field("mobilephoneModels") String mobilephoneModels,
                                              @Field("phoneserialNum") String phoneserialNum,
                                              @Field("joinType") String joinType);
    @FormUrlEncoded
    @POST("/Weituyun/Banner/bannerClickLog")
    public Observable<String> bannerClickLog(@Field("userToken") String userToken,
                                            @Field("bannerType") String bannerType);
    @FormUrlEncoded
    @POST("/Weituyun/Userextend/awardRecord")
    public Observable<Awardrecordentity> awardRecord(@Field("userToken") String userToken);
    @FormUrlEncoded
    @POST("/Weituyun/Square/getAuditResult")
    public Observable<AuditResultentity> getAuditResult(@Field("userToken") String userToken);
    /**
     * type is sent as a string form field; capitalRecord is the matching call that sends only the
     * token.
     */
    @FormUrlEncoded
    @POST("/Weituyun/User/earningsRecord")
    public Observable<Profitentity> earningsRecord(@Field("userToken") String userToken,
                                                   @Field("type") String type);
    @FormUrlEncoded
    @POST("/Weituyun/User/capitalRecord")
    public Observable<CapitalRecord> capitalRecord(@Field("userToken") String userToken);
    /**
     * amount is a String, so the caller formats the number and nothing in this call checks it.
     */
    @FormUrlEncoded
    @POST("/Weituyun/User/withdraw")
    public Observable<Withdrawentity> withdraw(@Field("userToken") String userToken,
                                               @Field("amount") String amount);
    /**
     * Its InfoBean.ResultBean list is the row type that WithdrawalAdapter displays; status is sent
     * as a form field alongside the token.
     */
    @FormUrlEncoded
    @POST("/Weituyun/User/withdrawRecord")
    public Observable<WithdrawRecordentity> withdrawRecord(@Field("userToken") String userToken,
                                                           @Field("status") String status);
    @FormUrlEncoded
    @POST("/Weituyun/User/topupPageData")
    public Observable<TopupPageData> topupPageData(@Field("userToken") String userToken);
    @FormUrlEncoded
    @POST("/SrabbitCloud/Userextend/shareInvite")
    public Observable<Codeentity> shareInvite(@Field("userToken") String userToken);

    /**
     * Sends facilityNum with the token, the same field that login and quickLogin send; the reply
     * is raw text.
     */
    @FormUrlEncoded
    @POST("/Weituyun/User/logout")
    public Observable<String> logout(@Field("userToken") String userToken,
                                               @Field("facilityNum") String facilityNum);
    /**
     * Posts to agencyPage; orderDesc and orderField are passed through as given, the same pair
     * that SecondFriend uses.
     */
    @FormUrlEncoded
    @POST("/Weituyun/Wtypro/agencyPage")
    public Observable<MyInvitationentity> myFriend(@Field("userToken") String userToken,
                                                   @Field("orderDesc") String orderDesc,
                                                   @Field("orderField") String orderField);

    /**
     * Adds id to myFriend's token and ordering fields.
     */
    @FormUrlEncoded
    @POST("/Weituyun/Wtypro/secondInvitation")
    public Observable<SecindInvitationentity> SecondFriend(@Field("userToken") String userToken,
                                                           @Field("id") String id,
                                                           @Field("orderDesc") String orderDesc,
                                                           @Field("orderField") String orderField);


    /**
     * pageIndex and pageSize are strings, so the caller converts the numbers before calling.
     */
    @FormUrlEncoded
    @POST("/Weituyun/Resources/getResourcesList")
    public Observable<Resourcesentity> getResources(@Field("userToken") String userToken,
                                                    @Field("pageIndex") String pageIndex,
                                                    @Field("pageSize") String pageSize);
}
