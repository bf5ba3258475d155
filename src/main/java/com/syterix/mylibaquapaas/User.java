/*
 * Keeps one account's sign-in state for a REST backend and builds, signs and sends that account's
 * HTTP requests. Requests go through getXhrResponse, which first runs login or refreshToken when
 * needed, then has getRequestParameter build the URL, query string, headers and an HMAC-SHA1
 * signature over the sorted query names and values. Methods that take a Handler queue the same
 * work on AquaPaas.fixedThreadPool and post the XHResult back as a Message. Token fields and
 * userIsLogin are shared between threads, and login and refreshToken hold the userIsLogin monitor
 * while they clear and refill them, so request building waits for them. Server user objects are
 * copied into the fields by setByJSONObject, which also decides whether the account counts as
 * signed in.
 */
package com.syterix.mylibaquapaas;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHRequest;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * user
 */
public class User{
    private static Logger Log = Logger.getLogger(User.class);
    /**
     * JSON field names of a server user object; setByJSONObject looks up user_id, access_token,
     * token_life, refresh_token, user_name, nick_name, open_ids, metadata, status and description,
     * while the two open id sub-keys and user_type are not read in this class.
     */
    public final static String ATTR_USER_ID = "user_id";
    public final static String ATTR_ACCESS_TOKEN = "access_token";
    public final static String ATTR_TOKEN_LIFE = "token_life";
    public final static String ATTR_REFRESH_TOKEN = "refresh_token";
    public final static String ATTR_USER_NAME = "user_name";
    public final static String ATTR_NICK_NAME = "nick_name";
    public final static String ATTR_OPEN_IDS = "open_ids";
    public final static String ATTR_OPEN_IDS_PROVIDER = "provider";
    public final static String ATTR_OPEN_IDS_OPEN_ID = "open_id";
    public final static String ATTR_METADATA = "metadata";
    public final static String ATTR_STATUS = "status";
    public final static String ATTR_DESCRIPTION = "description";
    public final static String ATTR_USER_TYPE = "user_type";
    /**
     * Status strings as the constants name them; this class only stores status as the server sends
     * it and never compares it against these.
     */
    public final static String STATUS_CONFIRMING = "confirming";
    public final static String STATUS_ACCEPTED = "accepted";
    public final static String STATUS_REJECTED = "rejected";
    /**
     * Account kinds; toString gives the wire name, which getRequestParameter sends in the
     * x-third-party header for every type except general and guest.
     */
    public enum EUserType {
        BOSS("boss"),
        aqua("aqua"),
        general("general"),
        guest("guest");
        private String name;
        private EUserType(String str){
            name = str;
        }
        public String toString(){
            return name;
        }
        /**
         * Matching is exact and case-sensitive, so "boss" or "Aqua" give null, and "guest" also
         * gives null because it has no case; a null name makes the String switch throw
         * NullPointerException.
         */
        public static EUserType getByName(String name){
            EUserType result = null;
            switch(name){
                case "BOSS":
                    result = BOSS;
                    break;
                case "aqua":
                    result = aqua;
                    break;
                case "general":
                    result = general;
                    break;
            }
            return result;
        }
    }

    /**
     * Supplies the server addresses, appKey, appSecret and deviceModel used to build and sign
     * every request; most methods call mAquaPaas.isEmpty() and skip network work when it reports
     * true.
     */
    public final AquaPaas mAquaPaas;
    public String user_name = null;//user login name
    public String description = null;//user description
    /**
     * Guest accounts skip login and token refresh in getXhrResponse; any other value, null
     * included, makes getXhrResponse sign in before sending.
     */
    public EUserType user_type = EUserType.general;//user type
    /**
     * When non-empty, login sends HTTP Basic credentials built from user_name and this value; when
     * empty, login uses the direct access_token path with only the user name.
     */
    public String password = null;
    public String user_id = null;
    public String access_token = null;
    /**
     * Lifetime in seconds: getXhrResponse divides the elapsed milliseconds since getTokenTime by
     * 1000 and refreshes once that reaches token_life, so 0 makes every request refresh first.
     */
    public long token_life = 0;
    public String refresh_token = null;
    public String nick_name = null;
    public final ArrayList<OpenID> open_ids = new ArrayList<OpenID>();
    public JSONObject metadata = null;
    public String status = null;
    /**
     * Milliseconds from TimeUtil.aquaCurrentTimeMillis, stamped when a login or refresh request is
     * sent (not when it answers), and the start point for the token_life check.
     */
    public long getTokenTime = 0;
    /**
     * Besides the flag value, this object is the lock that login, refreshToken and
     * getRequestParameter share, so a request is never signed while tokens are half cleared or
     * half filled.
     */
    public final AtomicBoolean userIsLogin = new AtomicBoolean(false);
    /**
     * Filled only by a successful getConfiguration and cleared by logout.
     */
    public UserConfiguration configuration = null;

    /**
     * @param aquaPaas your AquaPaas
     */
    public User(AquaPaas aquaPaas){
        mAquaPaas = aquaPaas;
        user_type = EUserType.guest;
    }

    /**
     * @param aquaPaas your AquaPaas
     * @param _user_name user login name
     * @param _user_type user type
     */
    public User(AquaPaas aquaPaas, String _user_name, EUserType _user_type) throws Exception{
        if(TextUtils.isEmpty(_user_name)){
            throw new Exception("Some parameters are wrong.");
        }
        mAquaPaas = aquaPaas;
        user_name = _user_name;
        user_type = _user_type;
    }

    /**
     * @param aquaPaas your AquaPaas
     * @param _user_name user login name
     * @param _user_type user type
     */
    public User(AquaPaas aquaPaas, String _user_name,  EUserType _user_type, String _user_id, String _access_token, long _token_life, String _refresh_token, String _nickName) throws Exception{
        if(TextUtils.isEmpty(_user_name)
                || TextUtils.isEmpty(_user_id)
                || TextUtils.isEmpty(_access_token)
                || TextUtils.isEmpty(_refresh_token)
                || _token_life <= 0){
            throw new Exception("Some parameters are wrong.");
        }
        mAquaPaas = aquaPaas;
        user_name = _user_name;
        user_type = _user_type;
        user_id = _user_id;
        access_token = _access_token;
        getTokenTime = TimeUtil.aquaCurrentTimeMillis();
        token_life = _token_life;
        refresh_token = _refresh_token;
        userIsLogin.set(true);
    }

