/*
 * Wraps one course-hour booking, built either from an Order or from a Ticket. Each constructor
 * copies that source's fields into public fields and parses the specification's "start--end" pair
 * into epoch millis and display strings. MyCoursehourBookingList creates these objects and then
 * enriches them through the protected setters, which fill coursehourId, courseName and
 * deactivatetime. getCoursehour and cancelBooking work on thread pools and report through the
 * given Handler. Only Order-built entries can be cancelled; a successful cancel reloads the order
 * and drops the ticket and booking data.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.transaction.Order;
import com.syterix.mylibaquapaas.transaction.Ticket;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.wfestif.TifUser;
import com.syterix.wfestif.WfesTif;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyCoursehourBooking {
	private static Logger Log = Logger.getLogger(MyCoursehourBooking.class);
	
	private UnionGlobalData mUnionGlobalData = null;
	private Order mOrder = null;
	public Ticket mTicket = null;
	public LiveCourse mLiveCourse = null;
	public CoursehourBooking coursehourBooking = null;
	public String orderId = null;
	public String courseId = null;
	public String coursehourId = null;
	public String coursehourName = null;
	public String specification = null;
	public String courseName = null;
	public String status = null;
	/**
	 * Stays -1 for entries built from a ticket, since only the Order constructor and cancelBooking
	 * set it.
	 */
	public float exe_price = -1;
	public String pay_method = null;
	public String courseHourStartTime = null;
	/**
	 * -1 (and null display strings) means the specification was missing, not a two-part pair, or
	 * not parseable; the list's remind filter checks startTime > 0.
	 */
	public long startTime = -1;
	public String courseHourEndTime = null;
	public long endTime = -1;
	public String deactivatetime = null;
	
	public MyCoursehourBooking(UnionGlobalData unionGlobalData, Order order) {
		mUnionGlobalData = unionGlobalData;
		mOrder = order;
		// courseId is set only when the order has exactly one asset with a non-empty id; otherwise
		// it stays null.
		if ((mOrder.assets != null) && (mOrder.assets.length == 1) && (!TextUtils.isEmpty(order.assets[0].asset_id)))
			courseId = mOrder.assets[0].asset_id;
		coursehourName = mOrder.title;
		specification = mOrder.specification;
		orderId = mOrder.order_id;
		status = mOrder.status;
		exe_price = mOrder.exe_price;
		pay_method = mOrder.pay_method;
		// Each half is parsed in its own try, so an unparseable end time still leaves a valid
		// start time, and vice versa; any split into other than two parts leaves both at -1.
		if (!TextUtils.isEmpty(specification) && specification.contains("--")) {
			String[] times = specification.split("--");
			if (times.length == 2) {
				SimpleDateFormat iso8601DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
				// Uses the device's default time zone, so the ISO instant, offset included, is
				// shown as local wall-clock time.
				SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					startTime = iso8601DateFormat.parse(times[0]).getTime();
					courseHourStartTime = localDateFormat.format(new Date(startTime));
				} catch (ParseException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				try {
					endTime = iso8601DateFormat.parse(times[1]).getTime();
					courseHourEndTime = localDateFormat.format(new Date(endTime));
				} catch (ParseException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}
	
	/**
	 * mOrder stays null here, so cancelBooking answers 404 for ticket-only entries; setTicket runs
	 * first so coursehourId comes from the ticket metadata.
	 */
	public MyCoursehourBooking(UnionGlobalData unionGlobalData, Ticket ticket) {
		mUnionGlobalData = unionGlobalData;
		setTicket(ticket);
		if (!TextUtils.isEmpty(mTicket.asset_id))
			courseId = ticket.asset_id;
		coursehourName = ticket.title;
		specification = ticket.asset_specification;
		orderId = ticket.order_id;
		status = "delivered";
		if (!TextUtils.isEmpty(specification) && specification.contains("--")) {
			String[] times = specification.split("--");
			if (times.length == 2) {
				SimpleDateFormat iso8601DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
				SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					startTime = iso8601DateFormat.parse(times[0]).getTime();
					courseHourStartTime = localDateFormat.format(new Date(startTime));
				} catch (ParseException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				try {
					endTime = iso8601DateFormat.parse(times[1]).getTime();
					courseHourEndTime = localDateFormat.format(new Date(endTime));
				} catch (ParseException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}
	
	protected void setLiveCourse(LiveCourse liveCourse) {
		mLiveCourse = liveCourse;
		courseName = mLiveCourse.coursename;
	}
	
	protected void setTicket(Ticket ticket) {
		mTicket = ticket;
		// Leaves coursehourId unchanged when the metadata has no "coursehourID", so a value set
		// earlier survives.
		if ((mTicket.metadata != null) && (!TextUtils.isEmpty(JSONUtils.getString(mTicket.metadata, "coursehourID"))))
			 coursehourId = JSONUtils.getString(mTicket.metadata, "coursehourID");
	}
	
	protected void setCoursehourBooking(CoursehourBooking booking) {
		coursehourBooking = booking;
		deactivatetime = coursehourBooking.deactivatetime;
	}
	
	/**
	 * Replies what=1 with no payload when there is no TifUser or no coursehourId, otherwise what=0
	 * with a new CourseHour in obj.
	 */
	public void getCoursehour(final Handler handler) {
		WfesTif.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				TifUser user = mUnionGlobalData.getTifUser();
				if ((user != null) && (!TextUtils.isEmpty(coursehourId))) {
					msg.what = 0;
					msg.obj = new CourseHour(mUnionGlobalData, user, coursehourId);
				}
				wHandler.sendMessage(msg);
			}
			
		});
	}

	public void cancelBooking(final Handler mHandle) {
		if (mOrder != null) {
			AquaPaas.fixedThreadPool.execute(new MyRunnable(mHandle) {
				@Override
				public void run() {
					XHResult result = mOrder.cancel(true);
					if (result.isSuccess()) {
						// Reloads the order so status, price and pay method reflect the server
						// state after the cancel.
						mOrder.get(true);
						status = mOrder.status;
						// Ticket-derived and booking-derived fields are cleared so the entry no
						// longer carries course-hour data from before the cancel.
						mTicket = null;
						exe_price = mOrder.exe_price;
						pay_method = mOrder.pay_method;
						coursehourId = null;
						coursehourBooking = null;
						deactivatetime = null;
					}
					Message msg = result.toMessage();
					// The list tells a refused cancel by its HTTP code (404, 409), as for an entry with no order.
					if (!result.isSuccess() && result.getCode() > 0) {
						msg.what = result.getCode();
					}
					wHandler.sendMessage(msg);
				}
			});
		} else {
			// Without an order the 404 is sent at once on the caller's thread, and only when a
			// Handler was given.
			if (mHandle != null) {
				mHandle.sendEmptyMessage(404);
			}
		}
	}
}
