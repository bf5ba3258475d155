/*
 * Models one coupon for a user and calls the coupon endpoints to fetch its details, assign it to
 * the user and exchange it for a ticket. setByJSONObject fills the fields from a server object,
 * copying only keys that are present and non-null, so earlier values survive a partial reply. Each
 * blocking call sends a user_id parameter through the User and, on failure, sets a Chinese detail
 * message chosen by the HTTP code. Each Handler variant runs its blocking call on
 * AquaPaas.fixedThreadPool and posts the XHResult as a Message. Instance get and exchange
 * synchronize on the coupon; the static assign synchronizes on the class.
 */
package com.syterix.mylibaquapaas.transaction;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONException;
import org.json.JSONObject;

public class Coupon {

    private static Logger Log = Logger.getLogger(Coupon.class);
    public static final String TYPE_MINUS = "minus";
    public static final String TYPE_DISCOUNT = "discount";
    public static final String TYPE_FREE = "free";
    public static final String ATTR_COUPON_ID = "coupon_id";
    public static final String ATTR_ACTIVE = "active";
    public static final String ATTR_ENABLE = "enable";
    public static final String ATTR_STATUS = "status";
    public static final String ATTR_CREATOR_USER_ID = "creator_user_id";
    public static final String ATTR_ASSET_ID = "asset_id";
    public static final String ATTR_ASSET_TYPE = "asset_type";
    public static final String ATTR_ASSET_NAME = "asset_name";
    public static final String ATTR_THIRD_PARTY = "third_party";
    public static final String ATTR_BATCH_NO = "batch_no";
    public static final String ATTR_TYPE = "type";
    public static final String ATTR_DISCOUNT = "discount";
    public static final String ATTR_MINUS_PRICE = "minus_price";
    public static final String ATTR_CREATE_TIME = "create_time";
    public static final String ATTR_EXPIRE_TIME = "expire_time";
    public static final String ATTR_EXCHANGE_TIME = "exchange_time";
    public static final String ATTR_TICKET = "ticket";

    /**
     * Every instance request goes through this user, and it is passed on to any Ticket built from
     * a reply.
     */
    private User mUser = null;
    public String coupon_id = null; // 优惠券id
    public boolean active = false; // 优惠券是否在有效期内
    public boolean enable = false; // 优惠券是否可用
    public String status = null; // 状态
    public String creator_user_id = null; // 创建该优惠券的用户id
    public String asset_id = null; // 优惠台单id
    public String asset_type = null; // 优惠台单类型
    public String asset_name = null; // 优惠台单名称
    public String third_party = null; // 优惠台单3rd Party
    public String batch_no = null; // 优惠台单批次编号
    public String type = null; // 优惠券类型(discount |
    // minus | free)
    public double discount = -1; // 优惠券折扣
    public float minus_price = -1; // 优惠券抵消价
    public String create_time = null; // 优惠券创建时间
    public String expire_time = null; // 优惠券过期时间
    public String exchange_time = null;
    /**
     * Set from a reply's nested ticket object or by a successful exchange; exchange does nothing
     * while this is non-null.
     */
    public Ticket ticket = null;

    public Coupon(User user) {
        mUser = user;
    }

    public Coupon(User user, JSONObject paramJsonObject) {
        mUser = user;
        setByJSONObject(paramJsonObject);
    }

    /**
     * Sets only the id, which is enough for get and exchange to build their request paths.
     */
    public Coupon(User user, String _coupon_id) {
        this(user);
        coupon_id = _coupon_id;
    }

