/*
 * Represents one bookable course hour. It is an inventory item whose specification string carries
 * its start and end time, and it drives the hour's purchase against the AquaPaas backend.
 * setByJSONObject parses the times and, when an asset id exists, builds the product and coupon
 * lists. The order and ticket fields are shared state: the blocking query methods and the pool
 * tasks for status, charge, free pay and coupon exchange write them, while getOrderStatus only
 * reads them. Asynchronous methods post their outcome as a Message to the supplied handler, and
 * those returning boolean report only whether a task was started.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.inventory.Inventory;
import com.syterix.mylibaquapaas.product.MyProduct;
import com.syterix.mylibaquapaas.product.MyProductList;
import com.syterix.mylibaquapaas.transaction.CheckTicket;
import com.syterix.mylibaquapaas.transaction.Coupon;
import com.syterix.mylibaquapaas.transaction.MyCouponList;
import com.syterix.mylibaquapaas.transaction.Offering;
import com.syterix.mylibaquapaas.transaction.Order;
import com.syterix.mylibaquapaas.transaction.Ticket;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursehourBooking extends Inventory {
    private static Logger Log = Logger.getLogger(CoursehourBooking.class);
    /**
     * Asset type string used for the order and ticket queries, the order constructors, the
     * offering check and the coupon list of this class.
     */
    public static final String ASSET_TYPE_COURSEHOURBOOKING = "coursehourbooking";

    /**
     * Start time rendered as yyyy-MM-dd HH:mm:ss in the device's default time zone; stays null
     * until a start part parses.
     */
    public String courseHourStartTime = null;
    /**
     * Start time in milliseconds parsed from the specification; stays -1 when the specification is
     * missing or malformed, or the start part fails to parse.
     */
    public long startTime = -1;
    /**
     * End counterparts of the two start fields, filled from the part after the separator in the
     * same way.
     */
    public String courseHourEndTime = null;
    public long endTime = -1;

    /**
     * Both lists stay null when the parsed JSON had no asset id; their getters then report what 1
     * or return null or an empty list.
     */
    public MyProductList productList = null;
    public MyCouponList couponList = null;

    /**
     * Last order found, created or attached for this booking; code in this package such as
     * CoursehourBookingList also assigns it directly.
     */
    protected Order order = null;
    protected Ticket ticket = null;

    /**
     * Created on the first offerings request and reused afterwards, so getOfferings() returns the
     * offerings of the latest check.
     */
    private CheckTicket checkTicket = null;

    public CoursehourBooking(User user,
                             JSONObject jObject) {
        super(user);
        setByJSONObject(jObject);
    }

    @Override
    protected void setByJSONObject(JSONObject jObject) {
        super.setByJSONObject(jObject);

        // The specification is expected as start--end; only a split into exactly two parts is
        // parsed, so extra separators leave both times at -1.
        if (!TextUtils.isEmpty(specification) && specification.contains("--")) {
            String[] t = specification.split("--");
            if (t.length == 2) {
                // The input pattern ends in Z, which parses a numeric time zone offset after the
                // seconds.
                SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                SimpleDateFormat show = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // Start and end are parsed independently, so a bad end part still keeps a valid
                // start, and failures are only logged.
                try {
                    startTime = time.parse(t[0]).getTime();
                    courseHourStartTime = show.format(new Date(startTime));
                } catch (ParseException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
                try {
                    endTime = time.parse(t[1]).getTime();
                    courseHourEndTime = show.format(new Date(endTime));
                } catch (ParseException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
        // The product and coupon lists are bound to the asset id present when this object is
        // built.
        if (!TextUtils.isEmpty(asset_id)) {
            productList = new MyProductList(mUser, asset_id);
            couponList = new MyCouponList(mUser, ASSET_TYPE_COURSEHOURBOOKING, asset_id);
        }

    }

    /**
     * Blocking query for this booking's paid or delivered order. It returns 0 without a request
     * when the user is absent or logged out, or when the asset id or specification is empty;
     * otherwise it returns the HTTP code. The order field is replaced only when exactly one order
     * comes back, so zero or several matches keep the previous order. It is synchronized on this
     * object, as is getTicketInThread.
     */
    synchronized public int getOrderInThread() {
        int status = 0;

        if (mUser != null && mUser.getIsLogin() &&
                !TextUtils.isEmpty(asset_id) && !TextUtils.isEmpty(specification)) {

            JSONObject jParams = new JSONObject();
            try {
                jParams.put("user_id", mUser.user_id);
                jParams.put("asset_type", ASSET_TYPE_COURSEHOURBOOKING);
                jParams.put("asset_id", asset_id);
                jParams.put("specification", specification);
                jParams.put("status_list", "paid,delivered");
            } catch (Exception e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }

            xhr.xhrResponse response = mUser.getXhrResponse("GET",
                    "/order",
                    jParams,
                    null,
                    null,
                    true);

            status = response.code;

            if (response.code == 200 && !TextUtils.isEmpty(response.result)) {
                try {
                    JSONArray jOrders = new JSONArray(response.result);
                    if (jOrders.length() == 1) {
                        JSONObject jObject = jOrders.getJSONObject(0);
                        if (jObject != null) {
                            order = new Order(mUser, jObject);
                        }
                    }
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }

            }
        }

        return status;
    }

    /**
     * Same pattern as getOrderInThread, but for tickets, sending the specification as
     * asset_specification. The ticket field is replaced only on exactly one match, and 0 is
     * returned when no request was made.
     */
    synchronized public int getTicketInThread() {
        int status = 0;

        if (mUser != null && mUser.getIsLogin() &&
                !TextUtils.isEmpty(asset_id) && !TextUtils.isEmpty(specification)) {

            JSONObject jParams = new JSONObject();
            try {
                jParams.put("user_id", mUser.user_id);
                jParams.put("asset_type", ASSET_TYPE_COURSEHOURBOOKING);
                jParams.put("asset_id", asset_id);
                jParams.put("asset_specification", specification);
            } catch (Exception e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }

            xhr.xhrResponse response = mUser.getXhrResponse("GET",
                    "/ticket/tickets/general",
                    jParams,
                    null,
                    null,
                    true);

            status = response.code;

            if (response.code == 200 && !TextUtils.isEmpty(response.result)) {
                try {
                    JSONArray jTickets = new JSONArray(response.result);
                    if (jTickets.length() == 1) {
                        JSONObject jObject = jTickets.getJSONObject(0);
                        if (jObject != null) {
                            ticket = new Ticket(mUser, jObject);
                        }
                    }
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }

            }
        }

        return status;
    }

    /**
     * Runs the order query on the pool and posts what 1 for paid, 2 for delivered and 3 for
     * canceled. It posts 0 when there is no order or the order has another status. When no order
     * is cached, a ticket lookup follows, and a ticket found there also yields 2.
     */
    public void getOrderStatusOnline(Handler handler) {
        AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;

                getOrderInThread();
                if (order != null) {
                    if (order.status.contentEquals("paid")) {
                        message.what = 1;
                    } else if (order.status.contentEquals("delivered")) {
                        message.what = 2;
                    } else if (order.status.contentEquals("canceled")) {
                        message.what = 3;
                    }
                } else {
                    // Cleared first so that only a ticket returned by this lookup counts; a failed
                    // or ambiguous lookup leaves it null.
                    ticket = null;
                    getTicketInThread();
                    if (ticket != null) {
                        message.what = 2;
                    }
                }

                wHandler.sendMessage(message);
            }
        });
    }


    /**
     * Uses the same codes as getOrderStatusOnline but reads only the cached order and ticket. A
     * present order wins over a ticket, so an order with any other status gives 0 even when a
     * ticket exists.
     */
    public int getOrderStatus() {
        if (order != null) {
            if (order.status.contentEquals("paid")) {
                return 1;
            } else if (order.status.contentEquals("delivered")) {
                return 2;
            } else if (order.status.contentEquals("canceled")) {
                return 3;
            }
        } else {
            if (ticket != null) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Posts what 1 when nothing could be checked; otherwise what comes from the check result. On
     * what 0 the offerings array travels in obj. With no asset id the failure goes straight to the
     * given handler without using the pool.
     */
    public void getOfferings(Handler handler) {
        if (!TextUtils.isEmpty(asset_id)) {
            AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;

                    if (mUser != null && !TextUtils.isEmpty(asset_id)) {
                        if (checkTicket == null) {
                            checkTicket = new CheckTicket(mUser, ASSET_TYPE_COURSEHOURBOOKING, asset_id, specification, true);
                        }
                        checkTicket.check(null, true).toMessage(message);
                        if(message.what == 0 && null != checkTicket.offerings){
                            message.obj = checkTicket.offerings;
                        }
                    }

                    wHandler.sendMessage(message);
                }
            });
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Offerings from the most recent check, or null if no check has run yet.
     */
    public Offering[] getOfferings() {
        Offering[] offerings = null;
        if (checkTicket != null) {
            offerings = checkTicket.offerings;
        }
        return offerings;
    }

    /**
     * Delegates to the product list's update, or reports what 1 at once when no asset id produced
     * a list.
     */
    public void getProductList(Handler handler) {
        if (productList != null) {
            productList.update(handler);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Returns null, not an empty list, when no product list exists.
     */
    public ArrayList<MyProduct> getProductList() {
        ArrayList<MyProduct> list = null;
        if (productList != null) {
            list = productList.getList();
        }
        return list;
    }

    public void getMyCouponList(Handler handler) {
        if (couponList != null) {
            couponList.update(handler);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Clears and fills the caller's list, or a new one when null is passed; the list stays empty
     * when there is no coupon list.
     */
    public ArrayList<Coupon> getMyCouponList(ArrayList<Coupon> list) {
        if (list == null) {
            list = new ArrayList<Coupon>();
        } else {
            list.clear();
        }
        if (couponList != null) {
            couponList.getList(list);
        }
        return list;
    }

    /**
     * Returns false without starting work when the offering, its id, the pay method or the asset
     * id is missing. The task then moves the order through create, confirm and charge. Each step
     * runs only when the order's status is the one that step expects, and the last step's result
     * is posted.
     */
    public boolean charge(String payMethod, Offering offering, String couponId, JSONObject payParams, Handler handler) {
        boolean isSuccess = false;

        if (offering != null && offering.offering_id != null) {
            if (payMethod != null && !TextUtils.isEmpty(asset_id)) {
                isSuccess = true;
                JSONObject jObject = new JSONObject();

                try {
                    jObject.put("pay_method", payMethod);
                    // The Offering object itself is put into the JSON only to carry it to the
                    // task, which reads it back with opt and a cast.
                    jObject.put("offering", offering);
                    jObject.put("params", payParams);
                    jObject.putOpt("coupon_id", couponId);
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }

                AquaPaas.fixedThreadPool.execute(new MyRunnable(jObject, handler) {
                    @Override
                    public void run() {
                        XHResult xhResult = new XHResult();
                        Message message = xhResult.toMessage();

                        // If the user or asset id is missing when the task runs, the message from
                        // a default XHResult is posted unchanged.
                        if (mUser != null && !TextUtils.isEmpty(asset_id)) {
                            JSONObject jObject = (JSONObject) obj;

                            String payMethod = JSONUtils.getString(jObject, "pay_method");
                            Offering offering = (Offering)jObject.opt("offering");
                            JSONObject payParams = jObject.optJSONObject("params");
                            String couponId = JSONUtils.getString(jObject, "coupon_id");

                            // A cached order is reused, so a retry after a failed charge skips
                            // creation. A failed create clears the order, and the posted message
                            // carries that failure.
                            if (order == null) {
                                order = new Order(mUser, ASSET_TYPE_COURSEHOURBOOKING, asset_id,
                                        offering.offering_id, specification, AquaPaas.LongTimeToAquaTime(endTime), couponId);
                                xhResult = order.create(true);
                                if (!xhResult.isSuccess()) {
                                    order = null;
                                    message = xhResult.toMessage();
                                }
                            }

                            if (order != null && order.status.contentEquals("created")) {
                                xhResult = order.confirm(true);
                                // Marked as failure so that, if confirming does not leave the
                                // status confirmed, the posted message reports failure instead of
                                // the confirm call's own outcome.
                                xhResult.setIsSuccess(false);
                                message = xhResult.toMessage();
                            }

                            if (order != null && order.status.contentEquals("confirmed")) {
                                xhResult.setIsSuccess(true);
                                Order.ChargeResult chargeResult = order.charge(payMethod, payParams, true);
                                xhResult = chargeResult.xhResult;
                                message = xhResult.toMessage();
                                if (xhResult.isSuccess()) {
                                    // On success the whole ChargeResult is passed to the handler
                                    // in obj.
                                    message.obj = chargeResult;
                                }
                            }
                        }
                        wHandler.sendMessage(message);
                    }
                });
            }
        }

        return isSuccess;
    }

    /**
     * Returns false and does nothing without a cached order. Otherwise it re-fetches the order and
     * reports success only when the fetch succeeded and the status is paid or delivered.
     */
    public boolean checkOrderHasBeenPaid(Handler handler) {
        boolean isSuccess = false;
        if (order != null) {
            isSuccess = true;
            AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
                @Override
                public void run() {
                    XHResult xhResult = new XHResult();
                    if (order != null) {
                        xhResult = order.get(true);
                        if (xhResult.isSuccess()) {
                            xhResult.setIsSuccess(false);
                            if (order.status.contentEquals("paid") ||
                                    order.status.contentEquals("delivered")) {
                                xhResult.setIsSuccess(true);
                            }
                        }
                    }
                    wHandler.sendMessage(xhResult.toMessage());
                }
            });
        }
        return isSuccess;
    }

    /**
     * Accepted only when no order is cached and the first purchase option costs 0. The task
     * creates and confirms an order without charging. what starts at 1 and is overwritten by each
     * step's result, and confirm runs only after create reports 0.
     */
    public boolean freePay(Offering offering, String couponId, Handler handler) {
        boolean isSuccess = false;

        if (order == null && offering != null && offering.offering_id != null &&
                offering.purchase_options != null &&
                offering.purchase_options[0] != null &&
                offering.purchase_options[0].exe_price == 0) {
            isSuccess = true;
            JSONObject jObject = new JSONObject();

            try {
                jObject.put("offering", offering);
                jObject.putOpt("coupon_id", couponId);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }

            AquaPaas.fixedThreadPool.execute(new MyRunnable(jObject, handler) {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;

                    if (mUser != null && !TextUtils.isEmpty(asset_id)) {
                        JSONObject jObject = (JSONObject) obj;

                        Offering offering = (Offering)jObject.opt("offering");
                        String couponId = JSONUtils.getString(jObject, "coupon_id");

                        order = new Order(mUser, ASSET_TYPE_COURSEHOURBOOKING, asset_id,
                                offering.offering_id, specification, AquaPaas.LongTimeToAquaTime(endTime), couponId);
                        order.create(true).toMessage(message);
                        if (message.what == 0) {
                            order.confirm(true).toMessage(message);
                        }
                    }
                    wHandler.sendMessage(message);
                }
            });
        }

        return isSuccess;
    }

    /**
     * Looks up the coupon code on the pool and, when the lookup reports 0, passes the Coupon
     * object in obj.
     */
    public boolean getCoupon(String couponCode, Handler handler) {
        boolean isSuccess = false;

        if (couponCode != null && couponCode.length() > 0) {
            isSuccess = true;
            AquaPaas.fixedThreadPool.execute(new MyRunnable(couponCode, handler) {
                @Override
                public void run() {
                    // A new Message has what 0, so with no user the handler receives what 0 with
                    // no coupon in obj.
                    Message message = new Message();

                    if (mUser != null) {
                        String couponCode = (String) obj;
                        Coupon coupon = new Coupon(mUser, couponCode);
                        coupon.get(true).toMessage(message);
                        if (message.what == 0) {
                            message.obj = coupon;
                        }
                    }
                    wHandler.sendMessage(message);
                }
            });
        }
        return isSuccess;
    }

    public boolean exchangeCoupon(Coupon coupon, Handler handler){
        boolean isSuccess = false;
        // Only unused, active, enabled coupons of type free whose asset id equals this booking's
        // asset id are exchanged.
        if (coupon != null && coupon.active && coupon.enable &&
                coupon.status.equals("unused") &&
                coupon.type.equals("free") &&
                !TextUtils.isEmpty(asset_id) && coupon.asset_id.equals(asset_id)) {
            isSuccess = true;
            AquaPaas.fixedThreadPool.execute(new MyRunnable(coupon, handler) {
                @Override
                public void run() {
                    Coupon coupon = (Coupon) obj;
                    XHResult xhresult = coupon.exchange(true);
                    Message message = xhresult.toMessage();
                    // After a successful exchange the blocking order query runs before the message
                    // is posted, refreshing the cached order that getOrderStatus reads.
                    if(message.what == 0){
                        getOrderInThread();
                    }
                    wHandler.sendMessage(message);
                }
            });
        }

        return isSuccess;
    }
}
