/*
 * Reads one ticket record from a JSON object into eleven public string fields; Order.Asset builds
 * one of these for each element of its tickets array. Each field starts null and is set only when
 * its key is present and not JSON null.
 */
package com.syterix.mylibaquapaas.transcation;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Ticket {
	private static Logger Log = Logger.getLogger(Ticket.class);
	/**
	 * Values the type field may hold; the constructor stores whatever string arrives without
	 * checking it against these.
	 */
	public static final String TYPE_NORMAL = "normal";
	public static final String TYPE_TEMP = "temp";
	
	public static final String ATTR_TICKET_ID = "ticket_id";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_ASSET_TYPE = "asset_type";
	public static final String ATTR_ASSET_ID = "asset_id";
	public static final String ATTR_ORDER_ID = "order_id";
	/**
	 * The key is spelled offerint_id and matched exactly, so an offering_id key in the JSON is not
	 * read into this field.
	 */
	public static final String ATTR_OFFERINT_ID = "offerint_id";
	public static final String ATTR_USER_ID = "user_id";
	public static final String ATTR_CREATE_TIME = "create_time";
	public static final String ATTR_EFFECTIVE_TIME = "effective_time";
	public static final String ATTR_EXPIRE_TIME = "expire_time";
	
	public String ticket_id;
	public String type;
	public String title;
	public String asset_type;
	public String asset_id;
	public String order_id;
	public String offerint_id;
	public String user_id;
	public String create_time;
	public String effective_time;
	public String expire_time;
	
	/**
	 * A null obj yields a ticket with every field null. Keys are read in declaration order, so a
	 * JSONException at one key is logged and leaves that field and all later ones null, while
	 * earlier ones keep their values.
	 */
	public Ticket(JSONObject obj){
		ticket_id = null;
		type = null;
		title = null;
		asset_type = null;
		asset_id = null;
		order_id = null;
		offerint_id = null;
		user_id = null;
		create_time = null;
		effective_time = null;
		expire_time = null;
		try{
			if(obj != null){
				if(obj.has(ATTR_TICKET_ID) && !obj.isNull(ATTR_TICKET_ID)){
					ticket_id = obj.getString(ATTR_TICKET_ID);
				}
				if(obj.has(ATTR_TYPE) && !obj.isNull(ATTR_TYPE)){
					type = obj.getString(ATTR_TYPE);
				}
				if(obj.has(ATTR_TITLE) && !obj.isNull(ATTR_TITLE)){
					title = obj.getString(ATTR_TITLE);
				}
				if(obj.has(ATTR_ASSET_TYPE) && !obj.isNull(ATTR_ASSET_TYPE)){
					asset_type = obj.getString(ATTR_ASSET_TYPE);
				}
				if(obj.has(ATTR_ASSET_ID) && !obj.isNull(ATTR_ASSET_ID)){
					asset_id = obj.getString(ATTR_ASSET_ID);
				}
				if(obj.has(ATTR_ORDER_ID) && !obj.isNull(ATTR_ORDER_ID)){
					order_id = obj.getString(ATTR_ORDER_ID);
				}
				if(obj.has(ATTR_OFFERINT_ID) && !obj.isNull(ATTR_OFFERINT_ID)){
					offerint_id = obj.getString(ATTR_OFFERINT_ID);
				}
				if(obj.has(ATTR_USER_ID) && !obj.isNull(ATTR_USER_ID)){
					user_id = obj.getString(ATTR_USER_ID);
				}
				if(obj.has(ATTR_CREATE_TIME) && !obj.isNull(ATTR_CREATE_TIME)){
					create_time = obj.getString(ATTR_CREATE_TIME);
				}
				if(obj.has(ATTR_EFFECTIVE_TIME) && !obj.isNull(ATTR_EFFECTIVE_TIME)){
					effective_time = obj.getString(ATTR_EFFECTIVE_TIME);
				}
				if(obj.has(ATTR_EXPIRE_TIME) && !obj.isNull(ATTR_EXPIRE_TIME)){
					expire_time = obj.getString(ATTR_EXPIRE_TIME);
				}
			}
		}catch(JSONException e){
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
}
