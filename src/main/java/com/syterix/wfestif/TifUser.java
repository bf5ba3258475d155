/*
 * Holds one user's session against a wfes server and carries every REST call that session makes.
 * Login (teacherStudentLogin) fills token, jsessionId and organization data, then starts a
 * heartbeat timer. request() logs in on demand and sends through _request; after a failed first
 * send it logs in again, or inside a class it re-fetches the class's server and rejoins the
 * session, then tries once more. getXhrParameter builds each URL against the base or per-class
 * address. mJoinClass also serves as the lock that readers take before re-checking it.
 */
package com.syterix.wfestif;

import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibbase.timer.MyTimer;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于wfestif提供底层调用的user对象
 */
public class TifUser {
    /**
     * Shared by all instances and passed to ConfigureLog4J.printStackTrace wherever a JSON,
     * encoding or interrupt exception is caught and swallowed.
     */
    private static Logger Log = Logger.getLogger(TifUser.class);
    /**
     * 成员变量
     */
    public final WfesTif mWfesTif;//指向WfesTif对象;
    public String userId;//用户id
    public String userName;//用户name
    /**
     * isLogin needs both this and jsessionId to be non-empty; joinSession may replace it with a
     * new token.
     */
    public String token;//登陆时获取到的token
    /**
     * Appended to every URL except the login one as ";jsessionid=...", so later calls run in the
     * session that login opened.
     */
    public String jsessionId;//登陆获取的jsessionid
    public int userType;//用户类型
    /**
     * Only ever set to true by login; userLogout resets it to false.
     */
    public boolean isTeacher;//true表示是教师 否则为false
    /**
     * Account name and domain are sent at login and survive userLogout, so request() can log in
     * again; only clear() wipes them.
     */
    public String mIecsUserId;//用户登陆方username
    public String mIecsDomain;//用户登陆方domain
    public String topOrganizationCode;//顶级组织名
    public String subOrganizationCode;//用户加入的班级组织code
    public String userRegionCode;//用户的区域code
    /**
     * When true and targetwfesAddress is non-empty, getXhrParameter sends relative URLs to
     * targetwfesAddress instead of the WfesTif base address; getTargetwfes sets it, and logout,
     * leave, a failed join and an incomplete login reset it.
     */
    public boolean useTargetwfes;
    public String targetwfesAddress;
    /**
     * 心跳计时器
     */
    private MyTimer heartbeatTimer = null;
    /**
     * 加入课程后的对象
     * 为了防止忘记离开会议 开始上课时会对可能存在的course进行离开
     */
    protected JoinClass mJoinClass;

    /**
     * 构造函数
     */
    public TifUser(WfesTif wfesTif) {
        // Leaves every login and organization field null, so isLogin is false until setData and a
        // login fill them.
        mWfesTif = wfesTif;
    }

    public TifUser(WfesTif wfesTif, String userId, String domain, String topOrganizationCode, String subOrganizationCode, String userRegionCode) throws Exception {
        // Only the base address, account name and domain are required; the three organization
        // codes may be null.
        if (TextUtils.isEmpty(wfesTif.wfesAddress) ||
                TextUtils.isEmpty(userId) ||
                TextUtils.isEmpty(domain)) {
            throw new Exception("Some parameters are null.");
        }
        mWfesTif = wfesTif;
        mIecsUserId = userId;
        mIecsDomain = domain;
        this.topOrganizationCode = topOrganizationCode;
        this.userRegionCode = userRegionCode;
        this.subOrganizationCode = subOrganizationCode;
    }

    /**
     * 设置登陆方user信息以及组织信息
     * @return userId或domain为空则返回false 否则返回true
     */
    public boolean setData(String userId, String domain, String topOrganizationCode, String subOrganizationCode, String userRegionCode) {
        // Fields are only written when both account name and domain are non-empty, so a rejected
        // call leaves the previous values in place.
        boolean result = false;
        if (!TextUtils.isEmpty(userId) &&
                !TextUtils.isEmpty(domain)) {
            result = true;
            mIecsUserId = userId;
            mIecsDomain = domain;
            this.topOrganizationCode = topOrganizationCode;
            this.userRegionCode = userRegionCode;
            this.subOrganizationCode = subOrganizationCode;
        }
        return result;
    }

