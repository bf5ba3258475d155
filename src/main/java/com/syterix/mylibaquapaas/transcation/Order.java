/*
 * Holds a purchase order, built locally from an asset and an offering or filled from a JSON
 * record, and runs its lifecycle against the /order endpoint through the owning User's request
 * helper. createInThread posts a new order and confirmInThread confirms one. Each blocks on its
 * request and, on a 200 reply with a body, merges the returned JSON into this object through
 * setByJSONObject. cancel sends a delete on a new thread. createInThread needs a logged-in user
 * and at least one asset; confirmInThread and cancel need an order_id, which setByJSONObject fills
 * from a reply. Each Asset holds its tickets as Ticket objects.
 */
package com.syterix.mylibaquapaas.transcation;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {
	private static Logger Log = Logger.getLogger(Order.class);
	
	public static final String ATTR_ORDER_ID = "order_id";
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_OFFERING_ID = "offering_id";
	public static final String ATTR_OFFERING_DESCRIPTION = "offering_description";
	public static final String ATTR_USER_ID = "user_id";
	public static final String ATTR_SCOPE = "scope";
	public static final String ATTR_PRICE = "price";
	public static final String ATTR_STATUS = "status";
	public static final String ATTR_CREATE_TIME = "create_time";
	public static final String ATTR_PAY_METHOD = "pay_method";
	public static final String ATTR_PAY_STATUS = "pay_status";
	public static final String ATTR_PAY_EXPIRE_TIME = "pay_expire_time";
	public static final String ATTR_PAY_MESSAGE = "pay_message";
	public static final String ATTR_PAY_TIME = "pay_time";
	public static final String ATTR_DELIVER_TIME = "deliver_time";
	public static final String ATTR_EXPIRE_TIME = "expire_time";
	public static final String ATTR_ASSETS = "assets";
	public static final String ATTR_ASSET_ASSET_TYPE = "asset_type";
	public static final String ATTR_ASSET_ASSET_ID = "asset_id";
	public static final String ATTR_ASSET_TICKETS = "tickets";
	
	public static final String STATUS_CREATED = "created";
	public static final String STATUS_PAID = "paid";
	public static final String STATUS_EXPIRED = "expired";
	public static final String STATUS_DELIVERED = "delivered";
	public static final String STATUS_CONFIRMED = "confirmed";
	public static final String STATUS_CANCELLED = "cancelled";
	
	public static final String PAY_STATUS_WAITING = "waiting";
	public static final String PAY_STATUS_PAYING = "paying";
	public static final String PAY_STATUS_FAIL = "fail";
	public static final String PAY_STATUS_EXPIRED = "expired";

	/**
	 * Supplies the login state, user_id and request helper; all three network methods do nothing
	 * when it is null or not logged in.
	 */
	private User mUser;
	
	/**
	 * Null until filled from JSON; confirmInThread and cancel do nothing while it is null, and a
	 * successful cancel sets it back to null.
	 */
	public String order_id;
	public String title;//only for get order
	public String offering_id;
	public String offering_description;//only for get order
	public String user_id;//only for get order
	public String scope;//only for get order
	public float price;//only for get order
	public String status;//only for get order
	public String create_time;//only for get order
	public String pay_method;//only for get order
	public String pay_status;//only for get order
	public String pay_expire_time;//only for get order
	public String pay_message;//only for get order
	public String pay_time;//only for get order
	public String deliver_time;//only for get order
	public String expire_time;//only for get order
	/**
	 * Never null; setByJSONObject appends to it rather than replacing it.
	 */
	public ArrayList<Asset> assets;
	
	public Order(User user){
		mUser = user;
		order_id = null;
		title = null;
		offering_id = null;
		offering_description = null;
		user_id = null;
		scope = null;
		price = 0;
		status = null;
		create_time = null;
		pay_method = null;
		pay_status = null;
		pay_expire_time = null;
		pay_message = null;
		pay_time = null;
		deliver_time = null;
		expire_time = null;
		assets = new ArrayList<Order.Asset>();
	}
	
	/**
	 * Starts from the one-argument constructor's defaults, so keys missing from the JSON leave
	 * fields null or zero.
	 */
	public Order(User user,JSONObject jsonObject){
		this(user);
		setByJSONObject(jsonObject);
	}
	
	/**
	 * The form used before createInThread: it sets only offering_id and one asset with no tickets.
	 */
	public Order(User user,String _asset_type,String _asset_id,String _offering_id){
		this(user);
		offering_id = _offering_id;
		assets.add(new Asset(_asset_type,_asset_id));
	}
	
	/**
	 * Only keys that are present and not JSON null overwrite fields, so a partial reply keeps
	 * earlier values. Assets from the JSON are appended after any already held: a locally built
	 * order with one asset that receives a reply listing one asset ends up with two. A
	 * JSONException stops reading at that key and is logged.
	 */
	public void setByJSONObject(JSONObject obj){
		try{
			if(obj != null){
				if(obj.has(ATTR_ORDER_ID) && !obj.isNull(ATTR_ORDER_ID)){
					order_id = obj.getString(ATTR_ORDER_ID);
				}
				if(obj.has(ATTR_TITLE) && !obj.isNull(ATTR_TITLE)){
					title = obj.getString(ATTR_TITLE);
				}
				if(obj.has(ATTR_OFFERING_ID) && !obj.isNull(ATTR_OFFERING_ID)){
					offering_id = obj.getString(ATTR_OFFERING_ID);
				}
				if(obj.has(ATTR_OFFERING_DESCRIPTION) && !obj.isNull(ATTR_OFFERING_DESCRIPTION)){
					offering_description = obj.getString(ATTR_OFFERING_DESCRIPTION);
				}
				if(obj.has(ATTR_USER_ID) && !obj.isNull(ATTR_USER_ID)){
					user_id = obj.getString(ATTR_USER_ID);
				}
				if(obj.has(ATTR_SCOPE) && !obj.isNull(ATTR_SCOPE)){
					scope = obj.getString(ATTR_SCOPE);
				}
				if(obj.has(ATTR_PRICE) && !obj.isNull(ATTR_PRICE)){
					// Read as a string and parsed to a float, so "12.5" gives 12.5f.
					price = Float.valueOf(obj.getString(ATTR_PRICE));
				}
				if(obj.has(ATTR_STATUS) && !obj.isNull(ATTR_STATUS)){
					status = obj.getString(ATTR_STATUS);
				}
				if(obj.has(ATTR_CREATE_TIME) && !obj.isNull(ATTR_CREATE_TIME)){
					create_time = obj.getString(ATTR_CREATE_TIME);
				}
				if(obj.has(ATTR_PAY_METHOD) && !obj.isNull(ATTR_PAY_METHOD)){
					pay_method = obj.getString(ATTR_PAY_METHOD);
				}
				if(obj.has(ATTR_PAY_STATUS) && !obj.isNull(ATTR_PAY_STATUS)){
					pay_status = obj.getString(ATTR_PAY_STATUS);
				}
				if(obj.has(ATTR_PAY_EXPIRE_TIME) && !obj.isNull(ATTR_PAY_EXPIRE_TIME)){
					pay_expire_time = obj.getString(ATTR_PAY_EXPIRE_TIME);
				}
				if(obj.has(ATTR_PAY_MESSAGE) && !obj.isNull(ATTR_PAY_MESSAGE)){
					pay_message = obj.getString(ATTR_PAY_MESSAGE);
				}
				if(obj.has(ATTR_PAY_TIME) && !obj.isNull(ATTR_PAY_TIME)){
					pay_time = obj.getString(ATTR_PAY_TIME);
				}
				if(obj.has(ATTR_DELIVER_TIME) && !obj.isNull(ATTR_DELIVER_TIME)){
					deliver_time = obj.getString(ATTR_DELIVER_TIME);
				}
				if(obj.has(ATTR_EXPIRE_TIME) && !obj.isNull(ATTR_EXPIRE_TIME)){
					expire_time = obj.getString(ATTR_EXPIRE_TIME);
				}
				if(obj.has(ATTR_ASSETS) && !obj.isNull(ATTR_ASSETS)){
					JSONArray tmp = obj.getJSONArray(ATTR_ASSETS);
					for(int i=0;i<tmp.length();i++){
						assets.add(new Asset(tmp.getJSONObject(i)));
					}
				}
			}
		}catch(JSONException e){
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	/**
	 * Returns the HTTP status code, or 0 when the preconditions fail or no response arrives. Only
	 * the first asset is sent, even when more are held.
	 */
	public int createInThread(){
		int ret = 0;
		if((mUser != null) && mUser.getIsLogin() && (assets.size() > 0)){
			JSONObject obj = new JSONObject();
			try{
				obj.put(ATTR_USER_ID, mUser.user_id);
				obj.put(ATTR_ASSET_ASSET_TYPE, assets.get(0).asset_type);
				obj.put(ATTR_ASSET_ASSET_ID, assets.get(0).asset_id);
				obj.put(ATTR_OFFERING_ID, offering_id);
				// Built by string concatenation of asset id, current nanoTime and user id. For
				// example, asset "a1", time 500 and user "u2" give "a1500u2", so repeated creates
				// for the same asset differ.
				obj.put("purchase_key", assets.get(0).asset_id + System.nanoTime() + mUser.user_id);
			}catch(Exception e){
				ConfigureLog4J.printStackTrace(e, Log);
			}
			// An empty assets array, passed to the request helper as a separate argument from the
			// query object.
			JSONObject putData = new JSONObject();
			try {
				putData.put(ATTR_ASSETS, new JSONArray());
			} catch (JSONException e1) {
				ConfigureLog4J.printStackTrace(e1, Log);
			}
			xhr.xhrResponse response = mUser.getXhrResponse("POST", "/order",obj,putData,null,true);
			// Any code is returned, not only 200, so a caller can tell a server reply from the 0
			// of a skipped call.
			if(response != null){
				ret = response.code;
			}
			// The body must parse as a JSON object; if it does not, the error is logged, the
			// fields stay as they were, and 200 is still returned.
			if((response != null) && (response.code == 200) && (response.result != null) && (response.result.length() > 0)){
				try {
					setByJSONObject(new JSONObject(response.result));
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return ret;
	}

	/**
	 * Same return rule as createInThread: the status code, or 0 when skipped or when no response
	 * arrives.
	 */
	public int confirmInThread(){
		int ret = 0;
		if(((mUser != null) && mUser.getIsLogin()) && (order_id != null)){
			JSONObject obj = new JSONObject();
			try{
				obj.put(ATTR_USER_ID, mUser.user_id);
				obj.put(ATTR_ORDER_ID, order_id);
			}catch(Exception e){
				ConfigureLog4J.printStackTrace(e, Log);
			}
			// order_id goes into both the request path and the query object.
			xhr.xhrResponse response = mUser.getXhrResponse("PUT", "/order/" + order_id + "/confirm",obj,null,null,true);
			if(response != null){
				ret = response.code;
			}
			if((response != null) && (response.code == 200) && (response.result != null) && (response.result.length() > 0)){
				try {
					setByJSONObject(new JSONObject(response.result));
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns at once and reports nothing to the caller. The only visible result is order_id
	 * becoming null after a 200 reply; any other reply leaves it set.
	 */
	public void cancel(){
		// the delete request runs on its own thread; order_id is cleared once the server accepts it
		new Thread(new Runnable(){
			@Override
			public void run() {
					// Checked when the thread runs, not when cancel is called.
					if(((mUser != null) && mUser.getIsLogin()) && (order_id != null)){
						JSONObject obj = new JSONObject();
						try{
							obj.put(ATTR_USER_ID, mUser.user_id);
						}catch(Exception e){
							ConfigureLog4J.printStackTrace(e, Log);
						}
						xhr.xhrResponse response = mUser.getXhrResponse("DELETE", "/order/" + order_id,obj,null,null,true);
						if((response != null) && (response.code == 200)){
							order_id = null;
						}
					}
			}
			
		}).start();
	}

	@Override
	protected void finalize() throws Throwable {
		assets.clear();
		super.finalize();
	}
	
	/**
	 * One purchased item of an order; its tickets are filled only when it is built from JSON.
	 */
	public static class Asset{
		public String asset_type;
		public String asset_id;
		public ArrayList<Ticket> tickets;//only for get order
		
		public Asset(String _asset_type,String _asset_id){
			asset_type = _asset_type;
			asset_id = _asset_id;
			tickets = new ArrayList<Ticket>();
		}
		
		/**
		 * Same read-if-present pattern as the outer class. A ticket element that is not an object
		 * ends the loop and keeps the tickets already added.
		 */
		public Asset(JSONObject obj){
			asset_type = null;
			asset_id = null;
			tickets = new ArrayList<Ticket>();
			try{
				if(obj != null){
					if(obj.has(ATTR_ASSET_ASSET_TYPE) && !obj.isNull(ATTR_ASSET_ASSET_TYPE)){
						asset_type = obj.getString(ATTR_ASSET_ASSET_TYPE);
					}
					if(obj.has(ATTR_ASSET_ASSET_ID) && !obj.isNull(ATTR_ASSET_ASSET_ID)){
						asset_id = obj.getString(ATTR_ASSET_ASSET_ID);
					}
					if(obj.has(ATTR_ASSET_TICKETS) && !obj.isNull(ATTR_ASSET_TICKETS)){
						JSONArray tmp = obj.getJSONArray(ATTR_ASSET_TICKETS);
						for(int i=0;i<tmp.length();i++){
							tickets.add(new Ticket(tmp.getJSONObject(i)));
						}
					}
				}
			}catch(JSONException e){
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		@Override
		protected void finalize() throws Throwable {
			tickets.clear();
			super.finalize();
		}
	}
}