    /**
     * Returns true once every present key has been read, and false for null input or when a
     * JSONException is thrown, for example on a wrong-typed value. Fields read before the failing
     * key keep their new values.
     */
    public boolean setByJSONObject(JSONObject paramJsonObject) {
        if (paramJsonObject != null) {
            try {
                if (paramJsonObject.has(ATTR_COUPON_ID)
                        && !paramJsonObject.isNull(ATTR_COUPON_ID)) {
                    coupon_id = paramJsonObject.getString(ATTR_COUPON_ID);
                }
                if (paramJsonObject.has(ATTR_ACTIVE)
                        && !paramJsonObject.isNull(ATTR_ACTIVE)) {
                    active = paramJsonObject.getBoolean(ATTR_ACTIVE);
                }
                if (paramJsonObject.has(ATTR_ENABLE)
                        && !paramJsonObject.isNull(ATTR_ENABLE)) {
                    enable = paramJsonObject.getBoolean(ATTR_ENABLE);
                }
                if (paramJsonObject.has(ATTR_STATUS)
                        && !paramJsonObject.isNull(ATTR_STATUS)) {
                    status = paramJsonObject.getString(ATTR_STATUS);
                }
                if (paramJsonObject.has(ATTR_CREATOR_USER_ID)
                        && !paramJsonObject.isNull(ATTR_CREATOR_USER_ID)) {
                    creator_user_id = paramJsonObject
                            .getString(ATTR_CREATOR_USER_ID);
                }
                if (paramJsonObject.has(ATTR_ASSET_ID)
                        && !paramJsonObject.isNull(ATTR_ASSET_ID)) {
                    asset_id = paramJsonObject.getString(ATTR_ASSET_ID);
                }
                if (paramJsonObject.has(ATTR_ASSET_TYPE)
                        && !paramJsonObject.isNull(ATTR_ASSET_TYPE)) {
                    asset_type = paramJsonObject.getString(ATTR_ASSET_TYPE);
                }
                if (paramJsonObject.has(ATTR_ASSET_NAME)
                        && !paramJsonObject.isNull(ATTR_ASSET_NAME)) {
                    asset_name = paramJsonObject.getString(ATTR_ASSET_NAME);
                }
                if (paramJsonObject.has(ATTR_THIRD_PARTY)
                        && !paramJsonObject.isNull(ATTR_THIRD_PARTY)) {
                    third_party = paramJsonObject.getString(ATTR_THIRD_PARTY);
                }
                if (paramJsonObject.has(ATTR_BATCH_NO)
                        && !paramJsonObject.isNull(ATTR_BATCH_NO)) {
                    batch_no = paramJsonObject.getString(ATTR_BATCH_NO);
                }
                if (paramJsonObject.has(ATTR_TYPE)
                        && !paramJsonObject.isNull(ATTR_TYPE)) {
                    type = paramJsonObject.getString(ATTR_TYPE);
                }
                // discount and minus_price test the JSONUtils.getString result for emptiness
                // instead of using isNull, so an empty string is skipped the same way a missing
                // value is.
                if (paramJsonObject.has(ATTR_DISCOUNT)
                        && !TextUtils.isEmpty(JSONUtils.getString(paramJsonObject, ATTR_DISCOUNT))) {
                    discount = paramJsonObject.getDouble(ATTR_DISCOUNT);
                }
                if (paramJsonObject.has(ATTR_MINUS_PRICE)
                        && !TextUtils.isEmpty(JSONUtils.getString(paramJsonObject, ATTR_MINUS_PRICE))) {
                    // Parsed from the string form, so "12.5" becomes 12.5f.
                    minus_price = Float.parseFloat(paramJsonObject.getString(ATTR_MINUS_PRICE));
                }
                if (paramJsonObject.has(ATTR_CREATE_TIME)
                        && !paramJsonObject.isNull(ATTR_CREATE_TIME)) {
                    create_time = paramJsonObject.getString(ATTR_CREATE_TIME);
                }
                if (paramJsonObject.has(ATTR_EXPIRE_TIME)
                        && !paramJsonObject.isNull(ATTR_EXPIRE_TIME)) {
                    expire_time = paramJsonObject.getString(ATTR_EXPIRE_TIME);
                }
                if (paramJsonObject.has(ATTR_EXCHANGE_TIME)
                        && !paramJsonObject.isNull(ATTR_EXCHANGE_TIME)) {
                    exchange_time = paramJsonObject.getString(ATTR_EXCHANGE_TIME);
                }
                if (paramJsonObject.has(ATTR_TICKET)
                        && !paramJsonObject.isNull(ATTR_TICKET)) {
                    // Builds a fresh Ticket from the nested object each time, replacing any
                    // earlier one.
                    ticket = new Ticket(mUser, paramJsonObject.getJSONObject(ATTR_TICKET));
                }
                return true;
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return false;
    }

    /**
     * Sends no request unless the user is logged in and coupon_id is non-empty. Success also needs
     * a non-empty body that setByJSONObject reads completely.
     */
    public synchronized XHResult get(boolean forceRefresh) {
        XHResult xhResult = new XHResult(false);
        if (mUser != null && mUser.getIsLogin() && coupon_id != null
                && coupon_id.length() > 0) {
            JSONObject paramJson = new JSONObject();
            try {
                // putOpt leaves the key out when user_id is null.
                paramJson.putOpt("user_id", mUser.user_id);

            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
            xhr.xhrResponse response = mUser.getXhrResponse("GET", "/coupon/"
                    + coupon_id, paramJson, null, null, forceRefresh);
            xhResult.setResponse(response);
            if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
                try {
                    xhResult.setIsSuccess(setByJSONObject(new JSONObject(
                            response.result)));
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
            // For example, a 403 whose error code equals "coupon" (ignoring case) gets the
            // too-many-errors message, and any code of 500 or above gets the server-error message.
            // Other codes get no detail message here. This mapping runs only when a request was
            // sent.
            if (!xhResult.isSuccess()) {
                if (xhResult.getCode() == 403
                        && xhResult.getErrorCode().equalsIgnoreCase("coupon")) {
                    xhResult.setDetailMessage("超过最大错误次数");
                } else if (xhResult.getCode() >= 500) {
                    xhResult.setDetailMessage("当服务端发生错误时返回");
                }
            }
        }
        return xhResult;
    }

    /**
     * Returns true only when the work was queued; the worker always uses forceRefresh true.
     */
    public boolean get(final Handler handler) {
        if (mUser != null && mUser.getIsLogin() && coupon_id != null
                && coupon_id.length() > 0) {
            AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
                @Override
                public void run() {
                    wHandler.sendMessage(Coupon.this.get(true).toMessage());
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Calls getIsLogin directly on user, so user must not be null. No reply body is parsed here,
     * so the outcome rests on the XHResult state after setResponse.
     */
    public static synchronized XHResult assign(User user, String coupon_id,
                                               boolean forceRefresh) {
        XHResult xhResult = new XHResult();
        if (user.getIsLogin() && !TextUtils.isEmpty(coupon_id)) {
            JSONObject paramJson = new JSONObject();
            try {
                paramJson.putOpt("user_id", user.user_id);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
            xhr.xhrResponse response = user.getXhrResponse("POST", "/coupon/"+ coupon_id +"/assign", paramJson, null, null, forceRefresh);
            xhResult.setResponse(response);
        }
        // Unlike get, this mapping also runs when no request was sent. A 403 gets the
        // too-many-errors message whatever its error code, and a 404 gets the not-found message
        // only when its error code is "Coupon.coupon_not_found".
        if (!xhResult.isSuccess()) {
            if (xhResult.getCode() == 403) {
                xhResult.setDetailMessage("超过最大错误次数");
            } else if (xhResult.getCode() == 404 && xhResult.getErrorCode().equalsIgnoreCase("Coupon.coupon_not_found")) {
                xhResult.setDetailMessage("找不到优惠券");
            } else if (xhResult.getCode() >= 500) {
                xhResult.setDetailMessage("当服务端发生错误时返回");
            }
        }
        return xhResult;
    }

    /**
     * Packs the user and coupon_id into a JSONObject for the worker runnable, which reads them
     * back and calls the blocking assign with forceRefresh true. Returns true only when the work
     * was queued.
     */
    public static boolean assign(final User user, final String coupon_id, final Handler handler) {
        boolean bool = false;
        if (user.getIsLogin() && !TextUtils.isEmpty(coupon_id)) {
            final JSONObject paramJson = new JSONObject();
            try {
                // The User object itself is stored under "user" and read back with opt in the
                // worker.
                paramJson.put("user", user);
                paramJson.put("coupon_id", coupon_id);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
            AquaPaas.fixedThreadPool.execute(new MyRunnable(paramJson, handler) {
                @Override
                public void run() {
                    JSONObject json = (JSONObject) obj;
                    wHandler.sendMessage(Coupon.assign((User) json.opt("user"), JSONUtils.getString(json, "coupon_id"), true).toMessage());
                }
            });
            bool = true;
        }
        return bool;
    }

    /**
     * Sends the request only while ticket is null, so a coupon that already holds a ticket, from
     * an earlier exchange or from a loaded reply, is not exchanged again.
     */
    public synchronized XHResult exchange(boolean forceRefresh) {
        XHResult xhResult = new XHResult(false);
        if (mUser != null && mUser.getIsLogin() && coupon_id != null
                && coupon_id.length() > 0 && ticket == null) {
            JSONObject paramJson = new JSONObject();
            try {
                paramJson.putOpt("user_id", mUser.user_id);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
            xhr.xhrResponse response = mUser.getXhrResponse("POST", "/coupon/"
                    + coupon_id + "/exchange", paramJson, null, null, forceRefresh);
            xhResult.setResponse(response);
            if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
                try {
                    JSONObject jsonObject = new JSONObject(response.result);
                    // The whole reply object is handed to Ticket; success is set only after the
                    // body has parsed as JSON.
                    ticket = new Ticket(mUser, jsonObject);
                    xhResult.setIsSuccess(true);
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
        // The same code mapping as assign, and it also runs when the preconditions blocked the
        // request.
        if (!xhResult.isSuccess()) {
            if (xhResult.getCode() == 403) {
                xhResult.setDetailMessage("超过最大错误次数");
            } else if (xhResult.getCode() == 404 && xhResult.getErrorCode().equalsIgnoreCase("Coupon.coupon_not_found")) {
                xhResult.setDetailMessage("找不到优惠券");
            } else if (xhResult.getCode() >= 500) {
                xhResult.setDetailMessage("当服务端发生错误时返回");
            }
        }
        return xhResult;
    }

    public boolean exchange(final Handler handler) {
        if (mUser != null && mUser.getIsLogin() && coupon_id != null
                && coupon_id.length() > 0) {
            // The ticket is checked here before queueing and again inside the synchronized
            // exchange on the worker thread.
            if (ticket == null) {
                AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
                    @Override
                    public void run() {
                        wHandler.sendMessage(Coupon.this.exchange(true).toMessage());
                    }
                });
                return true;
            }
        }
        return false;
    }

}