    /**
     * @return wfes地址为空 或者使用targetwfes但其地址为空则返回true 否则返回false
     */
    public boolean isEmpty() {
        // A true result makes getXhrParameter return null, so _request returns null without
        // sending anything.
        boolean result = (TextUtils.isEmpty(mWfesTif.wfesAddress));
        // Once a class server is in use its address must be present too; e.g. useTargetwfes true
        // with targetwfesAddress null counts as empty even when the base address is set.
        if (!result && useTargetwfes) {
            result = TextUtils.isEmpty(targetwfesAddress);
        }
        return result;
    }

    /**
     * @return true if login else false
     */
    public boolean isLogin() {
        // A successful login sets both; userLogout and a login reply missing required fields clear
        // both.
        return (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(jsessionId));
    }

    /**
     * 如果当前已经登陆 则直接调用joinSession 判断是否成功 不成功则登出
     * 如果没有登陆则调用登陆
     *
     * @return isLogin after userLogin
     */
    public boolean userLogin(boolean synchronization) {
        boolean result = true;
        // An existing session is checked with joinSession instead of a new login; if that fails,
        // the state is cleared and false is returned, so the caller must call again to get a fresh
        // login.
        if (isLogin()) {
            result = joinSession(synchronization);
            if (!result) {
                userLogout(synchronization);
            }
        }
        else {
            result = teacherStudentLogin(synchronization);
        }
        return result;
    }

    /**
     * 登出 并清空登陆user信息
     */
    public void userLogout(boolean synchronization) {
        // The logoff call is only sent while a session exists; local state below is cleared
        // whatever the reply.
        if (isLogin()) {
            request("GET", "/rest/dojo/liveevent/user/user/logoff/wfes", null, null, null, synchronization);
        }
        // Account name, domain and organization codes are kept, so a later request() can log in
        // again with the same account.
        userId = null;
        userName = null;
        userType = 0;
        isTeacher = false;
        token = null;
        jsessionId = null;
        useTargetwfes = false;
        targetwfesAddress = null;
        // mJoinClass is nulled while holding its own lock, so code that re-checks it inside a
        // synchronized (mJoinClass) block sees either the old class or none.
        JoinClass joinClass = mJoinClass;
        if (joinClass != null) {
            synchronized (joinClass) {
                mJoinClass = null;
            }
        }
        // Stops the heartbeat; because heartbeatTimer is null again, the next successful login
        // creates a new timer.
        MyTimer timer = heartbeatTimer;
        if (timer != null) {
            timer.cancel();
            heartbeatTimer = null;
        }
    }

    /**
     * 清空所有信息 包括登陆user信息 以及登陆user组织信息
     */
    public void clear(boolean synchronization) {
        // Logout runs first, while the session still exists, then the account and organization
        // fields go, so request() cannot log in again until setData is called.
        userLogout(synchronization);
        mIecsUserId = null;
        mIecsDomain = null;
        topOrganizationCode = null;
        subOrganizationCode = null;
        userRegionCode = null;
    }

