/*
 * Parses an sdkconfig XML stream with a pull parser into an SdkConfig. Each element directly under
 * the root becomes a map of its attributes in items, except settings, which fills a Settings from
 * its own attributes and from the text of its child elements. The flags inSettings and settingName
 * carry state from one parser event to the next. Any exception aborts the whole parse, and the
 * method returns null.
 */
package com.galvizo.sdk.util;

import android.util.Xml;

import com.galvizo.sdk.config.SdkConfig;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an sdkconfig document: every element under the root except &lt;settings&gt; is one
 * monitoring entry (its attributes by name); &lt;settings&gt; holds capacity, interval and timeout,
 * as attributes or as child elements.
 */
public class ConfigParser {

	/** Null when the stream is not a well-formed document. */
	public static SdkConfig parse(InputStream in) {
		SdkConfig config = new SdkConfig();
		config.items = new ArrayList<Map<String, String>>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			boolean inSettings = false;
			String settingName = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					// The root element is depth 1, so depth 2 is a child of the root. A second
					// settings element replaces the Settings built from the first.
					if (parser.getDepth() == 2 && parser.getName().equals("settings")) {
						inSettings = true;
						config.settings = new SdkConfig.Settings();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							setSetting(config.settings, parser.getAttributeName(i), parser.getAttributeValue(i));
						}
					} else if (parser.getDepth() == 2) {
						Map<String, String> item = new HashMap<String, String>();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							item.put(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						config.items.add(item);
					} else if (inSettings && parser.getDepth() == 3) {
						// Only direct children of settings are read. Deeper elements, and elements
						// nested inside an entry, are ignored.
						settingName = parser.getName();
					}
				} else if (event == XmlPullParser.TEXT && settingName != null) {
					setSetting(config.settings, settingName, parser.getText().trim());
				} else if (event == XmlPullParser.END_TAG) {
					// At an END_TAG, getDepth still reports the closing element's depth, so depth
					// 2 means settings or an entry has closed. settingName is cleared so that text
					// after a child closes is not read.
					if (parser.getDepth() == 2) {
						inSettings = false;
					}
					settingName = null;
				}
			}
		} catch (Exception e) {
			// Catches XML and I/O errors, and also runtime errors such as a TEXT event in a
			// settings child when settings is absent.
			Logger.log("sdkconfig parse failed: " + e);
			return null;
		}
		return config;
	}

	/**
	 * Unknown names are ignored. Values are kept as unparsed strings, so a non-numeric capacity
	 * still passes through here.
	 */
	private static void setSetting(SdkConfig.Settings settings, String name, String value) {
		if (name.equals("capacity")) {
			settings.capacity = value;
		} else if (name.equals("interval")) {
			settings.interval = value;
		} else if (name.equals("timeout")) {
			settings.timeout = value;
		}
	}
}
