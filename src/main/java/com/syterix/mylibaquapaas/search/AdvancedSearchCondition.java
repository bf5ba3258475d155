/*
 * Holds one per-field search filter made of an attribute name, a value and a comparison option,
 * and writes it out as two parameters: the value under the name, and the option's short code under
 * the name plus "_op". The output goes either into a JSON object or into a URL query fragment.
 * When the constructor gets a null or empty name it ignores all three arguments, so attrName stays
 * null and option stays equal.
 */
package com.syterix.mylibaquapaas.search;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedSearchCondition {
	private static Logger Log = Logger.getLogger(AdvancedSearchCondition.class);

	/**
	 * Each constant maps to the short code the server expects, such as contain to "lk" or between
	 * to "bt"; toString returns that code, not the constant name.
	 */
	public enum Option {
		contain("lk"), equal("eq"), in("in"), greater("gt"), less("lt"), greaterOrEqual(
				"gte"), lessOrEqual("lte"), between("bt");
		private String name;

		private Option(String str) {
			name = str;
		}

		public String toString() {
			return name;
		}
	}

	private String attrName = null;
	private String attrValue = null;
	private Option option = Option.equal;

	public AdvancedSearchCondition(String _name, String _value, Option _option) {
		if (_name != null && _name.length() > 0) {
			attrName = _name;
			attrValue = _value;
			if (_option != null) {
				option = _option;
			}
		}
	}

	public void setOption(Option _option) {
		if (_option != null) {
			option = _option;
		}
	}

	public void setAttrValue(String _value) {
		attrValue = _value;
	}

	/**
	 * A null value is written as an empty string, so the name key is always present next to its
	 * _op key.
	 */
	public void setParameterToJSONObject(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				jsonObject.put(attrName, attrValue == null ? "" : attrValue);
				jsonObject.put(attrName + "_op", option.toString());
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	/**
	 * Example: name "title", value "a b" and option contain give "title=a+b&title_op=lk". Returns
	 * null when there is no name or the UTF-8 encoding step throws.
	 */
	public String toString() {
		if (attrName != null && attrName.length() > 0) {
			try {
				StringBuilder builder = new StringBuilder();
				builder.append(this.attrName);
				builder.append("=");
				builder.append(attrValue == null ? "" : URLEncoder
						.encode(attrValue, "UTF-8"));
				builder.append("&");
				builder.append(this.attrName);
				builder.append("_op");
				builder.append("=");
				builder.append(option.toString());
				return builder.toString();
			} catch (UnsupportedEncodingException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return null;
	}
}