    /**
     * 根据用户Id以及密码修改用户密码
     * @param userId 注册的邮箱或是手机号或是用户名
     * @param password 密码
     * @param newPassword 新密码
     * @return 不成功则返回错误信息 成功则返回null
     */
    public String modifyUserPassword(String userId, String password, String newPassword, boolean synchronization) {
        String result = null;
        // Any empty argument skips the call and returns null, the same value that means success.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(newPassword)) {
            // An email here is one @ with at least one character on each side and no whitespace,
            // slashes, colons, asterisks, question marks, quotes, angle brackets, pipes or further
            // @.
            Pattern emailPattern = Pattern.compile("^[^\\\\/:@*?'\"<>|\\s]+[@][^\\\\/:@*?'\"<>|\\s]+$");
            Pattern phoneNumberPattern = Pattern.compile("^\\d{11}$");
            Matcher emailMatcher = emailPattern.matcher(userId);
            Matcher phoneNumberMatcher = phoneNumberPattern.matcher(userId);
            JSONObject parameterData = new JSONObject();
            try {
                // Exactly 11 digits is tested before the email pattern, so the key is chosen in
                // the order cellPhoneNumber, email, accountName; e.g. "a@b" is sent as email and
                // "user1" as accountName.
                if (phoneNumberMatcher.matches()) {
                    parameterData.put("cellPhoneNumber", userId);
                }
                else {
                    if (emailMatcher.matches()) {
                        parameterData.put("email", userId);
                    }
                    else {
                        parameterData.put("accountName", userId);
                    }
                }

                parameterData.put("password", password);
                parameterData.put("newPassword", newPassword);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }

            // Sent as query parameters through request(), so a missing session triggers a login
            // first.
            xhr.xhrResponse response = request("GET", "/rest/dojo/liveevent/user/user/modifypassword/wfes", parameterData, null, null, synchronization);
            // On a non-2xx reply the result starts as the status code as text, e.g. "500", or as
            // "request failed" when no response came back.
            if (!(response != null && response.code >= 200 && response.code < 300)) {
                result = (response != null) ? ("" + response.code) : "request failed";
                if (response != null && !TextUtils.isEmpty(response.result)) {
                    try {
                        // Prefers the server's text at items[0].errorMessage; if the body is not
                        // in that shape, the result becomes code and body joined by a colon, e.g.
                        // "500:oops".
                        JSONObject jsonobject = new JSONObject(response.result);
                        JSONArray itemsArray = jsonobject.getJSONArray("items");
                        jsonobject = itemsArray.getJSONObject(0);
                        result = jsonobject.getString("errorMessage");
                    } catch (Exception e) {
                        result = "" + response.code + ":" + response.result;
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 执行一次wfesRequest
     * 如果request的未登陆状态则进行登陆
     * @return xhrResponse
     */
    public synchronized xhr.xhrResponse request(String method, String url, JSONObject parameter, JSONObject postData, String postStringData, boolean synchronization) {
        // Runs under this object's lock, so per user only one request, together with any login or
        // rejoin it triggers, is in progress at a time; joinClass and leaveClass take the same
        // lock.
        xhr.xhrResponse mXhrResponse = null;
        //判断是否已经登陆 如果没有登陆 则执行一次登陆
        boolean connected = isLogin();
        if (!connected) {
            // Not logged in: log in first; if that fails, the loop below never runs and null is
            // returned.
            connected = teacherStudentLogin(synchronization);
        } else if (!useTargetwfes && TextUtils.isEmpty(targetwfesAddress)) {
            // Logged in and inside a class but without a class server yet: look that server up and
            // join the session there before sending.
            if (mJoinClass != null) {
                synchronized (mJoinClass) {
                    // Checked again under the lock because userLogout may null mJoinClass between
                    // the outer check and taking the lock.
                    if (mJoinClass != null) {
                        connected = getTargetwfes(synchronization);
                        if (connected) {
                            connected = joinSession(synchronization);
                        }
                    }
                }
            }
        }

        // At most two sends. Example: the first send returns 401, requestCount is 1, so recovery
        // runs; if recovery succeeds, the second send's response is returned whatever its code; if
        // recovery fails, requestCount jumps to 2 and the 401 response is returned.
        int requestCount = 0;
        while (true) {
            // Stops after two sends, when not connected, or on the first 2xx response.
            if (requestCount >= 2 || connected == false
                    || (mXhrResponse != null && mXhrResponse.code >= 200 && mXhrResponse.code < 300)) {
                break;
            }
            requestCount++;

            mXhrResponse = _request(method, url, parameter, postData, postStringData, synchronization);
            //如果requestCount>=2说明已经是最后一次请求了,就算失败也根本没办法在判断后面要做些什么
            if (requestCount < 2 && (mXhrResponse == null || (!(mXhrResponse.code >= 200 && mXhrResponse.code < 300)))) {
                // Inside a class, recovery means finding the class's server and rejoining the
                // session there; outside one it is a fresh login.
                if (mJoinClass != null) {
                    Log.info("在会议中!!!");
                    synchronized (mJoinClass) {
                        if (mJoinClass != null) {
                            connected = getTargetwfes(synchronization);
                            if (connected) {
                                connected = joinSession(synchronization);
                            }
                        }
                    }
                } else {
                    connected = teacherStudentLogin(synchronization);
                }
                if (!connected) {
                    requestCount++;
                }
            }
        }
        return mXhrResponse;
    }


    /**
     * 根据 classroomID以及 courseHourID判断本wfesUser是否加入了此课程
     *
     * @param classroomID 课程id
     * @param courseHourID 课时id
     * @return wfesUser是否加入了此课程
     */
    protected boolean isJoinClass(String classroomID, String courseHourID) {
        boolean result = false;
        // Both ids must be non-empty and equal to the stored class's ids; a null or empty id never
        // matches.
        if (!TextUtils.isEmpty(classroomID) && !TextUtils.isEmpty(courseHourID)) {
            if (mJoinClass != null) {
                synchronized (mJoinClass) {
                    if (mJoinClass != null &&
                            !TextUtils.isEmpty(mJoinClass.classroomID) &&
                            !TextUtils.isEmpty(mJoinClass.courseHourID) &&
                            classroomID.equals(mJoinClass.classroomID) &&
                            courseHourID.equals(mJoinClass.courseHourID)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 加入class方法
     * 加入前会先离开当前已加入的课程
     *
     * @param joinClass joinClass对象
     * @return 加入对应课程是否成功
     */
    public synchronized boolean joinClass(JoinClass joinClass, boolean synchronization) {
        boolean result = false;
        // Joining the same classroom and course hour again sends nothing and returns false; any
        // other class is left first.
        if (joinClass != null && !isJoinClass(joinClass.classroomID, joinClass.courseHourID)) {
            leaveClass(synchronization);
            // leaveClass nulls any stored class before this check.
            if (mJoinClass == null) {
                result = false;
                // mJoinClass is set before the join request, so request() recovers from a failed
                // send by fetching the class's server and rejoining instead of by a plain login.
                mJoinClass = joinClass;
                synchronized (mJoinClass) {
                    if (mJoinClass != null) {
                        JSONObject parameterData = new JSONObject();
                        try {
                            parameterData.put("deviceType", "1");
                            parameterData.put("courseHourID", mJoinClass.courseHourID);
                        } catch (JSONException e) {
                            ConfigureLog4J.printStackTrace(e, Log);
                        }

                        // Because mJoinClass is already set, request() first resolves the class's
                        // server and joins the session there when none is active, so the join goes
                        // to that server.
                        xhr.xhrResponse response = request("GET", "/rest/dojo/liveevent/coursehour/join/wfes", parameterData, null, null, synchronization);
                        // Success needs status 200 and a non-empty body; a reply without usable
                        // items still counts as joined.
                        if ((response != null && response.code == 200
                                && (!TextUtils.isEmpty(response.result)))) {
                            result = true;
                            JSONObject tJSONObject = null;
                            try {
                                tJSONObject = new JSONObject(response.result);
                                if (tJSONObject.has("items")) {//items可能为空 假如已经有一个在会议中的情况下 又通过别的设备连接wfes 那么直接就返回成功即可
                                    JSONArray itemsArray = tJSONObject.getJSONArray("items");
                                    // Only a single item is applied to the stored class; any other
                                    // length leaves it as the caller passed it.
                                    if (itemsArray.length() == 1) {
                                        tJSONObject = itemsArray.getJSONObject(0);
                                        if (tJSONObject != null) {
                                            mJoinClass.setByJSONObject(tJSONObject);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                ConfigureLog4J.printStackTrace(e, Log);
                            }
                        } else {
                            // On failure the class and its server are dropped and a fresh login to
                            // the base address is made; that login's result is not used here.
                            mJoinClass = null;
                            useTargetwfes = false;
                            targetwfesAddress = null;
                            teacherStudentLogin(synchronization);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 离开课程
     *
     * @return 离开是否成功
     */
    public synchronized boolean leaveClass(boolean synchronization) {
        boolean result = false;
        // Without a joined class nothing is sent and false is returned.
        if (mJoinClass != null) {
            synchronized (mJoinClass) {
                if (mJoinClass != null) {
                    JSONObject parameterData = new JSONObject();
                    try {
                        parameterData.put("courseHourID", mJoinClass.courseHourID);
                        parameterData.put("deviceType", "1");
                        parameterData.put("passAuthentication", "1");
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }

                    // Sent while mJoinClass is still set, so request()'s recovery goes through the
                    // class's server.
                    xhr.xhrResponse response = request("GET", "/rest/dojo/liveevent/coursehour/leave/wfes", parameterData, null, null, synchronization);
                    // Local class state is dropped whatever the reply, so later relative URLs go
                    // to the base address again.
                    mJoinClass = null;
                    useTargetwfes = false;
                    targetwfesAddress = null;
                    if (response != null && response.code == 200) {
                        //假如离开会议成功 那么就重新joinSession
                        result = joinSession(synchronization);
                    } else {
                        //假如离开会议失败 那么只需要直接进行relogin即可
                        teacherStudentLogin(synchronization);
                    }
                }
            }
        }
        // True only when the leave returned 200 and the following joinSession reported status "1".
        return result;
    }

    /**
     * 获取课堂对应的wfes地址
     *
     * @param synchronization 是否同步
     */
    private boolean getTargetwfes(boolean synchronization) {
        boolean result = false;
        boolean connected = isLogin();
        // Needs a live session and a joined class; otherwise false is returned without a call.
        if (connected && mJoinClass != null) {
            JSONObject parameterData = new JSONObject();
            try {
                parameterData.put("classroomID", mJoinClass.classroomID);
                parameterData.put("forceSwitch", "0");
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }

            // Calls _request directly, not request(), because request() calls this method during
            // recovery; classroomID travels in the body of a GET, so getXhrParameter adds network
            // and deviceType to that body.
            xhr.xhrResponse response = _request("GET", "/rest/dojo/liveevent/class/gettargetwfes", null, parameterData, null, synchronization);
            if (response != null && response.code == 200 && !TextUtils.isEmpty(response.result)) {
                try {
                    JSONObject tJSONObject = new JSONObject(response.result);
                    if (tJSONObject.has("items")) {
                        JSONArray itemsArray = tJSONObject.getJSONArray("items");
                        if (itemsArray.length() == 1) {
                            tJSONObject = itemsArray.getJSONObject(0);
                            if (tJSONObject.has("wfesIP") && tJSONObject.has("wfesPort")) {
                                targetwfesAddress = "http://" + tJSONObject.getString("wfesIP") + ":" + tJSONObject.getString("wfesPort");
                                result = true;
                                useTargetwfes = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
        return result;
    }

    /**
     * 登陆方法
     *
     * @param synchronization 是否同步
     */
    private boolean teacherStudentLogin(boolean synchronization) {
        // Builds the login body from the account name and domain given to the constructor or
        // setData.
        JSONObject parameterData = new JSONObject();
        try {
            parameterData.put("@type", "loginModel");
            parameterData.put("@accountName", mIecsUserId);
            parameterData.put("@domain", mIecsDomain);
            //Base64编码 防止特殊字符 暂用accountName_domian
            try {
                String hashStr = mIecsUserId + "_" + mIecsDomain;
                // NO_WRAP keeps the encoded value on one line with no line breaks.
                parameterData.put("@hashValue", Base64.encodeToString(hashStr.getBytes("UTF-8"), Base64.NO_WRAP));
            } catch (UnsupportedEncodingException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }

        // Uses _request directly because request() calls this method when no session exists;
        // getXhrParameter leaves the jsessionid off this URL.
        xhr.xhrResponse response = _request("POST", "/rest/dojo/liveevent/user/user/teacherstudentlogin", null, parameterData, null, synchronization);
        boolean result = false;

        if (response != null && (response.code >= 200 && response.code < 300)) {
            if (!TextUtils.isEmpty(response.result)) {
                try {
                    JSONObject tJSONObject = new JSONObject(response.result);
                    if (tJSONObject.has("items")) {
                        JSONArray itemsArray = tJSONObject.getJSONArray("items");
                        // Only a reply with exactly one item is read; fields missing from it keep
                        // their earlier values.
                        if (itemsArray.length() == 1) {
                            tJSONObject = itemsArray.getJSONObject(0);
                            if (tJSONObject.has("@userID")) {
                                userId = tJSONObject.getString("@userID");
                            }
                            if (tJSONObject.has("@userName")) {
                                userName = tJSONObject.getString("@userName");
                            }
                            if (tJSONObject.has("@token")) {
                                token = tJSONObject.getString("@token");
                            }
                            if (tJSONObject.has("@jsessionId")) {
                                jsessionId = tJSONObject.getString("@jsessionId");
                            }

                            if (tJSONObject.has("UserInOrganizationList")) {
                                JSONObject organizationCodeObject = tJSONObject.getJSONObject("UserInOrganizationList");
                                if (organizationCodeObject.has("UserInOrganization")) {
                                    JSONArray organizationCodeArray = organizationCodeObject.getJSONArray("UserInOrganization");
                                    if (organizationCodeArray.length() > 0) {
                                        for (int i = 0; i < organizationCodeArray.length(); i++) {
                                            JSONObject organizationCodeData = organizationCodeArray.getJSONObject(i);
                                            if (organizationCodeData.has("@organizationCode") && organizationCodeData.has("@userType")) {
                                                String organizationCode = organizationCodeData.getString("@organizationCode");
                                                if (!TextUtils.isEmpty(organizationCode)) {
                                                    if (subOrganizationCode == null || subOrganizationCode.equals(organizationCode)) {
                                                        subOrganizationCode = organizationCode;
                                                        //@userType是二进制字符串
                                                        userType = Integer.parseInt(organizationCodeData.getString("@userType"), 2);
                                                        if ((userType & 2) == 2) {
                                                            isTeacher = true;
                                                        }
                                                        // Only the first matching organization is used.
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // All six must hold for the login to count; userType is not reset at the start
                    // of login, so a value from an earlier login that was never logged out can
                    // satisfy the last test.
                    if (!TextUtils.isEmpty(userId) &&
                            !TextUtils.isEmpty(userName) &&
                            !TextUtils.isEmpty(token) &&
                            !TextUtils.isEmpty(jsessionId) &&
                            !TextUtils.isEmpty(subOrganizationCode) &&
                            userType > 0) {
                        result = true;
                        // Created only when none exists and cancelled by userLogout; the task,
                        // scheduled with 300000 ms (5 × 60 × 1000) for both timing arguments,
                        // calls request() synchronously on the timer's thread, which logs in again
                        // if the session is gone.
                        if (heartbeatTimer == null) {
                            heartbeatTimer = new MyTimer("wfesTif_user_heartbeat_timer");
                            heartbeatTimer.schedule(new MyRunnable() {
                                @Override
                                public void run() {
                                    TifUser.this.request("GET", "/rest/general/liveevent/user/heartbeat", null, null, null, true);
                                }
                            }, 5 * 60 * 1000, 5 * 60 * 1000);
                        }
                    } else {
                        // An incomplete reply leaves no usable session: clearing token and
                        // jsessionId makes isLogin false, and the class server is dropped.
                        token = null;
                        jsessionId = null;
                        useTargetwfes = false;
                        targetwfesAddress = null;
                        result = false;
                    }
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }

        return result;
    }

    /**
     * join session
     *
     * @param synchronization 是否同步
     */
    private boolean joinSession(boolean synchronization) {
        boolean result = false;
        boolean connected = isLogin();
        // Requires an existing login; sends the current token with forceSwitch "0".
        if (connected) {
            JSONObject parameterData = new JSONObject();
            try {
                parameterData.put("token", token);
                parameterData.put("forceSwitch", "0");
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }

            xhr.xhrResponse response = _request("GET", "/rest/dojo/liveevent/user/user/joinsession/wfes", parameterData, null, null, synchronization);
            if (response != null && response.code == 200 && !TextUtils.isEmpty(response.result)) {
                try {
                    JSONObject tJSONObject = new JSONObject(response.result);
                    if (tJSONObject.has("items")) {
                        JSONArray itemsArray = tJSONObject.getJSONArray("items");
                        if (itemsArray.length() == 1) {
                            tJSONObject = itemsArray.getJSONObject(0);
                            if (tJSONObject.has("@token") && tJSONObject.has("@status")) {
                                // Only status "1" counts as joined and replaces the token; any
                                // other status returns false.
                                if (tJSONObject.getString("@status").compareTo("1") == 0) {
                                    token = tJSONObject.getString("@token");
                                    result = true;
                                }
                            }
                            // The jsessionId is refreshed whenever the item carries a non-null
                            // one, even if the status check failed.
                            if (tJSONObject.has("@jsessionId") && !tJSONObject.isNull("@jsessionId")) {
                                jsessionId = tJSONObject.getString("@jsessionId");
                            }
                        }
                    }
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
        return result;
    }

    /**
     * 发送指定方式到wfes
     * synchronization为true时直接在当前线程请求 否则在线程池中请求并等待结果
     */
    private xhr.xhrResponse _request(String method, String url, JSONObject parameter, JSONObject postData, String postStringData, boolean synchronization) {
        xhr.xhrParameter xhrPara = getXhrParameter(method, url, parameter, postData, postStringData);
        xhr.xhrResponse mXhrResponse = null;
        // A null parameter set means no server address is configured, and null is returned without
        // a send.
        if (xhrPara != null) {
            // With synchronization true the send runs on the calling thread.
            if (synchronization) {
                mXhrResponse = xhr.requestToServer(xhrPara);
            } else {
                // Otherwise the send runs on WfesTif.fixedThreadPool while this thread waits. The
                // Message serves as lock and result holder: the caller holds its monitor while
                // submitting, so the worker cannot notify before wait() releases it, and the
                // wake-up cannot be lost.
                Message tMessage = new Message();
                synchronized (tMessage) {
                    WfesTif.fixedThreadPool.execute(new MyRunnable(xhrPara) {
                        @Override
                        public void run() {
                            synchronized (tMessage) {
                                xhr.xhrParameter xhrPara = (xhr.xhrParameter) this.obj;
                                tMessage.obj = xhr.requestToServer(xhrPara);
                                tMessage.what = 1;
                                tMessage.notifyAll();
                            }
                        }
                    });
                    try {
                        // Waits at most both timeouts plus 2000 ms, e.g. 10000 and 10000 give
                        // 22000 ms; what stays 0 on timeout, so null is returned, and a later
                        // result stored in the Message is never read.
                        tMessage.wait(xhrPara.connectTimeout + xhrPara.readTimeout + 2000);
                        if (tMessage.what == 1) {
                            mXhrResponse = (xhr.xhrResponse) tMessage.obj;
                        }
                    } catch (InterruptedException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        }
        return mXhrResponse;
    }


    private xhr.xhrParameter getXhrParameter(String method, String url, JSONObject parameter, JSONObject postData, String postStringData) {
        xhr.xhrParameter result = null;
        // Returns null when isEmpty() is true; otherwise a synchronous request with URL, headers
        // and body.
        if (!isEmpty()) {
            result = new xhr.xhrParameter();
            result.method = method;
            if (url.startsWith("http"))//说明带了http头的直接使用
            {
                result.url = url;
            } else {
                // Each path segment is URL-encoded. Trace for "/rest/a/": split gives "", "rest",
                // "a" (the trailing empty piece is dropped), building "//rest/a"; the leading "//"
                // is cut to "/rest/a", and the lost trailing slash is restored as "/rest/a/".
                String[] strs = url.split("/");
                result.url = "";
                for (int i = 0; i < strs.length; i++) {
                    result.url += "/" + UrlDeal.encodeURIComponent(strs[i]);
                }
                if (result.url.startsWith("//")) {
                    result.url = result.url.substring(1);
                }
                if (url.endsWith("/") && !result.url.endsWith("/")) {
                    result.url += "/";
                }
                // The class's server takes precedence once getTargetwfes has set it; absolute URLs
                // skip this and are used as given.
                if (useTargetwfes && !TextUtils.isEmpty(targetwfesAddress)) {
                    result.url = targetwfesAddress + result.url;
                } else {
                    result.url = mWfesTif.wfesAddress + result.url;
                }
            }
            //wfes版本
            //teacherStudentLogin这条url不需要session  其他的需要session
            if (!(TextUtils.isEmpty(jsessionId)) && (!result.url.contains("teacherstudentlogin"))) {
                // The session id goes into the path before any query string, e.g.
                // "/x;jsessionid=S?network=2".
                result.url += ";jsessionid=" + jsessionId;
            }

            //parameter和postData都为空时 新建parameter用于添加network和deviceType
            if (postData == null && parameter == null) {
                parameter = new JSONObject();
            }
            // network maps "internet" to "2" and "intranet" to "1"; any other value adds nothing,
            // and deviceType is added as text from WfesTif.deviceType.
            if (parameter != null) {
                try {
                    if (!parameter.has("network") && parameter.isNull("network")) {
                        if (mWfesTif.network.equals("internet")) {
                            parameter.put("network", "2");
                        } else if (mWfesTif.network.equals("intranet")) {
                            parameter.put("network", "1");
                        }
                    }

                    if (!parameter.has("deviceType") && parameter.isNull("deviceType")) {
                        parameter.put("deviceType", "" + mWfesTif.deviceType);
                    }

                    // Every parameter becomes a query pair, the first after "?" and later ones
                    // after "&"; values are encoded, names are not.
                    JSONArray keys = parameter.names();
                    for (int i = 0; i < keys.length(); i++) {
                        if (i == 0) {
                            result.url += "?";
                        } else {
                            result.url += "&";
                        }
                        result.url += keys.getString(i) + "=" + UrlDeal.encodeURIComponent(parameter.getString(keys.getString(i)));
                    }
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }

            // When a parameter set exists, network and deviceType already went into the URL, so
            // the body only gets them when parameter is null.
            if (postData != null) {
                try {
                    if (parameter == null) { //网络仅在parameter为null 并且postData无network的情况下添加
                        if (!postData.has("network") && postData.isNull("network")) {
                            if (mWfesTif.network.equals("internet")) {
                                postData.put("network", "2");
                            } else if (mWfesTif.network.equals("intranet")) {
                                postData.put("network", "1");
                            }
                        }
                    }
                    //设备类型存在就不添加
                    if (parameter == null) { //deviceType仅在parameter为null 并且postData无deviceType的情况下添加
                        if (!postData.has("deviceType") && postData.isNull("deviceType")) {
                            postData.put("deviceType", "" + mWfesTif.deviceType);
                        }
                    }
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }


            result.requestHeaders = WfesTif.requestWFESHeaders();
            // A JSON postData wins as the body; postStringData is only used without it.
            if (postData != null) {
                result.putData = postData;
            } else if (!TextUtils.isEmpty(postStringData)) {
                result.putStringData = postStringData;
            }
            // Marked synchronous; _request itself provides the thread pool path when the caller
            // passes false.
            result.async = false;
        }
        return result;
    }
}
