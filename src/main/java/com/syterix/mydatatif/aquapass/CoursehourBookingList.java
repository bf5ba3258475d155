/*
 * Loads the upcoming bookable hours of one course, groups them by start day and attaches the
 * user's existing orders and tickets to them. update does all network work on the pool and
 * rebuilds both lists while holding the lock on coursehourBookings, which also guards
 * dateCoursehourBookings. getDateList and getList take the same lock, so they wait while an update
 * is rebuilding. Until an update succeeds the getters return null or empty lists.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.transaction.Order;
import com.syterix.mylibaquapaas.transaction.OrderList;
import com.syterix.mylibaquapaas.transaction.Ticket;
import com.syterix.mylibaquapaas.transaction.TicketList;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

public class CoursehourBookingList {
    private static Logger Log = Logger.getLogger(ProductList.class);

    /**
     * All upcoming bookings, sorted by start time after an update.
     */
    private final ArrayList<CoursehourBooking> coursehourBookings = new ArrayList<CoursehourBooking>();
    /**
     * Day groups in start order; each group's list holds the same objects as coursehourBookings.
     */
    private final ArrayList<DateCoursehourBooking> dateCoursehourBookings = new ArrayList<DateCoursehourBooking>();

    private User mUser = null;

    private String mCourseId = null;
    private OrderList mOrderList = null;
    private TicketList mTicketList = null;

    public CoursehourBookingList(User user, String courseId) {

        mUser = user;
        mCourseId = courseId;
        // Orders and tickets are queried for this course id under the course-hour booking asset
        // type, and orders only with paid or delivered status.
        mOrderList = new OrderList(mUser, CoursehourBooking.ASSET_TYPE_COURSEHOURBOOKING, mCourseId, "paid,delivered", null);
        mTicketList = new TicketList(mUser, CoursehourBooking.ASSET_TYPE_COURSEHOURBOOKING, mCourseId, null);
    }

    /**
     * Posts what 0 once the list is rebuilt and matched, and what 1 when the user is not logged
     * in, the response is not 200 or is empty, or the JSON fails to parse. When logged in, both
     * lists are cleared before the response is checked, so a failed update leaves them empty.
     */
    public void update(Handler handler) {

        AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;

                if (mUser != null && mUser.getIsLogin()) {

                    xhr.xhrResponse response = mUser.getXhrResponse("GET", "inventory/coursehourbooking/" + mCourseId + "/specification", null, null, null, true);
                    synchronized (coursehourBookings) {
                        coursehourBookings.clear();
                        dateCoursehourBookings.clear();
                        if (response != null && response.code == 200 && response.result != null && response.result.length() > 0) {
                            try {
                                JSONArray jChargeDates = new JSONArray(response.result);
                                if (jChargeDates.length() > 0) {
                                    for (int i = 0; i < jChargeDates.length(); i++) {
                                        CoursehourBooking coursehourbooking = new CoursehourBooking(mUser, jChargeDates.getJSONObject(i));
                                        // Drops entries whose times did not parse, which are left
                                        // at -1, and hours that have already started.
                                        if(coursehourbooking.startTime > 0 && coursehourbooking.endTime > 0 &&
                                                coursehourbooking.startTime > TimeUtil.aquaCurrentTimeMillis()) {
                                            coursehourBookings.add(coursehourbooking);
                                        }
                                    }
                                }
                                Collections.sort(coursehourBookings, new Comparator<CoursehourBooking>() {
                                    @Override
                                    public int compare(CoursehourBooking lhs, CoursehourBooking rhs) {
                                        // Compares start times in whole seconds, earliest first.
                                        return (int) (lhs.startTime / 1000 - rhs.startTime / 1000);
                                    }
                                });

                                // Group the sorted bookings by their start date (yyyy-MM-dd)
                                DateCoursehourBooking dateCoursehourBooking = null;
                                for(CoursehourBooking coursehourBooking : coursehourBookings){
                                    // Same-day bookings are adjacent after sorting, so comparing
                                    // each start string with the current group's date is enough to
                                    // group them.
                                    if(dateCoursehourBooking != null && coursehourBooking.courseHourStartTime.startsWith(dateCoursehourBooking.date)){
                                        dateCoursehourBooking.list.add(coursehourBooking);
                                    }else{
                                        dateCoursehourBooking = new DateCoursehourBooking();
                                        // The first ten characters are the yyyy-MM-dd part. Every
                                        // kept booking has a start string, because its start time
                                        // parsed.
                                        dateCoursehourBooking.date = coursehourBooking.courseHourStartTime.substring(0, 10);
                                        dateCoursehourBooking.list.add(coursehourBooking);
                                        dateCoursehourBookings.add(dateCoursehourBooking);
                                    }
                                }

                                // Only orders whose use time is from now on are fetched.
                                mOrderList.setUse_time_start(AquaPaas.LongTimeToAquaTime(TimeUtil.aquaCurrentTimeMillis()));
                                mOrderList.update();
                                ArrayList<Order> orders = mOrderList.getList(null);
                                if(orders.size() > 0){
                                    for(Order order : orders){
                                        // Each order attaches to the first booking with an exactly
                                        // equal specification, while ticket matching below ignores
                                        // case.
                                        if(!TextUtils.isEmpty(order.specification)){
                                            for(CoursehourBooking coursehourBooking : coursehourBookings){
                                                if(coursehourBooking.specification.contentEquals(order.specification)){
                                                    coursehourBooking.order = order;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    orders.clear();
                                }

                                // These fetches run inside the lock, so readers stay blocked until
                                // they finish.
                                mTicketList.update();
                                ArrayList<Ticket> tickets = mTicketList.getList(null);
                                if(tickets.size() > 0) {
                                    for (Ticket ticket : tickets) {
                                        if(!TextUtils.isEmpty(ticket.asset_specification)){
                                            for(CoursehourBooking coursehourBooking : coursehourBookings){
                                                if(coursehourBooking.specification.equalsIgnoreCase(ticket.asset_specification)){
                                                    coursehourBooking.ticket = ticket;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    tickets.clear();
                                }

                                // Also reached when the server returned no usable hours, so what 0
                                // can come with an empty date list.
                                message.what = 0;
                            } catch (JSONException e) {
                                ConfigureLog4J.printStackTrace(e, Log);
                            }
                        }
                    }
                }
                wHandler.sendMessage(message);
            }
        });
    }

    /**
     * Returns null rather than an empty array when there are no days.
     */
    public String[] getDateList() {
        synchronized (coursehourBookings) {
            String[] dateList = null;
            if(dateCoursehourBookings.size() > 0){
                dateList = new String[dateCoursehourBookings.size()];
                for(int i = 0; i < dateCoursehourBookings.size(); i++){
                    dateList[i] = dateCoursehourBookings.get(i).date;
                }
            }
            return dateList;
        }
    }

    /**
     * Refills the caller's list or a new one. An empty date returns every booking, and a date with
     * no group returns an empty list.
     */
    public ArrayList<CoursehourBooking> getList(ArrayList<CoursehourBooking> list, String date) {
        synchronized (coursehourBookings) {
            if (list == null) {
                list = new ArrayList<CoursehourBooking>();
            } else {
                list.clear();
            }

            if(!TextUtils.isEmpty(date)) {
                for (DateCoursehourBooking dateCoursehourBooking : dateCoursehourBookings) {
                    if (dateCoursehourBooking.date.contentEquals(date)) {
                        list.addAll(dateCoursehourBooking.list);
                        break;
                    }
                }
            }else{
                list.addAll(coursehourBookings);
            }
        }
        return list;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        coursehourBookings.clear();
        dateCoursehourBookings.clear();
    }

    /**
     * One day's bookings, keyed by a yyyy-MM-dd date string taken from their start time.
     */
    private static class DateCoursehourBooking{
        String date = null;
        final ArrayList<CoursehourBooking> list = new ArrayList<CoursehourBooking>();

        @Override
        protected void finalize() throws Throwable {
            list.clear();
            super.finalize();
        }
    }
}
