/*
 * Parses one cookie style description from JSON into public fields: icon size, a moving mode with
 * optional motion arguments, and an animation flag with optional frame arguments. The constructor
 * does all parsing once. getIconURL later turns the stored icon path into a full URL through the
 * AquaData's tif client.
 */
package com.syterix.unionlogin.aqua;

import com.syterix.aqua.aqua;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CookieStyle
{
	private static Logger Log = Logger.getLogger(CookieStyle.class);

	public String cookiestyleid = null;
	private String iconurl = null;
	private AquaData mAquaData = null;
	public int iconwidth = 0;
	public int iconheight = 0;
	/**
	 * Defaults to 1, unlike the other numeric fields, and keeps that value when the JSON has no
	 * movingmode.
	 */
	public int movingmode = 1;

	public static class MovingArg
	{
		public int direction = 0;
		public String screenposition = null;
		public int duration = 0;
		public int repeat = 0;
	}

	/**
	 * Null when the JSON has no movingarg object. It is created whenever the key holds an object,
	 * even an empty one, and then its fields keep their zero or null defaults.
	 */
	public MovingArg movingarg = null;
	public int animated = 0;

	public static class AnimationArg
	{
		public int animationpages = 0;
		public int fps = 0;
		public int interval = 0;
	}

	/**
	 * Follows the same rule as movingarg: null without the key, and filled with defaults for an
	 * empty object.
	 */
	public AnimationArg animationarg = null;

	public CookieStyle(AquaData mAquaData, JSONObject cookiestyle)
	{
		this.mAquaData = mAquaData;
		// A null JSON leaves every field at its default.
		if (cookiestyle != null)
		{
			try
			{
				// Each key is optional and a JSON null is skipped. A wrong type, such as text
				// where an int is read, throws JSONException; the catch below then stops parsing,
				// so later keys keep their defaults.
				if (cookiestyle.has("cookiestyleid") && !cookiestyle.isNull("cookiestyleid"))
				{
					cookiestyleid = cookiestyle.getString("cookiestyleid");
				}
				if (cookiestyle.has("iconurl") && !cookiestyle.isNull("iconurl"))
				{
					iconurl = cookiestyle.getString("iconurl");
				}
				if (cookiestyle.has("iconwidth") && !cookiestyle.isNull("iconwidth"))
				{
					iconwidth = cookiestyle.getInt("iconwidth");
				}
				if (cookiestyle.has("iconheight") && !cookiestyle.isNull("iconheight"))
				{
					iconheight = cookiestyle.getInt("iconheight");
				}
				if (cookiestyle.has("movingmode") && !cookiestyle.isNull("movingmode"))
				{
					movingmode = cookiestyle.getInt("movingmode");
				}
				if (cookiestyle.has("movingarg") && !cookiestyle.isNull("movingarg"))
				{
					JSONObject reStringObject = cookiestyle.getJSONObject("movingarg");
					movingarg = new MovingArg();
					if (reStringObject != null)
					{
						if (reStringObject.has("direction") && !reStringObject.isNull("direction"))
						{
							movingarg.direction = reStringObject.getInt("direction");
						}
						if (reStringObject.has("screenposition") && !reStringObject.isNull("screenposition"))
						{
							movingarg.screenposition = reStringObject.getString("screenposition");
						}
						if (reStringObject.has("duration") && !reStringObject.isNull("duration"))
						{
							movingarg.duration = reStringObject.getInt("duration");
						}
						if (reStringObject.has("repeat") && !reStringObject.isNull("repeat"))
						{
							movingarg.repeat = reStringObject.getInt("repeat");
						}
					}
				}
				if (cookiestyle.has("animated") && !cookiestyle.isNull("animated"))
				{
					animated = cookiestyle.getInt("animated");
				}
				if (cookiestyle.has("animationarg") && !cookiestyle.isNull("animationarg"))
				{
					JSONObject reStringObject = cookiestyle.getJSONObject("animationarg");
					animationarg = new AnimationArg();
					if (reStringObject != null)
					{
						if (reStringObject.has("animationpages") && !reStringObject.isNull("animationpages"))
						{
							animationarg.animationpages = reStringObject.getInt("animationpages");
						}
						if (reStringObject.has("fps") && !reStringObject.isNull("fps"))
						{
							animationarg.fps = reStringObject.getInt("fps");
						}
						if (reStringObject.has("interval") && !reStringObject.isNull("interval"))
						{
							animationarg.interval = reStringObject.getInt("interval");
						}
					}
				}
			}
			catch (JSONException e)
			{
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	/**
	 * Relative icon URLs are resolved against the cookie style image folder.
	 */
	public String getIconURL()
	{
		String returnValue = iconurl;
		// Any value that starts with "http", https included, is returned as it is. Without a tif
		// client a relative path comes back unresolved, and a null iconurl returns null.
		if (returnValue != null && !returnValue.startsWith("http"))
		{
			aqua mAqua = mAquaData.getTifAqua();
			if (mAqua != null)
			{
				returnValue = mAqua.formatRequestURI("GET", "/default/tif/courseobjects/cookiestyle/images/"
						+ iconurl);
			}
		}
		return returnValue;
	}
}
