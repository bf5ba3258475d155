/*
 * Turns an offering record in JSON into plain public fields, with nested rule and purchase-option
 * objects built by the static inner classes from their own sub-objects. The Offering constructor
 * reads each top-level key. It passes the rule_asset and rule_user objects to RuleAsset and
 * RuleUser, and builds one PurchaseOption per element of the purchase_options array. Every parser
 * here follows the same pattern: fields start at defaults, and a key is read only when it is
 * present and not JSON null. A JSONException is logged rather than thrown, so a partly read object
 * is still returned. The ATTR_ constants are JSON key names; the rest are value names for status
 * and price type.
 */
package com.syterix.mylibaquapaas.transcation;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offering {
	/**
	 * Shared with the nested classes, whose constructors log their own parse errors through it.
	 */
	private static Logger Log = Logger.getLogger(Offering.class);
	
	public static final String ATTR_OFFERING_ID = "offering_id";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_DESCRIPTION = "description";
	public static final String ATTR_STATUS = "status";
	public static final String ATTR_ENABLE = "enable";
	public static final String ATTR_OFFERING_CLASS = "offering_class";
	public static final String ATTR_EFFECTIVE_TIME = "effective_time";
	public static final String ATTR_EXPIRATION_TIME = "expiration_time";
	public static final String ATTR_RULE_ASSET = "rule_asset";
	/**
	 * Read inside the rule_asset sub-object, not at top level; it is the same key as
	 * ATTR_RULE_USER_TAGS, which is read inside rule_user instead.
	 */
	public static final String ATTR_RULE_ASSET_TAGS = "tags";
	public static final String ATTR_RULE_ASSET_EXTRA = "extra";
	public static final String ATTR_RULE_USER = "rule_user";
	public static final String ATTR_RULE_USER_TAGS = "tags";
	public static final String ATTR_SUGGESTION_ENABLE = "suggestion_enable";
	public static final String ATTR_SUGGESTION_ACTION_NAME = "suggestion_action_name";
	public static final String ATTR_SUGGESTION_ACTION_URL = "suggestion_action_url";
	public static final String ATTR_PURCHASE_OPTIONS = "purchase_options";
	/**
	 * Keys from here down to ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME are looked up within each
	 * element of the purchase_options array.
	 */
	public static final String ATTR_PURCHASE_OPTIONS_SCOPE = "scope";
	public static final String ATTR_PURCHASE_OPTIONS_PRICE_TYPE = "price_type";
	public static final String ATTR_PURCHASE_OPTIONS_PRICE = "price";
	public static final String ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME_TYPE = "ticket_lifetime_type";
	public static final String ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME = "ticket_lifetime";
	
	/**
	 * Possible values of a purchase option's price_type; the constructors store whatever string
	 * arrives and do not compare it against these.
	 */
	public static final String PURCHASE_OPTIONS_PRICE_TYPE_REFUSE = "refuse";
	public static final String PURCHASE_OPTIONS_PRICE_TYPE_FREE = "free";
	public static final String PURCHASE_OPTIONS_PRICE_TYPE_FIXED = "fixed";
	public static final String PURCHASE_OPTIONS_PRICE_TYPE_DISCOUNT = "discount";
	
	public static final String STATUS_ACTIVE = "active";
	public static final String STATUS_INACTIVE = "inactive";

	public String offering_id;//only for get offering
	public String name;//only for get offering
	public String description;//only for get offering
	public String status;//only for get offering
	/**
	 * Defaults to true when the key is missing or null, unlike suggestion_enable, which defaults
	 * to false.
	 */
	public boolean enable;//only for get offering
	public String offering_class;//only for get offering
	public String effective_time;//only for get offering
	public String expiration_time;//only for get offering
	public RuleAsset rule_asset;//only for get offering
	public RuleUser rule_user;//only for get offering
	public boolean suggestion_enable;//only for get offering
	public String suggestion_action_name;//only for get offering
	public String suggestion_action_url;//only for get offering
	/**
	 * Never null after construction: it starts empty and stays empty when the key is absent.
	 */
	public ArrayList<PurchaseOption> purchase_options;//only for get offering
	
	/**
	 * A null obj yields an object holding only the defaults below. Keys are read in the order
	 * written, so a JSONException at one key, such as a value of the wrong type, stops there:
	 * fields read before it keep their values and all later ones keep their defaults.
	 */
	public Offering(JSONObject obj){
		offering_id = null;
		name = null;
		description = null;
		status = null;
		enable = true;
		offering_class = null;
		effective_time = null;
		expiration_time = null;
		rule_asset = null;
		rule_user = null;
		suggestion_enable = false;
		suggestion_action_name = null;
		suggestion_action_url = null;
		purchase_options = new ArrayList<Offering.PurchaseOption>();
		try{
			if(obj != null){
				if(obj.has(ATTR_OFFERING_ID) && !obj.isNull(ATTR_OFFERING_ID)){
					offering_id = obj.getString(ATTR_OFFERING_ID);
				}
				if(obj.has(ATTR_NAME) && !obj.isNull(ATTR_NAME)){
					name = obj.getString(ATTR_NAME);
				}
				if(obj.has(ATTR_DESCRIPTION) && !obj.isNull(ATTR_DESCRIPTION)){
					description = obj.getString(ATTR_DESCRIPTION);
				}
				if(obj.has(ATTR_STATUS) && !obj.isNull(ATTR_STATUS)){
					status = obj.getString(ATTR_STATUS);
				}
				if(obj.has(ATTR_ENABLE) && !obj.isNull(ATTR_ENABLE)){
					enable = obj.getBoolean(ATTR_ENABLE);
				}
				if(obj.has(ATTR_OFFERING_CLASS) && !obj.isNull(ATTR_OFFERING_CLASS)){
					offering_class = obj.getString(ATTR_OFFERING_CLASS);
				}
				if(obj.has(ATTR_EFFECTIVE_TIME) && !obj.isNull(ATTR_EFFECTIVE_TIME)){
					effective_time = obj.getString(ATTR_EFFECTIVE_TIME);
				}
				if(obj.has(ATTR_EXPIRATION_TIME) && !obj.isNull(ATTR_EXPIRATION_TIME)){
					expiration_time = obj.getString(ATTR_EXPIRATION_TIME);
				}
				if(obj.has(ATTR_RULE_ASSET) && !obj.isNull(ATTR_RULE_ASSET)){
					// A failure inside the sub-object is caught by RuleAsset itself and does not
					// stop this constructor; only a rule_asset value that is not an object throws
					// here.
					rule_asset = new Offering.RuleAsset(obj.getJSONObject(ATTR_RULE_ASSET));
				}
				if(obj.has(ATTR_RULE_USER) && !obj.isNull(ATTR_RULE_USER)){
					rule_user = new Offering.RuleUser(obj.getJSONObject(ATTR_RULE_USER));
				}
				if(obj.has(ATTR_SUGGESTION_ENABLE) && !obj.isNull(ATTR_SUGGESTION_ENABLE)){
					suggestion_enable = obj.getBoolean(ATTR_SUGGESTION_ENABLE);
				}
				if(obj.has(ATTR_SUGGESTION_ACTION_NAME) && !obj.isNull(ATTR_SUGGESTION_ACTION_NAME)){
					suggestion_action_name = obj.getString(ATTR_SUGGESTION_ACTION_NAME);
				}
				if(obj.has(ATTR_SUGGESTION_ACTION_URL) && !obj.isNull(ATTR_SUGGESTION_ACTION_URL)){
					suggestion_action_url = obj.getString(ATTR_SUGGESTION_ACTION_URL);
				}
				if(obj.has(ATTR_PURCHASE_OPTIONS) && !obj.isNull(ATTR_PURCHASE_OPTIONS)){
					JSONArray tmp = obj.getJSONArray(ATTR_PURCHASE_OPTIONS);
					// If element i is not an object, getJSONObject throws and the loop ends,
					// leaving the options already added in the list.
					for(int i=0;i<tmp.length();i++){
						purchase_options.add(new Offering.PurchaseOption(tmp.getJSONObject(i)));
					}
				}
			}
		}catch(JSONException e){
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		purchase_options.clear();
		super.finalize();
	}
	
	public static class RuleAsset{
		public String tags;//only for get offering
		/**
		 * Kept as the raw JSON sub-object rather than split into fields.
		 */
		public JSONObject extra;//only for get offering
		
		public RuleAsset(JSONObject obj){
			tags = null;
			extra = null;
			try{
				if(obj != null){
					if(obj.has(ATTR_RULE_ASSET_TAGS) && !obj.isNull(ATTR_RULE_ASSET_TAGS)){
						tags = obj.getString(ATTR_RULE_ASSET_TAGS);
					}
					if(obj.has(ATTR_RULE_ASSET_EXTRA) && !obj.isNull(ATTR_RULE_ASSET_EXTRA)){
						extra = obj.getJSONObject(ATTR_RULE_ASSET_EXTRA);
					}
				}
			}catch(JSONException e){
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
	
	public static class RuleUser{
		public String tags;//only for get offering
		
		public RuleUser(JSONObject obj){
			tags = null;
			try{
				if(obj != null){
					if(obj.has(ATTR_RULE_USER_TAGS) && !obj.isNull(ATTR_RULE_USER_TAGS)){
						tags = obj.getString(ATTR_RULE_USER_TAGS);
					}
				}
			}catch(JSONException e){
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
	
	public static class PurchaseOption{
		public String scope;//only for get offering
		public String price_type;//only for get offering
		/**
		 * Zero when the key is absent or null.
		 */
		public float price;//only for get offering
		public String ticket_lifetime_type;//only for get offering
		/**
		 * Kept as a string; no number is parsed from it.
		 */
		public String ticket_lifetime;//only for get offering
		
		public PurchaseOption(JSONObject obj){
			scope = null;
			price_type = null;
			price = 0;
			ticket_lifetime_type = null;
			ticket_lifetime = null;
			try{
				if(obj != null){
					if(obj.has(ATTR_PURCHASE_OPTIONS_SCOPE) && !obj.isNull(ATTR_PURCHASE_OPTIONS_SCOPE)){
						scope = obj.getString(ATTR_PURCHASE_OPTIONS_SCOPE);
					}
					if(obj.has(ATTR_PURCHASE_OPTIONS_PRICE_TYPE) && !obj.isNull(ATTR_PURCHASE_OPTIONS_PRICE_TYPE)){
						price_type = obj.getString(ATTR_PURCHASE_OPTIONS_PRICE_TYPE);
					}
					if(obj.has(ATTR_PURCHASE_OPTIONS_PRICE) && !obj.isNull(ATTR_PURCHASE_OPTIONS_PRICE)){
						// The value is read as a string and then parsed to a float, so "9.90"
						// becomes 9.9f.
						price = Float.valueOf(obj.getString(ATTR_PURCHASE_OPTIONS_PRICE));
					}
					if(obj.has(ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME_TYPE) && !obj.isNull(ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME_TYPE)){
						ticket_lifetime_type = obj.getString(ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME_TYPE);
					}
					if(obj.has(ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME) && !obj.isNull(ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME)){
						ticket_lifetime = obj.getString(ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME);
					}
				}
			}catch(JSONException e){
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
}