    /**
     * user_type stays general, so the first request through getXhrResponse triggers login, which
     * uses Basic auth when the password is non-empty.
     */
    public User(AquaPaas aquaPaas, String _user_name, String password) {
        mAquaPaas = aquaPaas;
        user_name = _user_name;
        this.password = password;
    }

    /**
     * @param aquaPaas your AquaPaas
     * @param jsonObject user object
     */
    public User(AquaPaas aquaPaas, JSONObject jsonObject){
        mAquaPaas = aquaPaas;
        setByJSONObject(jsonObject);
    }

    /**
     * Returns null when no AquaPaas was given; otherwise the main server as a plain http address
     * without a path.
     */
    public String getAquaPaasAddress() {
        return mAquaPaas != null?"http://"+ mAquaPaas.ipAddress : null;
    }

    /**
     * Reset ParentLock
     * @param oldParentLock old ParentLock
     * @param parentLock new ParentLock
     * @param wHandler Handler
     */
    public void resetParentLock(final String oldParentLock, final String parentLock, Handler wHandler){
        if(!TextUtils.isEmpty(oldParentLock) && !TextUtils.isEmpty(parentLock)){
            JSONObject parameter = new JSONObject();
            try {
                parameter.put("old_parent_lock",oldParentLock);
                parameter.put("parent_lock",parentLock);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e,Log);
            }
            AquaPaas.fixedThreadPool.execute(new MyRunnable(parameter,wHandler) {
                @Override
                public void run() {
                    // MyRunnable hands the packed parameter back through obj, so the worker reads
                    // the values captured at call time.
                    JSONObject parameter = (JSONObject)obj;
                    XHResult xhResult = new XHResult();
                    // Sign-in is checked when the task runs, not when it is queued; if it fails
                    // there, the Handler still receives the XHResult with no response set.
                    if(!mAquaPaas.isEmpty() && userIsLogin.get()){
                        // The path has no /aquapaas/rest prefix; getRequestParameter adds it, and
                        // the lock values travel as a JSON body.
                        xhResult.setResponse(getXhrResponse("PUT","/users/parent_lock/"+user_id,null,parameter,null,true));
                    }
                    wHandler.sendMessage(xhResult.toMessage());
                }
            });
        }
    }

    /**
     * Check ParentLock
     * @param parentLock parentLock
     * @param wHandler Handler
     */
    public void checkParentLock(final String parentLock, Handler wHandler){
        if(!TextUtils.isEmpty(parentLock)){
            JSONObject parameter = new JSONObject();
            try {
                parameter.put("parent_lock",parentLock);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e,Log);
            }
            AquaPaas.fixedThreadPool.execute(new MyRunnable(parameter,wHandler) {
                @Override
                public void run() {
                    JSONObject parameter = (JSONObject)obj;
                    XHResult xhResult = new XHResult();
                    if(!mAquaPaas.isEmpty() && userIsLogin.get()){
                        xhResult.setResponse(getXhrResponse("POST","/users/parent_lock/"+user_id,null,parameter,null,true));
                    }
                    wHandler.sendMessage(xhResult.toMessage());
                }
            });
        }
    }

    /**
     * send a system notification.
     *
     * @param routingKey topic route
     * @param queue topic identification
     * @param notification notification data
     * @param sync synchronization send
     * @return running result
     */
    public XHResult sendSystemNotification(String routingKey, String queue, String notification, boolean sync){
        XHResult xhResult = new XHResult();
        if(!getIsLogin() || (TextUtils.isEmpty(routingKey) && TextUtils.isEmpty(queue))){
            return xhResult;
        }
        if(notification == null){
            // A null body is turned into an empty string because getRequestParameter picks the
            // text body and Content-Type text/plain only when stringData is non-null.
            notification ="";
        }
        JSONObject requestData = new JSONObject();
        try {
            if(!TextUtils.isEmpty(routingKey)){
                requestData.put("routing_key", routingKey);
            }
            if(!TextUtils.isEmpty(queue)){
                requestData.put("queue", queue);
            }
        } catch (Exception e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        // The path has no leading slash: getRequestParameter splits it into notification and
        // system and rebuilds it as /aquapaas/rest/notification/system.
        xhResult.setResponse(getXhrResponse("POST","notification/system",requestData,null,notification,sync));
        return xhResult;
    }
    /**
     * send a system notification.
     *
     * @param routingKey topic route
     * @param queue topic identification
     * @param notification notification data
     * @param wHandler Handler
     * @return Whether startup is successful
     */
    public boolean sendSystemNotification(final String routingKey, final String queue, final String notification, Handler wHandler){
        if(!getIsLogin() || (TextUtils.isEmpty(routingKey) && TextUtils.isEmpty(queue))){
            return false;
        }
        JSONObject parameter = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null routing key or queue is
            // absent here and the worker reads it back as null.
            parameter.put("routing_key",routingKey);
            parameter.put("queue",queue);
            parameter.put("notification",notification);
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e,Log);
        }
        AquaPaas.fixedThreadPool.execute(new MyRunnable(parameter,wHandler) {
            @Override
            public void run() {
                JSONObject _parameter = (JSONObject)obj;
                String _routingKey = null;
                String _queue = null;
                String _notification = null;
                try {
                    _routingKey = _parameter.has("routing_key")?_parameter.getString("routing_key"):null;
                    _queue = _parameter.has("queue")?_parameter.getString("queue"):null;
                    _notification = _parameter.has("notification")?_parameter.getString("notification"):null;
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e,Log);
                }
                // Runs the blocking overload with sync true on the worker thread and posts its
                // result as the message.
                wHandler.sendMessage(sendSystemNotification(_routingKey,_queue,_notification,true).toMessage());
            }
        });
        return true;
    }
    /**
     * send user's message.
     *
     * @param receivers User's name or user's id
     * @param notification notification data
     * @param isAsync isAsync or not
     * @param timeoutInSeconds timeout in seconds
     * @param sync synchronization get
     */
    public XHResult sendNotification(String receivers, String notification, boolean isAsync, int timeoutInSeconds, boolean sync){
        XHResult xhResult = new XHResult();
        if(!getIsLogin()){
            return xhResult;
        }
        JSONObject requestData = new JSONObject();
        JSONObject notificationData = null;
        try {
            // Putting user_id in the query data makes getRequestParameter skip its own user_id
            // parameter, so the name appears once in both the URL and the signature.
            requestData.put("user_id" , user_id);
            requestData.put("receivers" , receivers);
            requestData.put("receiver_type" , "full_name");
            // async=false and the timeout are sent only for a waiting delivery; an asynchronous
            // one sends neither key.
            if(!isAsync){
                requestData.put("async" , "false");
                requestData.put("timeout_in_seconds" , timeoutInSeconds);
            }
        } catch (Exception e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        // Text shaped like a JSON object is sent as a JSON body: {"a":1} goes as JSON, hello goes
        // as text, and {bad} fails to parse, is logged, and falls back to text.
        if(!TextUtils.isEmpty(notification) && notification.startsWith("{") && notification.endsWith("}")){
            try {
                notificationData = new JSONObject(notification);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e,Log);
            }
        }
        if(notificationData != null){
            xhResult.setResponse(getXhrResponse("POST","notification/user",requestData,notificationData,null,sync));
        }else{
            xhResult.setResponse(getXhrResponse("POST","notification/user",requestData,null,notification,sync));
        }
        return xhResult;
    }

    /**
     * send user's message.
     *
     * @param receivers User's name
     * @param notification notification data
     * @param isAsync isAsync or not
     * @param timeoutInSeconds timeout in seconds
     * @param wHandler Handler
     */
    public void sendNotification(String receivers, String notification, boolean isAsync, int timeoutInSeconds, Handler wHandler){
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("receivers",receivers);
            parameter.put("notification",notification);
            parameter.put("async",isAsync);
            parameter.put("timeout_in_seconds",timeoutInSeconds);
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e,Log);
        }
        AquaPaas.fixedThreadPool.execute(new MyRunnable(parameter,wHandler) {
            @Override
            public void run() {
                JSONObject _parameter = (JSONObject)obj;
                String _receivers = JSONUtils.getString(_parameter,"receivers");
                String _notification = JSONUtils.getString(_parameter,"notification");
                boolean _isAsync = JSONUtils.getBoolean(_parameter,"async",false);
                // The fallback values apply only when a key is missing; async and
                // timeout_in_seconds are always put above.
                int _timeoutInSeconds = JSONUtils.getInt(_parameter,"timeout_in_seconds",5);
                wHandler.sendMessage(sendNotification(_receivers,_notification,_isAsync,_timeoutInSeconds,true).toMessage());
            }
        });
    }
    /**
     * synchronized only covers building and queuing the task, not the request itself; empty name,
     * empty password or an empty AquaPaas return without any message.
     */
    public synchronized void registerUser(String _user_name, String _password, String _nickName, JSONObject _metadata, Handler wHandler) {
        if(mAquaPaas.isEmpty() ||  _user_name == null || _user_name.length()<=0
                || _password == null || _password.length()<=0 ){
            return;
        }
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("user_name",_user_name);
            parameter.put("password",_password);
            if(_nickName!=null)
                parameter.put("nick_name",_nickName);
            if(_metadata!=null)
                parameter.put("metadata",_metadata);
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e,Log);
        }
        AquaPaas.fixedThreadPool.execute(new MyRunnable(parameter,wHandler) {
            @Override
            public void run() {
                JSONObject _parameter = (JSONObject)obj;
                long requestTime = TimeUtil.aquaCurrentTimeMillis();
                String timestamp = AquaPaas.LongTimeToAquaTime(requestTime);

                // Registration cannot go through getRequestParameter's token handling, so the URL,
                // headers and signature are built here with only app_key and timestamp in the
                // query.
                xhr.xhrParameter requestParameter = new xhr.xhrParameter();
                requestParameter.method = "POST";
                requestParameter.url = "http://" + mAquaPaas.ipAddress + "/aquapaas/rest/users/user?";
                requestParameter.url += "app_key=" + UrlDeal.encodeURIComponent(mAquaPaas.appKey);
                requestParameter.url += "&timestamp=" + UrlDeal.encodeURIComponent(timestamp);
                ArrayList<Map<String, String>> requestHeaders = new ArrayList<Map<String, String>>();
                Map<String, String> header = new HashMap<String, String>();
                header.put("field", "connection");
                header.put("value", "Keep-Alive");
                requestHeaders.add(header);
                header = new HashMap<String, String>();
                header.put("field", "Content-Type");
                header.put("value", "application/json");
                requestHeaders.add(header);

                // The string to sign is post, the path, then ?app_key:<key>:timestamp:<ts>, then
                // URL-encoded and lower-cased; for example
                // post/aquapaas/rest/users/user?app_key:K:timestamp:T is what gets hashed.
                String stringToSign = "post/aquapaas/rest/users/user?app_key:"+mAquaPaas.appKey;
                stringToSign += ":timestamp:"+timestamp;
                stringToSign = UrlDeal.encodeURIComponent(stringToSign).toLowerCase();
                String stringSigNature = "";
                try {
                    // HMAC-SHA1 keyed with the UTF-8 bytes of appSecret and Base64 without line
                    // breaks; if any step throws, the header is still sent with an empty
                    // signature.
                    Mac signerObj = Mac.getInstance("HmacSHA1");
                    SecretKeySpec signingKey = new SecretKeySpec(mAquaPaas.appSecret.getBytes("UTF-8"), "HmacSHA1");
                    signerObj.init(signingKey);
                    byte[] byteSigNature = signerObj.doFinal(stringToSign.getBytes("UTF-8"));
                    stringSigNature = Base64.encodeToString(byteSigNature,Base64.NO_WRAP);
                } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
                    ConfigureLog4J.printStackTrace(e,Log);
                }
                header = new HashMap<String, String>();
                header.put("field", "x-aqua-sign");
                header.put("value", stringSigNature);
                requestHeaders.add(header);
                requestParameter.requestHeaders = requestHeaders;
                // The registration fields, password included, go as the JSON body; async false
                // means the call blocks this worker thread until the server answers.
                requestParameter.putData = _parameter;
                requestParameter.async = false;
                xhr.xhrResponse response = xhr.requestToServer(requestParameter);

                XHResult xhResult = new XHResult(false);
                xhResult.setResponse(response);

                // On a successful response the name and password are stored so login(true) takes
                // the Basic auth path, and the message reports success only if that login
                // succeeds.
                if(xhResult.isResponseSuccess() ){
                    try {
                        user_name = _parameter.getString("user_name");
                        password = _parameter.getString("password");
                        xhResult.setIsSuccess(login(true).isSuccess());

                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e,Log);
                    }
                }
                wHandler.sendMessage(xhResult.toMessage());
            }
        });
    }

    /**
     * Returns null when the AquaPaas object is empty or there is no user name; the name is encoded
     * as a single path segment and no signature is added.
     */
    public String getUserIconURL() {
        String iconURL = null;
        if(!mAquaPaas.isEmpty() && !TextUtils.isEmpty(user_name)){
            iconURL = "http://" + mAquaPaas.ipAddress + "/aquapaas/rest/users/icon/" + UrlDeal.encodeURIComponent(user_name);
        }
        return iconURL;
    }

    /**
     * 获取HTTP请求参数
     * @Param method POST,PUT,GET,DELETE
     * @Param path URL path
     * @Param requestParameterData 请求参数 json格式
     * @Param requestBlob 上传的json数据
     * @Param stringData 上传的string数据
     * @Param async 是否异步请求
     */
    public xhr.xhrParameter getRequestParameter(String method, String path, JSONObject requestParameterData,
                                            JSONObject requestBlob, String stringData, boolean async){
        xhr.xhrParameter requestParameter = null;
        if (!mAquaPaas.isEmpty()) {

            requestParameter = new xhr.xhrParameter();
            requestParameter.method = method;
            String requestApi = new String(path);

            String schemeAndHost = "";
            // tempJson starts as the caller's object, so query pairs taken from path are written
            // into requestParameterData itself.
            JSONObject tempJson = requestParameterData;
            if(path.startsWith("http") && path.contains("//")){
                schemeAndHost = path.substring(0,path.indexOf("//")+2);
                String tempPath = path.substring(schemeAndHost.length());
                if(tempPath.contains("/")){
                    schemeAndHost += tempPath.substring(0,tempPath.indexOf("/"));
                    requestApi = tempPath.substring(tempPath.indexOf("/"));
                }else{
                    schemeAndHost += tempPath;
                    requestApi = "";
                }
            }else{
                schemeAndHost = null;
            }
            // Only name=value pairs are taken, and a key already in tempJson keeps its value:
            // /a?x=1&y&k=a=b adds x only, because y splits into one item and k=a=b into three.
            if(requestApi.contains("?")){
                String queryString = requestApi.substring(requestApi.indexOf("?")+1);
                requestApi = requestApi.substring(0,requestApi.indexOf("?"));
                String[] queryArray = queryString.split("&");
                if(queryArray.length>0){
                    if(tempJson == null){
                        tempJson = new JSONObject();
                    }
                    for(int i=0;i<queryArray.length;i++){
                        String[] queryItem = queryArray[i].split("=");
                        if(queryItem.length == 2 && !tempJson.has(queryItem[0])){
                            try {
                                tempJson.put(queryItem[0],queryItem[1]);
                            } catch (JSONException e) {
                                ConfigureLog4J.printStackTrace(e,Log);
                            }
                        }
                    }
                }
            }
            // apiPath keeps the unencoded path so a trailing slash can be restored after
            // splitting, since String.split drops trailing empty pieces.
            String apiPath = requestApi;
            // Each segment is encoded on its own; /users/user/42 splits into an empty first piece,
            // users, user and 42, builds //users/user/42, and the doubled slash is trimmed, while
            // notification/system becomes /notification/system.
            String[] urlArray = requestApi.split("/");
            requestApi = "";
            for (int i = 0; i < urlArray.length; i++) {
                requestApi += "/" + UrlDeal.encodeURIComponent(urlArray[i]);
            }
            if(requestApi.startsWith("//")){
                requestApi = requestApi.substring(1);
            }
            if(apiPath.endsWith("/") && !requestApi.endsWith("/")){
                requestApi += "/";
            }
            if(!TextUtils.isEmpty(schemeAndHost)){
                requestParameter.url = schemeAndHost + requestApi;
            }else if(requestApi.startsWith("/wedo/rest/")){
                requestParameter.url = "http://"
                    + (!TextUtils.isEmpty(mAquaPaas.wedoIPAddress)? mAquaPaas.wedoIPAddress : mAquaPaas.ipAddress)
                    + requestApi;
            }else{
                if(!requestApi.startsWith("/aquapaas/rest")){
                    requestApi = "/aquapaas/rest" + requestApi;
                }
                // The transaction host is used only when transactionIpAddress is set and the
                // prefixed path starts with one of AquaPaas.transactionReqs.
                boolean isTransaction = false;
                if(!TextUtils.isEmpty(mAquaPaas.transactionIpAddress)) {
                    for (int i = 0; i < AquaPaas.transactionReqs.length; i++) {
                        if (requestApi.startsWith(AquaPaas.transactionReqs[i])) {
                            isTransaction = true;
                            break;
                        }
                    }
                }
                if(isTransaction){
                    requestParameter.url = "http://" + mAquaPaas.transactionIpAddress + requestApi;
                }else{
                    requestParameter.url = "http://" + mAquaPaas.ipAddress + requestApi;
                }
            }

            ArrayList<String> paramList = new ArrayList<String>();
            String timestamp = AquaPaas.LongTimeToAquaTime(TimeUtil.aquaCurrentTimeMillis());

            requestParameter.url += "?";
            requestParameter.url += "app_key=" + UrlDeal.encodeURIComponent(mAquaPaas.appKey);
            requestParameter.url += "&timestamp=" + UrlDeal.encodeURIComponent(timestamp);
            paramList.add("app_key");
            paramList.add("timestamp");
            // Holding the userIsLogin monitor makes this wait while login or refreshToken swap the
            // tokens, so the access token in the URL and in the signature are the same one.
            synchronized (userIsLogin){
                if(userIsLogin.get()){
                    // When signed in, access_token is left out if the caller passes refresh_token
                    // (the refresh call) and user_id is left out if the caller passes its own;
                    // when signed out neither is added, so the request is signed with app_key and
                    // timestamp alone.
                    if(tempJson == null || !tempJson.has("refresh_token")){
                        requestParameter.url += "&access_token=" + UrlDeal.encodeURIComponent(access_token);
                        paramList.add("access_token");
                    }
                    if(tempJson == null || !tempJson.has("user_id")){
                        requestParameter.url += "&user_id=" + UrlDeal.encodeURIComponent(user_id);
                        paramList.add("user_id");
                    }
                }
                if(tempJson != null){
                    try {
                        JSONArray names = tempJson.names();
                        if(names != null){
                            for(int i=0;i<names.length();i++){
                                // Names are appended as given and values URL-encoded, in the order
                                // JSONObject.names() returns them; the signature does not depend
                                // on this order because it sorts the names.
                                requestParameter.url += "&"+names.getString(i)+"=" + UrlDeal.encodeURIComponent(tempJson.getString(names.getString(i)));
                                paramList.add(names.getString(i));
                            }
                        }
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e,Log);
                    }
                }
                ArrayList<Map<String, String>> requestHeaders = new ArrayList<Map<String, String>>();
                Map<String, String> header = new HashMap<String, String>();
                header.put("field", "connection");
                header.put("value", "Keep-Alive");
                requestHeaders.add(header);
                header = new HashMap<String, String>();
                header.put("field", "x-aqua-device");
                header.put("value", UrlDeal.encodeURIComponent(AquaPaas.getX_Aqua_Device(mAquaPaas.deviceModel).toString()));
                requestHeaders.add(header);
                String stringToSign;
                // The signed path is always under /aquapaas/rest even for wedo or full-URL
                // requests, and the host never enters the signature.
                if(requestApi.indexOf("/aquapaas/rest") == 0) {
                    stringToSign = method + requestApi;
                }else{
                    stringToSign = method + "/aquapaas/rest" + requestApi;
                }
                // Sorted by String.compareTo, so a signed-in GET of /users/user/42 signs
                // GET/aquapaas/rest/users/user/42?access_token:<tok>:app_key:<key>:timestamp:<ts>:user_id:42,
                // with raw values rather than the encoded ones in the URL.
                Collections.sort(paramList, new Comparator<String>() {
                    @Override
                    public int compare(String str1, String str2) {
                        return str1.compareTo(str2);
                    }
                });
                if(paramList.size()>0){
                    stringToSign += "?";
                    for(int i=0;i<paramList.size();i++){
                        if(i>0){
                            stringToSign += ":"+paramList.get(i);
                        }else{
                            stringToSign += paramList.get(i);
                        }
                        if(paramList.get(i).compareTo("app_key") == 0){
                            stringToSign += ":"+mAquaPaas.appKey;
                        }else if(paramList.get(i).compareTo("timestamp") == 0){
                            stringToSign += ":"+timestamp;
                        }else if(paramList.get(i).compareTo("access_token") == 0){
                            stringToSign += ":"+access_token;
                        }else if(paramList.get(i).compareTo("user_id") == 0){
                            stringToSign += ":"+user_id;
                        }else{
                            // Any other name takes its value from tempJson; a name not found there
                            // adds only the name to the string.
                            if(tempJson != null && tempJson.has(paramList.get(i))){
                                try {
                                    stringToSign += ":"+tempJson.getString(paramList.get(i));
                                } catch (JSONException e) {
                                    ConfigureLog4J.printStackTrace(e,Log);
                                }
                            }
                        }
                    }
                }
                // Lower-casing after encoding makes the method, path, names and values
                // case-insensitive in the signature and turns percent escapes into lower-case hex.
                stringToSign = UrlDeal.encodeURIComponent(stringToSign).toLowerCase();
                String stringSigNature = "";
                try {
                    Mac signerObj = Mac.getInstance("HmacSHA1");
                    SecretKeySpec signingKey = new SecretKeySpec(mAquaPaas.appSecret.getBytes("UTF-8"), "HmacSHA1");
                    signerObj.init(signingKey);
                    byte[] byteSigNature = signerObj.doFinal(stringToSign.getBytes("UTF-8"));
                    stringSigNature = Base64.encodeToString(byteSigNature,Base64.NO_WRAP);
                } catch (NoSuchAlgorithmException | UnsupportedEncodingException | InvalidKeyException e) {
                    ConfigureLog4J.printStackTrace(e,Log);
                }
                header = new HashMap<String, String>();
                header.put("field", "x-aqua-sign");
                header.put("value", stringSigNature);
                requestHeaders.add(header);
                header = new HashMap<String, String>();
                header.put("field", "Accept");
                header.put("value", "application/json,text/plain");
                requestHeaders.add(header);
                // Only BOSS and aqua accounts send x-third-party, carrying the type's wire name.
                if(user_type != null && user_type != EUserType.general && user_type != EUserType.guest){
                    header = new HashMap<String, String>();
                    header.put("field", "x-third-party");
                    header.put("value", user_type.toString());
                    requestHeaders.add(header);
                }
                // A string body wins over a JSON body and sets text/plain; with neither, no body
                // and no Content-Type header are set.
                if (stringData != null) {
                    requestParameter.putStringData = stringData;
                    header = new HashMap<String, String>();
                    header.put("field", "Content-Type");
                    header.put("value", "text/plain");
                    requestHeaders.add(header);
                } else if (requestBlob != null) {
                    requestParameter.putData = requestBlob;
                    header = new HashMap<String, String>();
                    header.put("field", "Content-Type");
                    header.put("value", "application/json");
                    requestHeaders.add(header);
                }
                requestParameter.requestHeaders = requestHeaders;
                // Callers in this class pass false and choose between a blocking call and
                // XHRequest themselves.
                requestParameter.async = async;
            }
        }
        return requestParameter;
    }

    /**
     * Only keys that are present and non-null overwrite fields, except metadata, which is set to
     * null when absent; open_ids is replaced as a whole only when the key is present.
     */
    protected void setByJSONObject(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                if (jsonObject.has(ATTR_USER_ID) && !jsonObject.isNull(ATTR_USER_ID)) {
                    user_id = jsonObject.getString(ATTR_USER_ID);
                }
                if (jsonObject.has(ATTR_ACCESS_TOKEN) && !jsonObject.isNull(ATTR_ACCESS_TOKEN)) {
                    access_token = jsonObject.getString(ATTR_ACCESS_TOKEN);
                }
                if (jsonObject.has(ATTR_REFRESH_TOKEN) && !jsonObject.isNull(ATTR_REFRESH_TOKEN)) {
                    refresh_token = jsonObject.getString(ATTR_REFRESH_TOKEN);
                }
                if (jsonObject.has(ATTR_TOKEN_LIFE) && !jsonObject.isNull(ATTR_TOKEN_LIFE)) {
                    token_life = jsonObject.getLong(ATTR_TOKEN_LIFE);
                }
                if (jsonObject.has(ATTR_USER_NAME) && !jsonObject.isNull(ATTR_USER_NAME)) {
                    user_name = jsonObject.getString(ATTR_USER_NAME);
                }
                if (jsonObject.has(ATTR_NICK_NAME) && !jsonObject.isNull(ATTR_NICK_NAME)) {
                    nick_name = jsonObject.getString(ATTR_NICK_NAME);
                }
                if (jsonObject.has(ATTR_OPEN_IDS) && !jsonObject.isNull(ATTR_OPEN_IDS)) {
                    JSONArray openIds = jsonObject.getJSONArray(ATTR_OPEN_IDS);
                    open_ids.clear();
                    for (int i = 0; i < openIds.length(); i++) {
                        open_ids.add(new OpenID(openIds.getJSONObject(i)));
                    }
                }
                if (jsonObject.has(ATTR_METADATA) && !jsonObject.isNull(ATTR_METADATA)) {
                    metadata = jsonObject.getJSONObject(ATTR_METADATA);
                }else{
                    metadata = null;
                }
                if (jsonObject.has(ATTR_STATUS) && !jsonObject.isNull(ATTR_STATUS)) {
                    status = jsonObject.getString(ATTR_STATUS);
                }
                if (jsonObject.has(ATTR_DESCRIPTION) && !jsonObject.isNull(ATTR_DESCRIPTION)) {
                    description = jsonObject.getString(ATTR_DESCRIPTION);
                }
            }
            // This only ever turns the flag on, when user_id, access_token, refresh_token and a
            // positive token_life are all set; login and refreshToken clear the fields first so a
            // reply missing tokens leaves the account signed out.
            if (user_id != null && access_token != null && refresh_token != null && token_life > 0) {
                userIsLogin.set(true);
            }
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e,Log);
        }
    }

    /**
     * Builds the request directly rather than through getXhrResponse, so no login or refresh
     * happens first; an empty name or AquaPaas object returns an XHResult with no response.
     */
    public XHResult checkUser(boolean sync) {
        XHResult xhResult = new XHResult();
        if(!mAquaPaas.isEmpty() && user_name!=null && user_name.length()>0){
            xhr.xhrParameter requestParameter = getRequestParameter("GET", "/users/user_name/" + user_name, null, null,null, false);
            xhr.xhrResponse response;
            // sync true blocks on xhr.requestToServer; otherwise an XHRequest is started and its
            // response field is read right after start.
            if(sync){
                response = xhr.requestToServer(requestParameter);
            }else{
                XHRequest xhReq = new XHRequest(requestParameter);
                xhReq.start();
                response = xhReq.response;
            }
            xhResult.setResponse(response);
        }
        return xhResult;
    }

    /**
     * 获取用户基本信息
     */
    public boolean get(Handler wHandler){
        boolean result = false;
        if(!mAquaPaas.isEmpty() && userIsLogin.get()){
            AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
                @Override
                public void run() {
                    XHResult xhResult = get(true);
                    wHandler.sendMessage(xhResult.toMessage());
                }
            });
            result = true;
        }
        return result;
    }

    /**
     * 获取用户基本信息
     */
    public synchronized XHResult get(boolean sync) {
        XHResult xhResult = new XHResult(false);
        if (!mAquaPaas.isEmpty() && userIsLogin.get()) {

            xhr.xhrResponse response = getXhrResponse("GET", "/users/user/" + user_id, null, null,null, sync);
            xhResult.setResponse(response);
            // Success needs both a good response and a non-empty body that parses as JSON; the
            // fields are then overwritten through setByJSONObject.
            if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
                try {
                    setByJSONObject(new JSONObject(response.result));
                    xhResult.setIsSuccess(true);
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e,Log);
                }
            }
        }
        return xhResult;
    }
    /**
     * Returns true only for HTTP 200 with a non-empty body that parses, replacing configuration;
     * any other reply leaves the old configuration in place.
     */
    public synchronized boolean getConfiguration(boolean sync) {
        boolean result = false;
        if (!mAquaPaas.isEmpty() && userIsLogin.get()) {
            try {
                xhr.xhrResponse response = getXhrResponse("GET", "/configuration/notification", null, null, null,sync);
                if (response != null && response.code == 200 && response.result != null && response.result.length()>0){
                    JSONObject json = new JSONObject(response.result);
                    configuration = new UserConfiguration(json);
                    result = true;
                }
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e,Log);
            }
        }
        return result;
    }

    /**
     * 设置用户nickname
     * @param nickname new nick name
     * @return (boolean)true  (request started)
     */
    public boolean setNickName(String nickname, final String wdisName, Handler wHandler){
        boolean result = false;
        if(getIsLogin() && nickname != null){
            JSONArray parameter = new JSONArray();
            parameter.put(nickname);
            parameter.put(wdisName);
            result = true;
            AquaPaas.fixedThreadPool.execute(new MyRunnable(parameter, wHandler) {
                @Override
                public void run() {
                    JSONArray _parameter = (JSONArray)obj;
                    String _nickname = JSONUtils.getString(_parameter,0);
                    String _wdisName = JSONUtils.getString((JSONArray)obj,1);
                    // The first get result is reused for the reply: its success flag is cleared,
                    // then set again only after the PUT succeeds.
                    XHResult _xhResult = get(true);
                    if(_xhResult.isSuccess()){
                        _xhResult.setIsSuccess(false);
                        try {
                            JSONObject requestData = new JSONObject();
                            requestData.put("user_name", user_name);
                            requestData.put("nick_name", _nickname);
                            // metadata is sent only when it has at least one key; null or {}
                            // leaves it out of the PUT.
                            if(metadata != null && metadata.names() != null && metadata.names().length() > 0){
                                requestData.put("metadata", metadata);
                            }
                            _xhResult.setResponse(getXhrResponse("PUT", "/users/user/"+user_id, null, requestData,null, true));
                            if (_xhResult.isResponseSuccess()) {
                                get(true);
                                if(open_ids.size()>0 && _wdisName != null){
                                    for(int i=0;i<open_ids.size();i++){
                                        // Each open id whose provider is weixin triggers a wedo
                                        // call with the new name as a query parameter; its result
                                        // is ignored and does not affect the reported success.
                                        if(open_ids.get(i).provider.equals("weixin")){
                                            JSONObject weixinParameter = new JSONObject();
                                            weixinParameter.put("stb_user_name" , _nickname);
                                            getXhrResponse("PUT", "/wedo/rest/"+_wdisName+"/user/stb/nick_name", weixinParameter, null, null, true);
                                        }
                                    }
                                }
                                _xhResult.setIsSuccess(true);
                            }
                        } catch (JSONException e) {
                            ConfigureLog4J.printStackTrace(e,Log);
                        }
                    }
                    wHandler.sendMessage(_xhResult.toMessage());
                }
            });
        }
        return result;
    }

    /**
     * 解绑
     * @param openID
     * @param wHandler
     */
    public boolean unbindOpenID(final OpenID openID, Handler wHandler){
        boolean result = false;
        if(openID != null){
            AquaPaas.fixedThreadPool.execute(new MyRunnable(openID, wHandler) {
                @Override
                public void run() {
                    OpenID openID = (OpenID) obj;
                    XHResult _xhResult = new XHResult();
                    try {
                        JSONObject requestData = new JSONObject();
                        // The provider goes as a query parameter of the DELETE, so it is part of
                        // the signature.
                        requestData.put("provider", openID.provider);
                        _xhResult.setResponse(getXhrResponse("DELETE", "/users/openid/"+user_id, requestData, null,null, true));
                        if (_xhResult.isResponseSuccess()) {
                            // Removes from the local list only after the server accepts, using
                            // ArrayList.remove, which matches by equals.
                            open_ids.remove(openID);
                        }
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e,Log);
                    }
                    wHandler.sendMessage(_xhResult.toMessage());
                }
            });
            result = true;
        }
        return result;
    }
    /**
     * 获取绑定手机号列表信息
     */
    public void getBindMobile(Handler wHandler){
        AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
            @Override
            public void run() {
                XHResult xhResult = new XHResult(false);
                Message message = new Message();
                if(!TextUtils.isEmpty(user_id) && getIsLogin()){
                    xhr.xhrResponse response = getXhrResponse("GET", "/users/mobile/"+ user_id, null, null,null, true);
                    xhResult.setResponse(response);
                    if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
                        xhResult.setIsSuccess(true);
                        xhResult.toMessage(message);
                        message.obj = response.result;
                    }else{
                        xhResult.toMessage(message);
                    }
                }
                wHandler.sendMessage(message);
            }
        });
    }
    /**
     * 绑定手机号
     */
    public void bindMobile(String mobile, String authCode, Handler wHandler){
        if(!TextUtils.isEmpty(mobile)
                && !TextUtils.isEmpty(authCode)){
            JSONObject parameter = new JSONObject();
            try {
                parameter.put("mobile",mobile);
                parameter.put("auth_code",authCode);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e,Log);
            }
            AquaPaas.fixedThreadPool.execute(new MyRunnable(parameter,wHandler) {
                @Override
                public void run() {
                    XHResult xhResult = new XHResult();
                    JSONObject _parameter = (JSONObject)obj;
                    if(!TextUtils.isEmpty(user_id) && getIsLogin()){
                        // An empty JSON object is passed as the body so getRequestParameter sets
                        // Content-Type application/json on the PUT.
                        xhResult.setResponse(getXhrResponse("PUT", "/users/mobile/"+ user_id, _parameter, new JSONObject(),null, true));
                    }
                    wHandler.sendMessage(xhResult.toMessage());
                }
            });
        }
    }
    /**
     * 解绑手机号
     */
    public void unbindMobile(Handler wHandler){
        AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
            @Override
            public void run() {
                XHResult xhResult = new XHResult();
                if(!TextUtils.isEmpty(user_id) && getIsLogin()){
                    xhResult.setResponse(getXhrResponse("DELETE", "/users/mobile/"+ user_id, null, null,null, true));
                }
                wHandler.sendMessage(xhResult.toMessage());
            }
        });
    }
    /**
     * All four values must be non-empty or nothing is queued; the scene appears both in the path
     * and among the signed query parameters.
     */
    public void getAuthCode(String scene, String receiveMode, String receiver, String type, Handler wHandler){
        if(!TextUtils.isEmpty(scene)
                && !TextUtils.isEmpty(receiveMode)
                && !TextUtils.isEmpty(receiver)
                && !TextUtils.isEmpty(type)){
            JSONObject parameter = new JSONObject();
            try {
                parameter.put("scene",scene);
                parameter.put("receive_mode",receiveMode);
                parameter.put("receiver",receiver);
                parameter.put("type",type);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e,Log);
            }
            AquaPaas.fixedThreadPool.execute(new MyRunnable(parameter,wHandler) {
                @Override
                public void run() {
                    XHResult xhResult = new XHResult(false);
                    Message message = new Message();
                    JSONObject _parameter = (JSONObject)obj;
                    if(!TextUtils.isEmpty(user_id) && getIsLogin()){
                        xhr.xhrResponse response = getXhrResponse("POST", "/authcode/"+ user_id +"/"+JSONUtils.getString(_parameter,"scene"), _parameter, null,null, true);
                        xhResult.setResponse(response);
                        if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
                            xhResult.setIsSuccess(true);
                            // toMessage fills the message first, then obj is replaced with the raw
                            // body, so the caller reads the response text from obj.
                            xhResult.toMessage(message);
                            message.obj = response.result;
                        }else{
                            xhResult.toMessage(message);
                        }
                    }
                    wHandler.sendMessage(message);
                }
            });
        }
    }
    /**
     * Queues login(true) on the pool and posts its XHResult, whether or not the sign-in succeeds.
     */
    public void login(Handler wHandler) {
        AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
            @Override
            public void run() {
                XHResult _xhResult = login(true);
                wHandler.sendMessage(_xhResult.toMessage());
            }
        });
    }
    /**
     * Fails at once without a user name or AquaPaas object; otherwise chooses Basic auth when a
     * password is set and the direct path otherwise, and reports success only if the reply leaves
     * the account signed in.
     */
    public synchronized XHResult login(boolean sync) {
        XHResult xhResult = new XHResult(false);
        if (mAquaPaas.isEmpty() || TextUtils.isEmpty(user_name)) {
            return xhResult;
        }
        // The system time is synchronized before the request, and so its timestamp, is built.
        mAquaPaas.synchronizationSysTime(sync);
        xhr.xhrParameter requestParameter;
        if(!TextUtils.isEmpty(password)){
            // Calls getRequestParameter directly rather than getXhrResponse, so signing in never
            // recurses into another login or refresh.
            requestParameter = getRequestParameter("GET", "/users/access_token/basic", null, null, null, false);

            Map<String, String> header = new HashMap<String, String>();
            header.put("field", "Authorization");
            // The credentials are Base64 without line breaks, so user alice with password pw sends
            // Basic YWxpY2U6cHc=; getBytes uses the platform default charset.
            header.put("value", "Basic " + Base64.encodeToString((user_name + ":" + password).getBytes(), Base64.NO_WRAP));
            requestParameter.requestHeaders.add(header);
            header = new HashMap<String, String>();
            header.put("field", "x-aqua-device");
            header.put("value", UrlDeal.encodeURIComponent(AquaPaas.getX_Aqua_Device(mAquaPaas.deviceModel).toString()));
            requestParameter.requestHeaders.add(header);
        }else{
            requestParameter = getRequestParameter("GET", "/users/access_token/direct/" + user_name, null, null, null, false);

            Map<String, String> header = new HashMap<String, String>();
            header.put("field", "x-aqua-device");
            header.put("value", UrlDeal.encodeURIComponent(AquaPaas.getX_Aqua_Device(mAquaPaas.deviceModel).toString()));
            requestParameter.requestHeaders.add(header);
        }
        // The old session is wiped and the request sent while holding the lock, so other threads
        // building requests wait here instead of signing with a stale or half-cleared token.
        synchronized (userIsLogin){
            userIsLogin.set(false);
            user_id = access_token = refresh_token = null;
            token_life = 0;
            // The stamp is taken before sending, so the token's life is counted from the request
            // rather than from the reply.
            getTokenTime = TimeUtil.aquaCurrentTimeMillis();
            xhr.xhrResponse response;
            if(sync){
                response = xhr.requestToServer(requestParameter);
            }else{
                XHRequest xhReq = new XHRequest(requestParameter);
                xhReq.start();
                response = xhReq.response;
            }
            xhResult.setResponse(response);
            if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
                try {
                    JSONObject responseJson = new JSONObject(response.result);
                    setByJSONObject(responseJson);
                    xhResult.setIsSuccess(userIsLogin.get());
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e,Log);
                }
            }
        }
        return xhResult;
    }

    public boolean getIsLogin() {
        return userIsLogin.get();
    }

    /**
     * Needs a user name and all current tokens, else it returns a failed result without calling
     * the server; the refresh_token is passed as a query parameter, which makes
     * getRequestParameter leave access_token out.
     */
    private synchronized XHResult refreshToken(boolean sync) {
        XHResult xhResult = new XHResult(false);
        if(user_name == null || user_name.length()<=0
                || user_id == null || user_id.length()<=0
                || access_token == null || access_token.length()<=0
                || refresh_token == null || refresh_token.length()<=0
                ){
            return xhResult;
        }
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("refresh_token",refresh_token);
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e,Log);
        }
        xhr.xhrParameter requestParameter = getRequestParameter("GET", "/users/access_token/refresh_token", parameter, null, null ,false);
        // A null request, which happens when the AquaPaas object is empty, skips the refresh and
        // leaves the flag as it was.
        if (requestParameter != null) {
            synchronized (userIsLogin){
                // Dropping the flag and the old access token while the lock is held means a failed
                // refresh leaves the account signed out.
                userIsLogin.set(false);
                access_token = null;
                getTokenTime = TimeUtil.aquaCurrentTimeMillis();
                xhr.xhrResponse response;
                if(sync){
                    response = xhr.requestToServer(requestParameter);
                }else{
                    XHRequest xhReq = new XHRequest(requestParameter);
                    xhReq.start();
                    response = xhReq.response;
                }
                xhResult.setResponse(response);
                if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
                    try {
                        JSONObject responseJson = new JSONObject(response.result);
                        setByJSONObject(responseJson);
                        xhResult.setIsSuccess(userIsLogin.get());
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e,Log);
                    }
                }
            }
        }
        // Any refresh that does not end signed in, through a network error, a bad body or missing
        // token fields, falls back to a full login with the stored credentials.
        if(!userIsLogin.get()){
            xhResult = login(sync);
        }
        return xhResult;
    }

    /**
     * Same as the full overload with no extra headers.
     */
    public xhr.xhrResponse getXhrResponse(String method, String path, JSONObject requestParameterData, JSONObject requestBlob, String stringData, boolean sync) {
        return getXhrResponse(method, path, requestParameterData, requestBlob, stringData, null, sync);
    }
    /**
     * Keeps looping until it has a response; a non-guest account is signed in or refreshed first,
     * and if that fails its XHResult is turned into the response and nothing is sent.
     */
    public xhr.xhrResponse getXhrResponse(String method, String path, JSONObject requestParameterData, JSONObject requestBlob, String stringData, ArrayList<Map<String, String>> requestHeaders, boolean sync) {
        xhr.xhrResponse response = null;
        boolean refrToken = false;
        while(response == null){
            XHResult _xhResult = new XHResult(true);
            if(user_type != EUserType.guest){
                if(!userIsLogin.get()){
                    _xhResult = login(sync);
                }else if(refrToken || (TimeUtil.aquaCurrentTimeMillis() - getTokenTime)/1000>=token_life){
                    _xhResult = refreshToken(sync);
                }
                if (!_xhResult.isSuccess()) {
                    response = _xhResult.toXHRResponse();
                }
            }
            if(response == null) {
                xhr.xhrParameter requestParameter;
                requestParameter = getRequestParameter(method, path, requestParameterData, requestBlob, stringData ,false);
                // Extra headers are appended after the built ones, and null entries are skipped.
                if(requestHeaders != null){
                    if(requestParameter.requestHeaders != null){
                        for(int i=0;i<requestHeaders.size();i++){
                            if(requestHeaders.get(i) != null){
                                requestParameter.requestHeaders.add(requestHeaders.get(i));
                            }
                        }
                    }else{
                        requestParameter.requestHeaders = requestHeaders;
                    }
                }
                if(sync){
                    response = xhr.requestToServer(requestParameter);
                }else{
                    XHRequest xhReq = new XHRequest(requestParameter);
                    xhReq.start();
                    response = xhReq.response;
                }
                // a 400 answer is retried once with a refreshed token
                if (response != null && response.code == 400 && !refrToken && user_type != EUserType.guest) {
                    refrToken = true;
                    response = null;
                }
            }
        }
        return response;
    }

    /**
     * Local only, with no server call; user_name, password and user_type are kept so a later login
     * or request can sign in again.
     */
    public void logout() {
        description = null;
        user_id = null;
        access_token = null;
        token_life = 0;
        refresh_token = null;
        nick_name = null;
        open_ids.clear();
        metadata = null;
        status = null;
        getTokenTime = 0;
        userIsLogin.set(false);
        configuration = null;
    }

    /**
     * Besides logging out, forgets the credentials and resets the type to general, so the next
     * getXhrResponse call attempts login, which fails at once for lack of a user name and sends
     * nothing.
     */
    public void clear() {
        logout();
        user_name = null;
        password = null;
        user_type = EUserType.general;
    }

    /**
     * Clears the open id list and the sign-in flag before the object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        open_ids.clear();
        userIsLogin.set(false);
        super.finalize();
    }
}
