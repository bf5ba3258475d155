/*
 * Models one live course and the server operations on it: filling fields from a search result or
 * JSON, building poster and detail URLs, choosing three course hours to show, and adding or
 * removing it as a favourite. It also checks whether the user owns it, and creates and confirms an
 * order. Each network operation runs on a new thread and reports through a Handler message whose
 * what is 0 or 200 on success. checkIsOwn must run before createOrder because it supplies the
 * offering, and createOrder must run before confirmOrder because it supplies the order. These
 * threads read and write the same instance fields without locking.
 */
package com.syterix.libtiftvformobile.data.aquapass;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.syterix.libtiftvformobile.TifDefaultValue;
import com.syterix.libtiftvformobile.data.CourseHour;
import com.syterix.libtiftvformobile.data.CourseHourList;
import com.syterix.libtiftvformobile.data.RequestAddress;
import com.syterix.libtiftvformobile.data.aqua.AquaData;
import com.syterix.mydatatopicwork.Topic;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.favorite.FavoriteItem;
import com.syterix.mylibaquapaas.search.AdvancedSearchCondition;
import com.syterix.mylibaquapaas.search.SearchContent;
import com.syterix.mylibaquapaas.transaction.CheckTicket;
import com.syterix.mylibaquapaas.transaction.Offering;
import com.syterix.mylibaquapaas.transaction.Order;
import com.syterix.mylibaquapaas.transaction.Ticket;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveCourse {
	private static Logger Log = Logger.getLogger(LiveCourse.class);
	public final static String ATTR_COURSEID = "courseid";
	public final static String ATTR_TYPE = "type";
	public final static String ATTR_COURSENAME = "coursename";
	public final static String ATTR_TEACHERNAME = "teachername";
	public final static String ATTR_BEGINDATE = "begindate";
	public final static String ATTR_ENDDATE = "enddate";
	public final static String ATTR_DESC = "desc";
	public final static String ATTR_POSTER = "poster";
	public final static String ATTR_ORG = "org";
	public final static String ATTR_CATEGORY = "category";
	public final static String ATTR_RELATED = "related";
	public final static String ATTR_OFFLINEDATE = "offlinedate";
	public final static String ATTR_FAVORITEID = "favoriteID";
	public int id = 0;
	/**
	 * Only the JSONObject constructor sets this, and checkIsOwn and confirmOrder do nothing on the
	 * server while it is null.
	 */
	private User mUser = null;
	public String courseid = null;
	public String type = null;
	public String[] category = null;
	public String coursename = null;
	public String teachername = null;
	public String begindate = null;
	public String enddate = null;
	public String desc = null;
	public String poster = null;
	public String org = null;
	public String related = null;
	public String offlinedate = null;
	public String favoriteID = null;
	public CourseHourList courseHourList = null;
	/**
	 * Reused by getThreeCourseHourList, which clears and refills it on each call and returns this
	 * same list object.
	 */
	private ArrayList<CourseHour> threeCourseHourList;
	private SearchContent search = null;
	private Topic topic = null;
	private boolean isOwn = false;
	private Offering offering = null;
	private Ticket ticket = null;
	private Order order = null;
	
    /**
     * Looks the course up by courseid on a worker thread. The handler gets what=0 only when the
     * search returns exactly one item and it parses; it gets 1 otherwise. Fields stay null until
     * that message arrives.
     */
    public LiveCourse(String courseid,final Handler handler){
    	search = new SearchContent(AquaPasSData.pasSUser);
    	search.docType = "livecourse";
    	search.advancedSearch.put("courseid", new AdvancedSearchCondition("courseid",courseid,AdvancedSearchCondition.Option.equal));
    	Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
		    	search.getList(0, true);
		    	if(search._list!=null && search._list.length()==1){
		    		try {
						setJSONObject(search._list.getJSONObject(0));
						msg.what = 0;
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
		    	}
				if(handler!=null)
					handler.sendMessage(msg);
			}
		});
    	mThread.start();
    }
	
    public LiveCourse(JSONObject _course){
    	mUser = AquaPasSData.pasSUser;
    	setJSONObject(_course);
    }
    
    /**
     * Overwrites only keys that are present and not JSON null, so absent keys keep earlier values.
     * All keys share one try block, so a JSONException stops parsing there and leaves later fields
     * unchanged.
     */
    public void setJSONObject(JSONObject obj){
    	if(obj!=null){
			try{
				if(obj.has(ATTR_COURSEID) && !obj.isNull(ATTR_COURSEID)){
					courseid = obj.getString(ATTR_COURSEID);
				}
				if(obj.has(ATTR_TYPE) && !obj.isNull(ATTR_TYPE)){
					type = obj.getString(ATTR_TYPE);
				}
				// category may arrive as an array or as a single string. An empty array leaves the
				// old value in place.
				if(obj.has(ATTR_CATEGORY) && !obj.isNull(ATTR_CATEGORY)){
					try{
						JSONArray ary = obj.getJSONArray(ATTR_CATEGORY);
						if(ary!=null && ary.length()>0){
							category = new String[ary.length()];
							for(int i=0;i<ary.length();i++){
								category[i] = ary.getString(i);
							}
						}
					}catch(JSONException e){
						category = new String[1];
						category[0] = obj.getString(ATTR_CATEGORY);
					}
				}
				if(obj.has(ATTR_COURSENAME) && !obj.isNull(ATTR_COURSENAME)){
					coursename = obj.getString(ATTR_COURSENAME);
				}
				if(obj.has(ATTR_TEACHERNAME) && !obj.isNull(ATTR_TEACHERNAME)){
					teachername = obj.getString(ATTR_TEACHERNAME);
				}
				if(obj.has(ATTR_BEGINDATE) && !obj.isNull(ATTR_BEGINDATE)){
					begindate = obj.getString(ATTR_BEGINDATE);
				}
				if(obj.has(ATTR_ENDDATE) && !obj.isNull(ATTR_ENDDATE)){
					enddate = obj.getString(ATTR_ENDDATE);
				}
				if(obj.has(ATTR_DESC) && !obj.isNull(ATTR_DESC)){
					desc = obj.getString(ATTR_DESC);
				}
				if(obj.has(ATTR_POSTER) && !obj.isNull(ATTR_POSTER)){
					poster = obj.getString(ATTR_POSTER);
				}
				if(obj.has(ATTR_ORG) && !obj.isNull(ATTR_ORG)){
					org = obj.getString(ATTR_ORG);
				}
				if(obj.has(ATTR_RELATED) && !obj.isNull(ATTR_RELATED)){
					related = obj.getString(ATTR_RELATED);
				}
				if(obj.has(ATTR_OFFLINEDATE) && !obj.isNull(ATTR_OFFLINEDATE)){
					offlinedate = obj.getString(ATTR_OFFLINEDATE);
				}
				if(obj.has(ATTR_FAVORITEID) && !obj.isNull(ATTR_FAVORITEID)){
					favoriteID = obj.getString(ATTR_FAVORITEID);
				}
			}catch(JSONException e){
				ConfigureLog4J.printStackTrace(e, Log);
			}
    	}
    }
    
    @SuppressLint("DefaultLocale")
	public String getPosterURL(){
    	String ret = poster;
    	if(ret!=null && ret.length()>0 && !ret.toLowerCase().startsWith("http://") && !ret.toLowerCase().startsWith("https://")){
    		while(ret.startsWith(".")){
    			ret = ret.substring(1);
    		}
    		if(!ret.startsWith("/"))
    			ret = "/"+ret;
    		ret = "http://"+AquaData.mAqua.mIPAddress+ret;
    	}
    	// Only a null poster falls back to the course's default picture path under aquaRoot.
    	if(ret==null) ret = "http://"+AquaData.mAqua.mIPAddress+AquaData.mAqua.aquaRoot+"/default/tif/courses/"+courseid+"/liveUI/pic02";
    	return ret;
    }
    
    public String getDetailHTMLURL(){
    	return "http://"+AquaData.mAqua.mIPAddress+AquaData.mAqua.aquaRoot+"/default/tif/courses/"+courseid+"/liveUI/index.html";
    }
    
    /**
     * Returns the cached hours, or returns null while none are loaded and asks courseHourList to
     * update for this courseid with the given handler. Callers call this again after that handler
     * fires.
     */
    public ArrayList<CourseHour> getCourseHourList(Handler handler){
    	if(courseHourList==null){
    		courseHourList = new CourseHourList();
    	}
    	ArrayList<CourseHour> ret = courseHourList.getList();
    	if(ret==null || ret.size()==0){
    		courseHourList.update(courseid, handler);
    		ret = null;
    	}
    	return ret;
    }
    
    /**
     * Uses courseHourList as filled by getCourseHourList, so that must have loaded first.
     */
    public ArrayList<CourseHour> getThreeCourseHourList(){
    	if(threeCourseHourList==null){
    		threeCourseHourList = new ArrayList<CourseHour>();
    	} else {
    		threeCourseHourList.clear();
    	}
    	ArrayList<CourseHour> allCourseHours = courseHourList.getList();
    	long curTime = TimeUtil.currentTimeMillis();
    	int index = -1;
    	if(allCourseHours.size()>0){
    		// collect upcoming course hours, then pad with earlier ones up to three
    		for(int i=0;i<allCourseHours.size();i++){
    			// index marks the first hour that starts after now. When index > 0 an earlier hour
    			// exists, so only two upcoming hours are kept and one past hour is added in front.
    			// For hours at 1,2,3,4,5 with now 2.5: index=2, collect 3,4, then pad with 2,
    			// giving [2,3,4].
    			if(allCourseHours.get(i).bTime>curTime){
    				if(threeCourseHourList.size()==0)
    					index = i;
    				threeCourseHourList.add(allCourseHours.get(i));
    				if(index>0 && threeCourseHourList.size()==2)
    					break;
    				if(threeCourseHourList.size()==3)
    					break;
    			}
    		}
    		if(threeCourseHourList.size()<3){
    			// No upcoming hour: take the last three, inserting at the front so they stay in
    			// time order. With index 0 there is nothing earlier to pad with, so fewer than
    			// three may come back.
    			if(index==-1){
    				for(int i=allCourseHours.size()-1;i>=0;i--){
		    			threeCourseHourList.add(0, allCourseHours.get(i));
	    				if(threeCourseHourList.size()==3)
	    					break;
    				}
    			} else if(index>0){	
		    		for(int i=index-1;i>=0;i--){
		    			threeCourseHourList.add(0, allCourseHours.get(i));
	    				if(threeCourseHourList.size()==3)
	    					break;
		    		}
    			}
    		}
    	}
    	return threeCourseHourList;
    }
    
    /**
     * Runs a favourite change off the UI thread: option 1 adds and option 2 deletes. Before
     * acting, both re-read the shared favourite list from the server and match on courseid to sync
     * favoriteID. The handler gets what=0 on success and 1 on failure, and also 1 if the shared
     * list is null.
     */
    private class optionFavorite extends Thread{
		public int option = 0;
		public WeakHandler wHandler = null;
		
		public optionFavorite(int _option,Handler _handler){
			option = _option;
			wHandler = new WeakHandler(_handler);
		}
		
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			if(AquaPasSData.livecourseFavoriteList!=null){
				switch(option){
				case 1:
					AquaPasSData.livecourseFavoriteList.getList(true);
					boolean isNewFavorite = true;
					if(AquaPasSData.livecourseFavoriteList.list.size()>0){
						for(int i=0;i<AquaPasSData.livecourseFavoriteList.list.size();i++){
							LiveCourse favoriteCourse = AquaPasSData.livecourseFavoriteList.list.get(i);
							if(favoriteCourse.courseid.compareTo(courseid)==0){
								favoriteID = favoriteCourse.favoriteID;
								isNewFavorite = false;
								break;
							}
						}
					}
					// Not in the list yet, so create it on the server. If the course is already
					// there, it counts as success without a call.
					if(isNewFavorite){
						favoriteID = null;
						FavoriteItem mFavoriteItem = new FavoriteItem(AquaPasSData.pasSUser);
						mFavoriteItem.type = "livecourse";
		    			mFavoriteItem.title = coursename;
		    			mFavoriteItem.metadata = new JSONObject();
		    			try{
		    				mFavoriteItem.metadata.put(ATTR_COURSEID, courseid);
		    			}catch(JSONException e){
		    				ConfigureLog4J.printStackTrace(e, Log);
		    			}
		    			if(mFavoriteItem._update(true).isSuccess()){
		    				favoriteID = mFavoriteItem.favoriteItemId;
		    				msg.what = 0;
		    			}
					} else {
						msg.what = 0;
					}
					break;
				case 2:
					AquaPasSData.livecourseFavoriteList.getList(true);
					boolean isDeleteFavorite = true;
					if(AquaPasSData.livecourseFavoriteList.list.size()>0){
						for(int i=0;i<AquaPasSData.livecourseFavoriteList.list.size();i++){
							LiveCourse favoriteCourse = AquaPasSData.livecourseFavoriteList.list.get(i);
							if(favoriteCourse.courseid.compareTo(courseid)==0){
								favoriteID = favoriteCourse.favoriteID;
								isDeleteFavorite = false;
								break;
							}
						}
					}
					if(isDeleteFavorite){
						favoriteID = null;
					}
					// Nothing to delete is reported as success.
					if(favoriteID==null){
						msg.what = 0;
						break;
					}
					
					FavoriteItem mFavoriteItem = new FavoriteItem(AquaPasSData.pasSUser);
					mFavoriteItem.type = "livecourse";
	    			mFavoriteItem.title = coursename;
	    			mFavoriteItem.metadata = new JSONObject();
	    			try{
	    				mFavoriteItem.metadata.put(ATTR_COURSEID, courseid);
	    			}catch(JSONException e){
	    				ConfigureLog4J.printStackTrace(e, Log);
	    			}
	    			// The delete targets the favoriteItemId taken from the refreshed list, not any
	    			// stale local value.
	    			mFavoriteItem.favoriteItemId = favoriteID;
	    			if(mFavoriteItem._delete(true).isSuccess()){
	    				favoriteID = null;
	    				msg.what = 0;
	    			}
					break;
				}
				
			}
			wHandler.sendMessge(msg);
		}
    	
    }
    
    public void addFavorite(Handler handler){
    	new optionFavorite(1,handler).start();
    }
    
    public void deleteFavorite(Handler handler){
    	new optionFavorite(2,handler).start();
    }
    
    /**
     * The first call builds the Topic for this course on a worker thread; later calls reuse it
     * directly. topic is checked again inside the thread because a second call can start before
     * the first one assigns it. Without a courseid the handler never hears back.
     */
    public synchronized void getSubjectList(final String sortBy,final Handler handler){
    	if(topic==null){
    		Thread mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					if(courseid!=null && topic==null){
						topic = new Topic(AquaData.mAqua, TifDefaultValue.topicworkFolderPath+"course_"+courseid+"/",true);
						topic.getSubjectList(sortBy, handler);
					}
				}
			});
    		mThread.start();
    	} else {
    		topic.getSubjectList(sortBy, handler);
    	}
    }
    
	/**
	 * Returns the cached flag at once, and the real answer arrives later on the handler. Once
	 * ownership is confirmed, later calls start no thread and send no message. Only a ticket of
	 * type "normal" counts as owning.
	 */
	public boolean checkIsOwn(final Handler handler){
		if(!isOwn){
			Thread mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					if(mUser!=null && mUser.getIsLogin()){
						try{
							// POST /ticket/available for this live course: {ticket, match:[offering]}
							CheckTicket checkTicket = new CheckTicket(mUser, "livecourse", courseid, false);
							if(checkTicket.check(null, true).isSuccess()){
								if(checkTicket.ticket != null){
									ticket = checkTicket.ticket;
									if(ticket.type.compareTo("normal")==0){
										isOwn = true;
										msg.what = 0;
									}
								}
								// The first offering is kept for createOrder, even when the course
								// is not owned.
								if(checkTicket.offerings != null && checkTicket.offerings.length > 0){
									offering = checkTicket.offerings[0];
								}
							}
						} catch (Exception e){
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
					if(handler!=null)
						handler.sendMessage(msg);
				}
			});
			mThread.start();
		}
		return isOwn;
	}
	
	/**
	 * Returns true when an order request was started, which needs a not-owned course and an
	 * offering from checkIsOwn. Any previous pending order is cancelled first. The handler gets
	 * the create call's code in what, with the Order in obj on 200.
	 */
	public boolean createOrder(final Handler handler){
		boolean ret = false;
		if(!isOwn && offering!=null && offering.offering_id!=null){
			if(order!=null){
				order.cancel(false);
				order = null;
			}
			final Order newOrder = new Order(AquaPasSData.pasSUser,"livecourse",courseid,offering.offering_id,null);
			order = newOrder;
			ret = true;
			Thread mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 0;
					if(newOrder!=null){
						msg.what = newOrder.create(true).code;
						if(msg.what==200){
							msg.obj = newOrder;
						} else {
							newOrder.cancel(false);
							// Clear the field only if no newer createOrder has replaced it in the
							// meantime.
							if(order==newOrder)
								order = null;
						}
					}
					if(handler!=null)
						handler.sendMessage(msg);
				}
			});
			mThread.start();
		}
		return ret;
	}
	
	public void cancelOrder(){
		if(order!=null){
			order.cancel(false);
			order = null;
		}
	}
	
	/**
	 * The handler gets what=0 when the user is not logged in or there is no created order.
	 * Otherwise it gets the confirm code, and after a 200 it gets the code of the follow-up
	 * authorisation POST instead.
	 */
	public void confirmOrder(final Handler handler){
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				if(mUser!=null && mUser.getIsLogin() && order!=null && order.order_id!=null){
					msg.what = order.confirm(true).code;
					if(msg.what==200){
						if(topic==null)
							topic = new Topic(AquaData.mAqua, TifDefaultValue.topicworkFolderPath+"course_"+courseid+"/",true);
						if(topic.objectID!=null && topic.objectID.length()>0){
							FavoriteItem favoriteItem = new FavoriteItem(mUser);
							favoriteItem.type = "topicwork";
							favoriteItem.title = coursename;
							favoriteItem.metadata = new JSONObject();
							try {
								favoriteItem.metadata.put("topicworkoid", topic.objectID);
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
							// The topicwork favourite is added as a side effect; its result does
							// not affect the message.
							favoriteItem._update(true);
						}
						xhr.xhrParameter reqParam = new xhr.xhrParameter();
						reqParam.url = RequestAddress.getHttpServer()+"/rest/dojo/liveevent/course/authorizeloginusercourse/wfes?courseCode="+courseid;
						reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
						reqParam.method = "POST";
						reqParam.async = false;
						xhr.xhrResponse response = xhr.requestToServer(reqParam);
						msg.what = response.code;
					}
				}
				if(handler!=null)
					handler.sendMessage(msg);
			}
		});
		mThread.start();
	}
    
	@Override
	protected void finalize() throws Throwable {
		if(threeCourseHourList!=null){
			threeCourseHourList.clear();
		}
		super.finalize();
	}
	
}
