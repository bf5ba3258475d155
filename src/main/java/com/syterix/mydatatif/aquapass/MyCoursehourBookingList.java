/*
 * Builds the user's list of course-hour bookings in one of three modes. The constructor chooses
 * which orders to query and whether tickets are queried. update() runs on the pool and turns
 * current orders into entries, then merges tickets into matching entries or adds them as new ones,
 * collecting the distinct course ids. It then enriches the entries with LiveCourse data and with
 * coursehour inventory fetched for those ids. The shared list is guarded by synchronizing on
 * itself, and getList hands out copies. update needs mOrderList, which exists only if getPasSUser
 * returned a user at construction.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibaquapaas.transaction.Order;
import com.syterix.mylibaquapaas.transaction.OrderList;
import com.syterix.mylibaquapaas.transaction.Ticket;
import com.syterix.mylibaquapaas.transaction.TicketList;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MyCoursehourBookingList {
	private static Logger Log = Logger.getLogger(MyCoursehourBookingList.class);
	/**
	 * 5 * 60 * 1000 = 300000 ms; in remind mode an entry is kept only when startTime - 300000 is
	 * before now, that is, it starts within five minutes or has already started.
	 */
	private static int REMIND_TIME = 5 * 60 * 1000;

	public static final int MODE_RESERVED = 1;
	public static final int MODE_WAIT_CONFIRM = 2;
	public static final int MODE_RESERVED_REMIND = 3;
	
	private final ArrayList<MyCoursehourBooking> list = new ArrayList<MyCoursehourBooking>();
	private UnionGlobalData mUnionGlobalData = null;
	private int mode = 0;
	private OrderList mOrderList = null;
	private LiveCourseSearch mLiveCourseSearch = null;
	private TicketList mTicketList = null;

	public MyCoursehourBookingList(UnionGlobalData unionGlobalData, int mode) {
		mUnionGlobalData = unionGlobalData;
		this.mode = mode;
		ClassUser user = mUnionGlobalData.getPasSUser();
		if (user != null) {
			switch (this.mode) {
			case MODE_RESERVED:
			case MODE_RESERVED_REMIND:
				// Reserved and remind modes issue the same queries; remind differs only in the
				// start-time filter applied in update.
				mOrderList = new OrderList(user,"coursehourbooking", null, "delivered", null);
				mTicketList = new TicketList(user, "coursehourbooking", null, null);
				break;
			case MODE_WAIT_CONFIRM:
				// Wait-confirm mode fetches paid or canceled orders and creates no TicketList, so
				// the ticket merge in update is skipped.
				mOrderList = new OrderList(user, "coursehourbooking",  null, "paid,canceled", null);
				break;
			default:
				break;
			}
			mLiveCourseSearch = new LiveCourseSearch(mUnionGlobalData, user, null);
		}
	}

	/**
	 * Restricts both order and ticket queries to the given assets and always uses MODE_RESERVED.
	 */
	public MyCoursehourBookingList(UnionGlobalData unionGlobalData, String assets) {
		mUnionGlobalData = unionGlobalData;
		mode = MODE_RESERVED;
		ClassUser user = mUnionGlobalData.getPasSUser();
		if (user != null) {
			mOrderList = new OrderList(user, "coursehourbooking", assets, "delivered", null);
			mTicketList = new TicketList(user, "coursehourbooking", assets, null);
			mLiveCourseSearch = new LiveCourseSearch(mUnionGlobalData, user, null);
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		list.clear();
	}

	public void update(final Handler handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				XHResult result;
				String desCourseIds = "";
				// The order query's use-time start is reset to the current time on every refresh.
				mOrderList.setUse_time_start(AquaPaas.LongTimeToAquaTime(TimeUtil.aquaCurrentTimeMillis()));
				result = mOrderList.update();
				synchronized (list) {
					list.clear();
				}
				if (result.isSuccess()) {
					ArrayList<Order> orderList = mOrderList.getList(null);
					if (orderList.size() > 0) {
						synchronized (list) {
							// The list is cleared on every refresh, whatever the order fetch
							// returns; entries are rebuilt here from the orders.
							list.clear();
							for (Order order : orderList) {
								// Only orders with exactly one asset and a non-empty specification
								// become entries.
								if ((order.assets != null) && (order.assets.length == 1) && (!TextUtils.isEmpty(order.assets[0].asset_id))
										&& (!TextUtils.isEmpty(order.specification))) {
									MyCoursehourBooking item = new MyCoursehourBooking(mUnionGlobalData, order);
									if (((mode == MODE_RESERVED_REMIND) && (item.startTime > 0) && (item.startTime - REMIND_TIME) < TimeUtil.aquaCurrentTimeMillis())
											|| (mode != MODE_RESERVED_REMIND)) {
										// desCourseIds accumulates a comma-separated id list
										// without repeats, e.g. orders for a, b, a give "a,b".
										if (!TextUtils.isEmpty(desCourseIds)) {
											if (!desCourseIds.contains(order.assets[0].asset_id)) {
												desCourseIds = desCourseIds + "," + order.assets[0].asset_id;
											}
										} else {
											desCourseIds = order.assets[0].asset_id;
										}
										list.add(item);
									}
								}
							}
						}
						orderList.clear();
					}
				}
				// A ticket is attached to the first entry whose course id and specification match
				// it case-insensitively. Unmatched tickets become ticket-only entries under the
				// same remind filter.
				if (mTicketList != null) {
					result = mTicketList.update();
					if (result.isSuccess()) {
						ArrayList<Ticket> ticketList = mTicketList.getList(null);
						if (ticketList.size() > 0) {
							synchronized (list) {
								for (Ticket ticket : ticketList) {
									boolean isFind = false;
									for (MyCoursehourBooking item : list) {
										if (item.courseId.equalsIgnoreCase(ticket.asset_id) && !TextUtils.isEmpty(ticket.asset_specification) && !TextUtils.isEmpty(item.specification) && item.specification.equalsIgnoreCase(ticket.asset_specification)) {
											item.setTicket(ticket);
											isFind = true;
											break;
										}
									}
									if (!isFind) {
										MyCoursehourBooking item = new MyCoursehourBooking(mUnionGlobalData, ticket);
										if (((mode == MODE_RESERVED_REMIND) && (item.startTime > 0) && (item.startTime - REMIND_TIME) < TimeUtil.aquaCurrentTimeMillis())
												|| (mode != MODE_RESERVED_REMIND)) {
											if (!TextUtils.isEmpty(desCourseIds)) {
												if (!desCourseIds.contains(item.courseId)) {
													desCourseIds = desCourseIds + "," + item.courseId;
												}
											} else {
												desCourseIds = item.courseId;
											}
											list.add(item);
										}
									}
								}
							}
						}
						ticketList.clear();
					}
				}
				// result now holds the ticket fetch outcome when tickets were queried, otherwise
				// the order fetch outcome; enrichment runs only if it succeeded and some course id
				// was collected.
				if (result.isSuccess()) {
					if (!TextUtils.isEmpty(desCourseIds)) {
						mLiveCourseSearch.setCourseIds(desCourseIds);
						result = mLiveCourseSearch.getList(true);
						if (result.isSuccess() && (mLiveCourseSearch.list.size() > 0)) {
							synchronized (list) {
								// Each entry takes the first LiveCourse whose courseid equals its
								// courseId; entries with no match keep a null courseName.
								for (MyCoursehourBooking liveCourse : list) {
									for (LiveCourse cours : mLiveCourseSearch.list) {
										if ((!TextUtils.isEmpty(cours.courseid) && (cours.courseid.contentEquals(liveCourse.courseId)))) {
											liveCourse.setLiveCourse(cours);
											break;
										}
									}
								}
							}
						}
						User user = mUnionGlobalData.getPasSUser();
						// Reset so that the final message reports failure unless the inventory
						// response parses; the LiveCourse search outcome does not affect what is
						// reported.
						result.setIsSuccess(false);
						if (user != null) {
							// One GET covers all collected course ids, passed as the comma list in
							// the path.
							xhr.xhrResponse response = user.getXhrResponse("GET", "inventory/coursehourbooking/" + desCourseIds + "/specification", null, null, null, true);
							result.setResponse(response);
							if (result.isResponseSuccess() && (!TextUtils.isEmpty(response.result))) {
								synchronized (list) {
									try {
										JSONArray cBookingList = new JSONArray(response.result);
										if (cBookingList.length() > 0) {
											for (int i = 0; i < cBookingList.length(); i++) {
												CoursehourBooking booking = new CoursehourBooking(user, cBookingList.getJSONObject(i));
												for (MyCoursehourBooking liveCourse : list) {
													// The break means only the first entry with that
													// course id receives the booking; later entries for
													// the same course keep a null deactivatetime.
													if (liveCourse.courseId.contentEquals(booking.asset_id)){
														liveCourse.setCoursehourBooking(booking);
														break;
													}
												}
											}
										}
										result.setIsSuccess(true);
									} catch (JSONException e) {
										ConfigureLog4J.printStackTrace(e, Log);
									}
								}
							}
						}
					}
				}
				// The Handler receives whichever result was last assigned: order, ticket or
				// inventory.
				wHandler.sendMessage(result.toMessage());
			}
		});
	}
	
	/**
	 * Reuses and clears out when given, else allocates; the copy is a snapshot of the list, but
	 * the MyCoursehourBooking objects themselves are shared.
	 */
	public ArrayList<MyCoursehourBooking> getList(ArrayList<MyCoursehourBooking> out) {
		synchronized (list) {
			if (out == null) {
				out = new ArrayList<MyCoursehourBooking>();
			} else {
				out.clear();
			}
			out.addAll(list);
		}
		return out;
	}
}
