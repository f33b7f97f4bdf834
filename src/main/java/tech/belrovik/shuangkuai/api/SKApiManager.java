package tech.belrovik.shuangkuai.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.api.model.Customer;
import tech.belrovik.shuangkuai.api.model.Schedule;
import tech.belrovik.tools.AlertDialog;
import tech.belrovik.tools.SKApplication;

public class SKApiManager {
    private static final String CHARSET_NAME = "UTF-8";
    public static final String PORT = "1224";
    public static final String DEFAULT_PORT="1224";
    public static final String SKAPI_HTTPS="http://www.api-host.example:"+PORT+"/";
    private static final String SKAPI_HTTPS_PREFIX="https://www.api-host.example/api/";
    // The system property skapi.host (host:port) points the app at another server, such as the tests' stand-in.
    private static final String SKAPI_DOMAIN = "http://" + System.getProperty("skapi.host", "203.0.113.10:"+PORT);
    private static final String SKAPI_VERSION = "1.0";
    private static final String SKAPI_PREFIX = "http://" + System.getProperty("skapi.host", "203.0.113.10:"+DEFAULT_PORT) + "/api/";
    private static Map<String, String> SK_REQUEST_HEADER = new HashMap<>();

    static {
        SK_REQUEST_HEADER.put("Content-Type", "application/json");
    }

    private static final String SKAPI_QRCODE = SKAPI_DOMAIN + "/qrcode";  // 二维码获取接口
    private static final String SKAPI_GET_UPLOAD_TOKEN = SKAPI_DOMAIN + "/api/" + SKAPI_VERSION + "/get_upload_token";

    // 聊天
    private static final String SKAPI_BIND_CLIENTID = SKAPI_PREFIX + SKAPI_VERSION + "/my/addDevice";
    private static final String SKAPI_QUERY_FRIEND = SKAPI_PREFIX + SKAPI_VERSION + "/buddy/list";
    private static final String SKAPI_QUERY_USERS = SKAPI_PREFIX + SKAPI_VERSION + "/user/list";
    private static final String SKAPI_ADD_USERRELATION=SKAPI_PREFIX + SKAPI_VERSION + "/my/add/userRelation";
    // 推荐达人
    private static final String SKAPI_TALENT_CHAMPION = SKAPI_PREFIX + SKAPI_VERSION + "/homepage/marketExpert";
    private static final String SKAPI_TALENT_LIST = SKAPI_PREFIX + SKAPI_VERSION + "/market/ranking";

    // 验证码
    private static final String SKAPI_VERIFY_SMS = SKAPI_PREFIX + SKAPI_VERSION + "/verifysms";
    private static final String SKAPI_REQUEST_VERIFY = SKAPI_PREFIX + SKAPI_VERSION + "/request_verify";

    // OKHttpClient Object
    public static final OkHttpClient mOkHttpClient = new OkHttpClient();

    static {
        mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.interceptors().add(new LoggingInterceptor());
    }

    /**
     * 文件上传时调用
     */
    public static final void setUpLoadFileHttpClientTimeout(){
        mOkHttpClient.setConnectTimeout(10, TimeUnit.MINUTES);
        mOkHttpClient.setWriteTimeout(10, TimeUnit.MINUTES);
        mOkHttpClient.setReadTimeout(10, TimeUnit.MINUTES);
    }

    public static final void reSetHttpClientTimeout(){
        mOkHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(60, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
    }

    private static final MediaType JSONType = MediaType.parse("application/json; charset=utf-8");

    // SORT TYPE (for scene 'Merchandise')
    public static final int SortType_Default = 0;
    public static final int SortType_Price_Asc = 1;
    public static final int SortType_Price_Desc = 2;
    public static final int SortType_Sales = 3;
    public static final int SortType_Commission_Asc = 4;
    public static final int SortType_Commission_Desc = 5;

    // Follow TYPE
    public static final int FOLLOW_TYPE_PRODUCT = 0;
    public static final int FOLLOW_TYPE_ACTIVITY = 1;
    public static final int FOLLOW_TYPE_COUPON = 2;


    /**
     * set cookie handler
     * @param cookieHandler
     */
    public static void setCookieHandler(CookieHandler cookieHandler) {
        mOkHttpClient.setCookieHandler(cookieHandler);
    }

    /**
     * perform request
     * @param request
     * @param callback
     */
    public static void enqueue(Request request, Callback callback) {
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * perform request
     * @param request
     */
    public static void enqueue(Request request) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                response.body().close();
            }
            @Override
            public void onFailure(Request request, IOException e) {
            }
        });
    }



    /**
     * 判断网络是否连接
     *
     * @param context
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    private static void commonCommit(String url,Object map, Callback callback){
        if (isNetworkConnected(SKApplication.getUseableActivity())) {
            reSetHttpClientTimeout();
            RequestBody requestBody = RequestBody.create(JSONType, JSON.toJSONString(map));
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("X-AUTH-TOKEN", "")
                    .addHeader("X-SK-UID", "")
                    .post(requestBody)
                    .build();
            enqueue(request, callback);
        }else{
            IOException exception = new IOException("当前无法访问网络。请确定网络是否可用。");
            callback.onFailure(null, exception);
            try {
                new AlertDialog(SKApplication.getUseableActivity(),"提示","当前无法访问网络。请确定网络是否可用。","知道了").show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 生成系统二维码

     * @param callback 异步回调句柄
     */
    public static void createQRCode(String content, Callback callback) {
    }


    /**
     * 发表圈子内容

     * @param callback 异步回调句柄
     */

    public static void publishTweet(String content, String address, List<File> files,Callback callback) throws Exception {
        if (files.size()>9){
            throw new RuntimeException("超出最大数量9");
        }
        MultipartBuilder mb = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("content", content)
                .addFormDataPart("address", address);
        for (File file:files) {
            mb.addFormDataPart("file", file.getName(), RequestBody.create(null, file));
        }
        RequestBody requestBody = mb.build();

        Request request = new Request.Builder()
                .url(SKAPI_PREFIX + SKAPI_VERSION + "/circles/tweet/publish")
                .post(requestBody)
                .build();
        setUpLoadFileHttpClientTimeout();
        enqueue(request, callback);
    }

    public static void refresh(Callback callback) {
        mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        // 获取刷新包
        Request request = new Request.Builder()
                .url(SKAPI_PREFIX + SKAPI_VERSION + "/token/refresh")
                .get()
                .build();
        enqueue(request, callback);
    }
    /**
     * 绑定PushClientID到Server
     * @param deviceId 推送客户端ID
     */
    public static void bindClientID(String deviceId,Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("deviceId",deviceId);
        commonCommit(SKAPI_BIND_CLIENTID,paramsMap,callback);
    }

    /**
     * 获取好友列表

     * @param callback 异步回调句柄
     */
    public static void queryFriend(String keyword, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("keyword",keyword);
        commonCommit(SKAPI_QUERY_FRIEND,paramsMap,callback);
    }

    /**
     * 搜索用户
     *
     * @param keyword  关键词
     * @param page     页码
     * @param size     页面大小
     * @param callback 异步回调句柄
     */

    public static void queryUser(String keyword, int page, int size, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("keyword",keyword);
        paramsMap.put("page",page);
        paramsMap.put("size",size);
        commonCommit(SKAPI_QUERY_USERS,paramsMap,callback);
    }

    /**
     * 绑定用户的关系

     * @param userId   要绑定用户的id
     * @param memo     备注
     * @param callback 异步回调句柄
     */
    public static void addUserRelation(String userId, String memo, int status, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("userId",userId);
        paramsMap.put("memo",memo);
        paramsMap.put("status",status);
        commonCommit(SKAPI_ADD_USERRELATION,paramsMap,callback);
    }

    /**
     * 查询达人排行榜
     *
     * @param type     筛查级别
     *                 0:月排行, 1:年排行, 2:总排行
     * @param callback 异步回调句柄
     */
    public static void queryTalentList(int type, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("type",type);
        commonCommit(SKAPI_TALENT_LIST,paramsMap,callback);
    }

    /**
     * 查询达人排行榜冠军（前三名）
     *
     * @param callback 异步回调句柄
     */
    public static void queryTalentChampion(Callback callback) {
        Request request = new Request.Builder()
                .url(SKAPI_PREFIX + SKAPI_VERSION + "/homepage/marketExpert")
                .get()
                .build();
        enqueue(request, callback);
    }

    /**
     * 查询优惠券列表
     *
     * @param page     页码
     * @param size     页面大小
     * @param callback 异步回调句柄
     */
    public static void queryCoupon(int page, int size, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("page",page);
        paramsMap.put("size",size);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/follow/company/coupon/list",paramsMap,callback);

    }

    /**
     * 校验优惠券
     *
     * @param code     优惠券的兑换码
     * @param callback 异步回调句柄
     */
    public static void queryCoupon(String code, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("code",code);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/communication/coupon/query",paramsMap,callback);

    }

    /**
     * 使用优惠券
     *
     * @param code     优惠券的兑换码
     * @param callback 异步回调句柄
     */
    public static void useCoupon(String code, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("code",code);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/communication/coupon/use",paramsMap,callback);
    }

    /**
     * 删除自己的圈子

     * @param tweetId  要删除的圈子ID
     * @param callback 异步回调句柄
     */
    public static void deleteMyTweet(Long tweetId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("tweetId",tweetId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/circles/tweet/delete",paramsMap,callback);
    }

    /**
     * 获取圈子
     *
     * @param userId   要获取圈子的所属用户ID
     * @param keyword  筛选关键词
     * @param page     页码
     * @param size     页面大小
     * @param callback 异步回调句柄
     */
    public static void queryTweet(String userId, String keyword, int page, int size, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("userId",userId);
        paramsMap.put("keyword",keyword);
        paramsMap.put("page",page);
        paramsMap.put("size",size);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/circles/tweet/list",paramsMap,callback);
    }

    /**
     * 获取圈子详细信息
     *
     * @param tweetId  圈子ID
     * @param callback 异步回调句柄
     */
    public static void queryTweet(Long tweetId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("tweetId",tweetId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/circles/tweet/detail",paramsMap,callback);

    }

    /**
     * 对Tweet进行评论

     * @param tweetId      评论的圈子ID
     * @param toCommentId  对哪个评论进行评论 (填写评论的ID). 如果对Tweet进行评论, 传0
     * @param content      评论的内容
     * @param atUserId     要@的用户的用户ID列表
     * @param callback     异步回调句柄
     */
    public static void commentTweet(Long tweetId, String content, Long toCommentId, String atUserId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("tweetId",tweetId);
        paramsMap.put("toCommentId",toCommentId);
        paramsMap.put("content",content);
        paramsMap.put("atUserId",atUserId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/circles/tweet/comment",paramsMap,callback);
    }

    /**
     * 删除自己的回复

     * @param tweetId   要删除的评论对应的Tweet ID
     * @param commentId 要删除的评论ID
     * @param callback  异步回调句柄
     */
    public static void deleteMyComment(Long tweetId, Long commentId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("tweetId",tweetId);
        paramsMap.put("commentId",commentId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/circles/tweet/comment/delete",paramsMap,callback);
    }

    /**
     * 获取Tweet的评论列表

     * @param tweetId  TweetId
     * @param callback 异步回调句柄
     */
    public static void queryTweetComment(Long tweetId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("tweetId",tweetId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/circles/tweet/comment/list",paramsMap,callback);
    }

    /**
     * 对Tweet进行点赞或取消点赞

     * @param tweetId  TweetId
     * @param status   0:取消点赞, 1:点赞
     * @param callback 异步回调句柄
     */
    public static void upvoteTweet(Long tweetId, int status, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("tweetId",tweetId);
        paramsMap.put("upvote",status);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/circles/tweet/upvote",paramsMap,callback);
    }

    /**
     * 转发圈子

     * @param tweetId  转发的TweetId
     * @param content  转发的附加评论内容
     * @param callback 异步回调句柄
     */
    public static void repostTweet(Long tweetId, String content, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("tweetId",tweetId);
        paramsMap.put("content",content);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/circles/tweet/repost",paramsMap,callback);
    }

    /**
     * 搜索用户
     *
     * @param keyword  关键词
     * @param callback 异步回调句柄
     */
    public static void queryUser(String keyword, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("keyword",keyword);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/communication/contact/search",paramsMap,callback);
    }


    /**
     * 用户登录

     * @param account  用户的登录名
     * @param password 用户的登录密码
     * @param callback 结果回调函数
     */
    public static void signIn(String account, String password, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("account",account);
        paramsMap.put("password",password);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/signin",paramsMap,callback);
    }

    /**
     * 用于启动或恢复后台验证发送
     * @param account  用户的登录名
     * @param password 用户的登录密码
     */
    public static void signIn(String account, String password) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("account",account);
        paramsMap.put("password",password);
        reSetHttpClientTimeout();
        RequestBody requestBody = RequestBody.create(JSONType, JSON.toJSONString(paramsMap));
        Request request = new Request.Builder()
                .url(SKAPI_PREFIX + SKAPI_VERSION + "/my/signin")
                .post(requestBody)
                .build();
        enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                response.body().close();
            }
        });
    }

    /**
     * 用户注册

     * @param account    用户的注册名
     * @param password   用户的登录密码
     * @param verifyCode 用户短信验证的验证码
     * @param callback   结果回调函数
     */

    public static void signUp(String account, String password, String verifyCode, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("account",account);
        paramsMap.put("password",password);
        paramsMap.put("verifyCode",verifyCode);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/signup",paramsMap,callback);

    }

    /**
     * 用户登出
     *
     * @param callback 结果回调函数
     */
    public static void signOut(Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/signout",paramsMap,callback);
    }

    /**
     * 验证短信验证码
     *
     * @param phone      用户电话号码
     * @param verifyCode 用户验证码
     * @param callback   结果回调函数
     */
    public static void smsVerify(String phone, String verifyCode, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("phone",phone);
        paramsMap.put("verifyCode",verifyCode);
        commonCommit(SKAPI_VERIFY_SMS,paramsMap,callback);
    }

    /**
     * 请求服务器发送验证码
     *
     * @param phone    用户电话号码
     * @param callback 结果回调函数
     */
    public static void smsRequestVerify(String phone, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("phone",phone);
        commonCommit(SKAPI_REQUEST_VERIFY,paramsMap,callback);
    }

    /**
     * 获取个人档案
     *
     * @param callback 结果回调函数
     */
    public static void queryUserProfile(String userId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("userId",userId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/profile",paramsMap,callback);
    }

    /**
     * 根据坐标获取周边环境 (仅对地标性地物, 比如: 小区, 商场, 学校有效)
     *
     * @param location 经纬度, 格式: 33.111,33.222
     * @param callback 结果回调函数
     */
    public static void queryMapAround(String location, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("location",location);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/map/search/regeo",paramsMap,callback);
    }

    /**
     * 根据关键字搜索相关地点
     *
     * @param keyword  搜索关键字
     * @param city     搜索城市, 如果是不限制, 传null
     * @param page     页码
     * @param size     页面大小
     * @param callback 结果回调函数
     */
    public static void queryMapKeyword(String keyword, String city, int page, int size, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("keyword",keyword);
        paramsMap.put("city",city);
        paramsMap.put("page",page);
        paramsMap.put("size",size);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/map/search/keyword",paramsMap,callback);
    }

    /**
     * 修改我的个人资料
     *
     * @param userProfile 要修改的用户资料字段
     * @param callback    结果回调函数
     */
    public static void editProfile(Map<String, Object> userProfile, Callback callback) {
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/profile/edit",userProfile,callback);


    }

    /**
     * 获取广告数据
     *
     * @param callback 异步回调句柄
     */
    public static void queryAd(Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/follow/ad/list",paramsMap,callback);
    }

    /**
     * 更新头像
     *
     * @param avatar   用户头像图片数据
     * @param callback 异步回调句柄
     */
    public static void updatePortrait(File avatar, Callback callback) {
        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("file", avatar.getName(), RequestBody.create(null, avatar))
                .build();
        Request request = new Request.Builder()
                .url(SKAPI_PREFIX + SKAPI_VERSION + "/my/upload_portrait")
                .post(requestBody)
                .build();
        enqueue(request, callback);
    }

    /**
     * 修改密码
     *
     * @param oldPassword 旧密码 (md5编码)
     * @param newPassword 新密码 (md5编码)
     * @param callback    异步回调句柄
     */
    public static void changePassword(String oldPassword, String newPassword, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("oldPwd",oldPassword);
        paramsMap.put("newPwd",newPassword);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/change_password",paramsMap,callback);
    }

    /**
     * 修改昵称
     *
     * @param name     新的用户昵称
     * @param callback 异步回调句柄
     */
    public static void changeMyName(String name, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("name",name);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/change_name",paramsMap,callback);
    }

    /**
     * 获取公司列表
     *
     * @param name        公司名称, 用来搜索, 如果传null, 则不进行过滤
     * @param isRecommend 是否推荐列表. 是:true, 否:false
     * @param page        页码
     * @param size        页面大小
     * @param callback    异步回调句柄
     */
    public static void queryCompany(String name, boolean isRecommend, int page, int size, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        int ir=0;
        if(isRecommend){
            ir=1;
        }
        paramsMap.put("name",name);
        paramsMap.put("isRecommend",ir);
        paramsMap.put("page",page+"");
        paramsMap.put("size",size+"");
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/follow/company/list",paramsMap,callback);
    }

    /**
     * 获取公司详细信息
     *

     * @param companyId 公司ID
     * @param callback  异步回调句柄
     */
    public static void queryCompany(String companyId, Callback callback) {
        Map<String, Object> paramMap = new HashMap();
        paramMap.put("companyId", companyId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/follow/company/detail",paramMap,callback);
    }

    /**
     * 获取产品列表
     *
     * @param productName 产品名称, 用来搜索, 如果传null, 则不进行过滤
     * @param isRecommend 是否推荐列表. 是:true, 否:false
     * @param companyId   公司ID (默认传null)
     * @param page        页码
     * @param size        页面大小
     * @param sortType    产品排序规则 (SortType_XXX)
     * @param callback    异步回调句柄
     */
    public static void queryProduct(String productName, boolean isRecommend, String companyId, int page, int size, int sortType, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        int ir=0;
        if(isRecommend){
            ir=1;
        }
        paramsMap.put("name",productName);
        paramsMap.put("page",page);
        paramsMap.put("size",size);
        paramsMap.put("sorttype",sortType+"");
        paramsMap.put("isRecommend",ir);
        paramsMap.put("companyId",companyId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/follow/product/list",paramsMap,callback);
    }

    /**
     * 获取条码商品对象

     * @param productId 产品ID
     * @param callback  异步回调句柄
     */
    public static void queryProduct(String productId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("productId",productId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/follow/product/detail",paramsMap,callback);
    }

    /**
     * 查询一些对象的信息
     *
     * @param ids      所有要获取信息的对象列表
     * @param type     要查询的对象类型 0:Product, 1:Activity, 2:Coupon
     * @param callback 异步回调句柄
     */
    public static void queryObject(List<String> ids, int type, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("ids",ids);
        paramsMap.put("type",type);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/follow/query",paramsMap,callback);
    }

    /**
     * 获取消息列表

     * @param companyId 公司ID
     * @param keyword   搜索关键词
     * @param page      页码
     * @param size      页面大小
     * @param callback  异步回调句柄
     */
    public static void queryNews(String companyId, String keyword, int page, int size, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("companyId",companyId);
        paramsMap.put("keyword",keyword);
        paramsMap.put("page",page);
        paramsMap.put("size",size);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/follow/company/news/list",paramsMap,callback);
    }

    /**
     * 获取消息详细信息

     * @param newsId   消息ID
     * @param callback 异步回调句柄
     */
    public static void queryNews(String newsId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("newsId",newsId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/follow/company/news/detail",paramsMap,callback);
    }

    /**
     * 查询活动列表

     * @param target      指定公司ID (如果是系统活动, 则传null)
     * @param keyword     搜索关键词
     * @param isRecommend 是否排除本公司活动
     * @param page        页码
     * @param size        页面大小
     * @param callback    异步回调句柄
     */
    public static void queryActivity(String target, String keyword, boolean isRecommend, int page, int size, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        int ir=0;
        if(isRecommend){
            ir=1;
        }
        paramsMap.put("companyId",target);
        paramsMap.put("keyword",keyword);
        paramsMap.put("isRecommend",ir);
        paramsMap.put("page",page);
        paramsMap.put("size",size);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/follow/company/activity/list",paramsMap,callback);
    }

    /**
     * 查询优惠券列表

     * @param target   指定公司ID (如果是系统活动, 则传null)
     * @param keyword  搜索关键词
     * @param page     页码
     * @param size     页面大小
     * @param callback 异步回调句柄
     */
    public static void queryCoupon(String target, String keyword, int page, int size, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("companyId",target);
        paramsMap.put("keyword",keyword);
        paramsMap.put("page",page);
        paramsMap.put("size",size);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/follow/company/coupon/list",paramsMap,callback);
    }

    /**
     * 查询优惠券详细信息
     *
     * @param couponId 优惠券ID
     * @param callback 异步回调句柄
     */
    public static void queryCouponById(String couponId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("couponId",couponId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/follow/company/coupon/detail",paramsMap,callback);
    }

    /**
     * 查询活动
     *
     * @param activityId 活动ID
     * @param callback   异步回调句柄
     */
    public static void queryActivity(String activityId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("activityId",activityId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/follow/company/activity/detail",paramsMap,callback);
    }

    /**
     * 申请提取佣金

     * @param commission 提取佣金额度
     * @param bankCard   用户的银行卡号 (传bankCardId, 由queryMyBankCard接口返回. 关联bankCard)
     * @param callback   异步回调句柄
     */
    public static void fetchCommission(double commission, String bankCard, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("commission",commission);
        paramsMap.put("bankCard",bankCard);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/fetch_commission",paramsMap,callback);
    }

    /**
     * 获取个人佣金状况

     * @param callback 异步回调句柄
     */
    public static void queryCommissionProfile(Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/commission/profile",paramsMap,callback);
    }

    /**
     * 获取个人佣金日志

     * @param callback 异步回调句柄
     */
    public static void queryCommission(Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/commission",paramsMap,callback);
    }

    /**
     * 获取个人最近佣金

     * @param page     页码
     * @param size     页面大小
     * @param callback 异步回调句柄
     */
    public static void queryLastCommission(int page, int size, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("page",page);
        paramsMap.put("size",size);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/commission/last/list",paramsMap,callback);
    }

    /**
     * 获取个人月佣金
     *

     * @param callback 异步回调句柄
     */
    public static void queryCommissionYm(Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/commission/ym",paramsMap,callback);
    }

    /**
     * 获取银行卡列表
     *

     * @param callback 异步回调句柄
     */
    public static void queryMyBankCard(Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/card/list",paramsMap,callback);
    }

    /**
     * 绑定银行卡
     *
     * @param bankCard 银行卡号
     * @param idCard   持卡人身份证号
     * @param userName 持卡人姓名
     * @param callback 异步回调句柄
     */
    public static void bindBankCard(String bankCard, String idCard, String userName, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("bankCard",bankCard);
        paramsMap.put("idCard",idCard);
        paramsMap.put("userName",userName);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/card/bind",paramsMap,callback);
    }

    /**
     * 解除绑定银行卡
     *
     * @param bankCard 要解绑的银行卡号
     * @param callback 异步回调句柄
     */
    public static void unbindBankCard(String bankCard, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("bankCard",bankCard);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/card/unbind",paramsMap,callback);
    }

    /**
     * 分页查询佣金日志
     *
     * @param page     页码
     * @param size     页面大小
     * @param callback 异步回调句柄
     */
    public static void queryCmmissionLog(int page, int size, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("page",page);
        paramsMap.put("size",size);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/commission/log/list",paramsMap,callback);
    }

    /**
     * 打卡
     *
     * @param address  签到地址
     * @param callback 异步回调句柄
     */
    public static void pounchIn(String address, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("address",address);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/communication/pounchin",paramsMap,callback);
    }

    /**
     * 打卡列表 (此接口请使用 my/pouchin/list 接口)
     *
     * @param page     页码
     * @param size     页面大小
     * @param callback 异步回调句柄
     */
    public static void queryPounch(int page, int size, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("page",page+"");
        paramsMap.put("size",size+"");
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/communication/pounchin_list",paramsMap,callback);
    }

    /**
     * 获取用户的打卡列表
     *
     * @param year     查询年份
     * @param month    查询月份
     * @param callback 异步回调句柄
     */
    public static void queryPounch2(int year, int month, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("year",year);
        paramsMap.put("month",month);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/pouchin/list",paramsMap,callback);
    }

    /**
     * 创建客户

     * @param customer 客户对象
     * @param callback 异步回调句柄
     */
    public static void createCustomer(Customer customer, Callback callback) {
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/communication/customer/create",customer,callback);
    }

    /**
     * 创建日程
     *
     * @param entity   日程数据
     * @param callback 异步回调句柄
     */
    public static void createSchedule(Schedule entity, Callback callback) {
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/communication/schedule/create",entity,callback);
    }

    /**
     * 创建收藏夹
     *
     * @param name     收藏夹名称
     * @param callback 异步回调句柄
     */
    public static void createStorage(String name, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("name",name);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/collection/storage/create",paramsMap,callback);
    }

    /**
     * 查询日程列表
     *
     * @param page     页码
     * @param size     页面大小
     * @param callback 异步回调句柄
     */
    public static void querySchedule(int page, int size, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("page",page+"");
        paramsMap.put("size",size+"");
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/communication/schedule/list",paramsMap,callback);
    }

    /**
     * 创建收藏夹

     * @param artId     收藏夹ID. 如果此字段不为空, 则是进行更新操作. 如果为空, 则是新建操作
     * @param name      收藏夹名称
     * @param productId 条码ID标识
     * @param actId     活动ID标识
     * @param couId     优惠券ID标识
     * @param callback  异步回调句柄
     */

    public static void createTarget2MyStorage(String artId, String name,
                                              List<String> productId, List<String> actId, List<String> couId,
                                              Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("favId",artId);
        paramsMap.put("favName",name);
        paramsMap.put("productIds",productId);
        paramsMap.put("activityIds",actId);
        paramsMap.put("couponIds",couId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/collection/create",paramsMap,callback);
    }

    /**
     * 删除自己的收藏夹内容

     * @param ids      要删除的内容ID列表
     * @param callback 异步回调句柄
     */
    public static void removeMyStorageItem(List<String> ids, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("itemIds",ids);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/collection/remove",paramsMap,callback);
    }


    /**
     * 获取收藏夹详细信息
     *
     * @param id       要查询的ID
     * @param callback 异步回调句柄
     */
    public static void queryMyStorageDetail(String id, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("favId",id);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/collection/storage/detail",paramsMap,callback);
    }

    /**
     * 选用收藏夹

     * @param id       要选用的ID
     * @param callback 异步回调句柄
     */
    public static void useCurrentStorage(String id, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("favId",id);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/collection/use",paramsMap,callback);
    }

    /**
     * 获取用户收藏夹列表
     *
     * @param callback 异步回调句柄
     */
    public static void queryStorage(Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/storage/list",paramsMap,callback);
    }

    /**
     * 删除自己的收藏夹

     * @param favId    要删除的收藏夹ID
     * @param callback 异步回调句柄
     */
    public static void deleteStorage(List<String> favId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("favId",favId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/storage/remove",paramsMap,callback);
    }

    /**
     * 获取佣金日志
     *
     * @param year     查询年份, 为空则查询所有
     * @param month    查询月份
     * @param callback 异步回调句柄
     */
    public static void queryCommission(String year, String month, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("year",year);
        paramsMap.put("month",month);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/commission/list",paramsMap,callback);
    }

    /**
     * 订单列表查询接口

     * @param sn       中间订单编号 (非自己看到的订单编号)
     * @param status   订单状态 (-1:全部, 0:等待支付, 1, 取消订单, 2:成功结束订单, 3:等待结算, 4:退款, 5:进行中, 6:等待退款, 7:订单异常)
     * @param page     页码
     * @param size     页面大小
     * @param callback 异步回调句柄
     */
    public static void queryOrder(String sn, int status, int page, int size, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("sn",sn);
        paramsMap.put("status",status);
        paramsMap.put("page",page);
        paramsMap.put("size",size);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/order/list",paramsMap,callback);
    }

    /**
     * 关闭挂单
     *
     * @param orderId  订单ID
     * @param callback 异步回调句柄
     */
    public static void closeOrder(String orderId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("orderId",orderId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/order/close",paramsMap,callback);
    }

    /**
     * 完结挂单
     *
     * @param orderId  订单ID
     * @param callback 异步回调句柄
     */
    public static void finishOrder(String orderId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("orderId",orderId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/order/finish",paramsMap,callback);
    }

    /**
     * 订单详细查询
     *
     * @param orderIdOrSn 客户看到的订单ID或者订单SN
     * @param callback    异步回调
     */
    public static void queryOrderDetail(String orderIdOrSn, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("orderId",orderIdOrSn);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/order/detail",paramsMap,callback);
    }

    /**
     * 关注或取消关注公司

     * @param targetId 被关注公司的ID
     * @param action   操作 (0:取消关注, 1:关注)
     * @param callback 异步回调
     */
    public static void followCompany(String targetId, Integer action, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("companyId",targetId);
        paramsMap.put("followType",action);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/follow/company",paramsMap,callback);
    }

    /**
     * 个人关注的公司列表
     *
     * @param callback 异步回调
     */
    public static void queryMyFollowCompany(Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/follow/company/idlist",paramsMap,callback);
    }

    /**
     * 获取用户的关注的公司列表
     *
     * @param userId   用户ID (当查询不属于userId的公司列表时会返回null)
     * @param page     页码
     * @param size     页面大小
     * @param callback 异步回调
     */
    public static void queryMyFollowCompany(String userId, int page, int size, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("userId",userId);
        paramsMap.put("page",page);
        paramsMap.put("size",size);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/follow/company/list",paramsMap,callback);
    }

    /**
     * 获取当前用户所属公司的推荐活动信息
     *
     * @param page     页码
     * @param size     页面大小
     * @param callback 异步回调
     */
    public static void queryActivity(int page, int size, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("page",page+"");
        paramsMap.put("size",size+"");
        queryActivity(BelrovikSKApplication.user.getCompanyId(), "", true, page, size, callback);
    }

    /**
     * 添加收藏夹中的条码
     *
     * @param productId 条码ID标识
     * @param myFavId   所属收藏夹ID标识
     * @param callback  异步回调
     */
    public static void addProduct(String productId, String myFavId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("productId",productId);
        paramsMap.put("favId",myFavId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/collection/product/add",paramsMap,callback);
    }

    /**
     * 获取收藏夹中的条码列表
     *
     * @param collectionId 收藏夹ID标识
     * @param callback     异步回调
     */
    public static void queryMyProduct(String collectionId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("favId",collectionId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/collection/product/list",paramsMap,callback);
    }

    /**
     * 添加收藏夹中的内容
     *
     * @param targetId   收藏对象ID标识
     * @param type       为收藏对象类型 (0:商品, 1:活动, 2:优惠券)
     * @param myFavorite 所属收藏夹ID标识
     * @param callback   异步回调
     */
    public static void addItem2MyStorage(String targetId, int type, List<String> myFavorite, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("itemId",targetId);
        paramsMap.put("favIds",myFavorite);
        paramsMap.put("type",type);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/collection/add",paramsMap,callback);
    }

    /**
     * 查询包含该内容的收藏夹

     * @param targetId 收藏对象ID标识
     * @param callback 异步回调
     */
    public static void queryStorageByItem(String targetId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("itemId",targetId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/collection/belong",paramsMap,callback);
    }

    /**
     * 移除收藏夹中的内容
     *
     * @param artId       收藏对象ID标识
     * @param type        为收藏对象类型 (0:商品, 1:活动, 2:优惠券)
     * @param myFavorites 所属收藏夹ID标识
     * @param callback    异步回调
     */
    public static void removeItemFromMyStorage(String artId, int type, List<String> myFavorites, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("itemId",artId);
        paramsMap.put("favIds",myFavorites);
        paramsMap.put("type",type);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/collection/remove2",paramsMap,callback);
    }


    /**
     * 添加商品进入购物车
     *
     * @param productId 商品ID
     * @param count     商品数量
     * @param callback  异步回调
     */
    public static void put2Cart(String productId, int count, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("productId",productId);
        paramsMap.put("amount",count);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/cart/put",paramsMap,callback);
    }

    /**
     * 修改收藏夹名字
     *
     * @param favId    收藏夹ID
     * @param newName  新的收藏夹名字
     * @param callback 异步回调
     */
    public static void changeStorageName(String favId, String newName, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("favId",favId);
        paramsMap.put("name",newName);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/collection/storage/update",paramsMap,callback);
    }

    /**
     * 根据快递单号查询快递信息

     * @param trackingNumber 快递单号
     * @param catalogueNum   快递公司编号 (如韵达可传yd, 圆通可传yt, 中通可传zto, 申通可传sto, 汇通快运可传ht等)
     * @param callback       异步回调
     */
    public static void queryKuaidi(String trackingNumber, String catalogueNum, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("nu",trackingNumber);
        paramsMap.put("com",catalogueNum);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/kuaidi/query",paramsMap,callback);
    }

    /**
     * 填入订单跟踪信息
     *
     * @param orderId  订单id
     * @param track    跟踪信息
     * @param callback 异步回调
     */
    public static void fillOrderTrackInfo(String orderId, String track, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("id",orderId);
        paramsMap.put("context",track);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/order/filltrack",paramsMap,callback);
    }

    /**
     * 删除订单的跟踪信息
     *
     * @param orderId  订单id
     * @param trackId  跟踪信息Id
     * @param callback 回调函数
     */
    public static void removeOrderTrackInfo(String orderId, long trackId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("orderId",orderId);
        paramsMap.put("trackId",trackId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/order/removetrack",paramsMap,callback);
    }

    /**
     * 获取订单的跟踪信息列表
     *
     * @param orderId  订单id
     * @param callback 结果回调
     */
    public static void queryOrderTrackList(String orderId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("id",orderId);
        commonCommit( SKAPI_PREFIX + SKAPI_VERSION + "/my/order/track/list",paramsMap,callback);
    }

    /**
     * 忘记密码执行修改
     *
     * @param password 新密码 (md5编码)
     * @param callback 异步回调句柄
     */
    public static void forgetPasswordModify(String password, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("password",password);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/password/modify",paramsMap,callback);
    }

    /**
     * 获取一级行业字典
     * @param callback 异步回调句柄
     */
    public static void queryInduTags(Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/common/indutags",paramsMap,callback);
    }

    /**
     * 获取产品库存

     * @param productId 产品ID
     * @param callback 异步回调句柄
     */
    public static void queryProductStock(String productId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("productId",productId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/follow/product/stock",paramsMap,callback);
    }

    /**
     * 获取购物车信息
     *
     * @param callback 异步回调句柄
     */
    public static void queryMyCart(Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/cart/list",paramsMap,callback);
    }

    /**
     * 删除自己的购物车条目

     * @param ids    要删除的条目ID
     * @param callback 异步回调句柄
     */
    public static void removeMyCartItem(List<String> ids, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("ids",ids);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/cart/remove",paramsMap,callback);
    }

    /**
     * 结算购物车

     * @param itemsInfo 结算购物车条目 (List<Map<String, Object>>) 中, Map中键的意义:
     *                  itemId:条目ID
     *                  itemAmount:条目数量
     * @param callback  异步回调句柄
     */
    public static void calculateMyCart(List<Map<String, Object>> itemsInfo, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("itemsInfo",itemsInfo);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/cart/calculate",paramsMap,callback);
    }

    /**
     * 结算购物车

     * @param buyerName    购买人员
     * @param buyerPhone   联系电话
     * @param buyerAddress 购买地址
     * @param buyerTel     购买电话
     * @param memo         备注信息
     * @param productIds   商品ID列表
     * @param callback     异步回调句柄
     */
    public static void settleOrder(String buyerName, String buyerPhone, String buyerAddress, String buyerTel, String memo, List<String> productIds, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("buyerName",buyerName);
        paramsMap.put("buyerPhone",buyerPhone);
        paramsMap.put("buyerAddress",buyerAddress);
        paramsMap.put("buyerTel",buyerTel);
        paramsMap.put("memo",memo);
        paramsMap.put("productIds",productIds);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/my/order/settle",paramsMap,callback);
    }

    /**
     * 网关支付 - 创建收费凭证

     * @param orderNo 客户看到的订单编号
     * @param channel 支付渠道 (alipay / alipay_qr / alipay_wap / alipay_pc_direct / upmp / upmp_wap / wx / wx_pub / wx_pub_qr)
     * @param callback 异步回调句柄
     */
    public static void payPingppCharge(String orderNo, String channel, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("orderNo",orderNo);
        paramsMap.put("channel",channel);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/pay/pingpp/charge",paramsMap,callback);
    }

    /**
     * 侦测最新的App版本

     * @param callback 异步回调句柄
     */
    public static void detectVersion( Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("app","android");
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/app/version/detect",paramsMap,callback);
    }

    public static void shareCoupon(String couponId, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("masterId",couponId);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/collection/coupon/share",paramsMap,callback);
    }
    public static void shareCouponCallback(String shareCode, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("code",shareCode);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/collection/coupon/ensure",paramsMap,callback);
    }

    /**
     * 发送反馈
     * @param content 内容
     * @param callback 回调接口
     */
    public static void sendFreeBack(String content,Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("content","Android:"+content);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION +"/my/addFeedback" , paramsMap,callback);
    }

    /**
     * 上传设备性能
     * @param content 内容
     * @param code 版本号
     * @param callback 回调接口
     */
    public static void upLoad(String content, int code, Callback callback) {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("deviceInfo",content);
        paramsMap.put("deviceType","Android");
        paramsMap.put("version",code);
        commonCommit(SKAPI_PREFIX + SKAPI_VERSION + "/userExtra/addUseExtra" , paramsMap,callback);
    }

    public static String uuid(){
        return UUID.randomUUID().toString();
    }


    public static void main(String[] args) {

    }
}
