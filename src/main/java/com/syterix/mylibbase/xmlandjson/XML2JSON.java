/*
 * Converts an XML string into a JSONObject while the object is being constructed. The constructor
 * drops everything up to the last "?>" and feeds the rest to a SAX handler. The handler keeps a
 * stack of open elements in jsonList. On each start tag it adds an array under the tag name to the
 * parent, or to the root json, and pushes an object holding the attributes with "@" prefixes. Text
 * is added to the top object under elementValue. On each end tag the object is popped into its
 * parent's array. endDocument runs formatJSON to collapse one-item and text-only arrays, and
 * getJSONObject returns the result, or null if the document was never started.
 */
package com.syterix.mylibbase.xmlandjson;

import android.util.Xml;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * An Object form for an XML Stream
 */

public class XML2JSON{

	private static Logger Log = Logger.getLogger(XML2JSON.class);
	public static final String ELEMENT_VALUE = "elementValue";
	public static final String ELEMENT_URI = "elementURI";
	
	private JSONObject json;
	private ArrayList<JSONObject> jsonList;
	
	private ContentHandler contentHandler = new ContentHandler() {

		@Override
		public void setDocumentLocator(Locator locator) {

		}

		@Override
		public void startPrefixMapping(String prefix, String uri) throws SAXException {

		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			try {
				// The top of the stack is the parent of the new element; an empty stack means it
				// is a root element. The array is created once per tag name, so repeated sibling
				// tags share it.
				if(jsonList.size() > 0){
					JSONObject tmpJson = jsonList.get(jsonList.size() - 1);
					if(!tmpJson.has(qName)){
						tmpJson.put(qName, new JSONArray());
					}
				}else{
					if(!json.has(qName)){
						json.put(qName, new JSONArray());
					}
				}
				JSONObject element = new JSONObject();
				if (attributes.getLength() > 0) {
					for (int i = 0; i < attributes.getLength(); i++) {
						// The "@" prefix lets formatJSON tell attributes apart from child element
						// keys.
						element.put("@" + attributes.getQName(i), attributes.getValue(i));
					}
				}
				jsonList.add(element);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		@Override
		public void startDocument() throws SAXException {
			// Only json is reset here; jsonList keeps whatever the constructor gave it.
			json = new JSONObject();
			
		}

		@Override
		public void skippedEntity(String name) throws SAXException {

		}

		@Override
		public void processingInstruction(String target, String data) throws SAXException {

		}

		@Override
		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {

		}

		@Override
		public void endPrefixMapping(String prefix) throws SAXException {

		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if(jsonList.size() > 0){
				try {
					if (jsonList.size() > 1 ) {
						// The parent is second from the top. For <a><b>1</b><b>2</b></a>, each
						// closing b is added to a's "b" array, giving
						// [{"elementValue":"1"},{"elementValue":"2"}].
						JSONObject tmpJson = jsonList.get(jsonList.size() - 2);
						//如果当前Element有兄弟Element就把关联他们的值保存到同一个JSONArray中，保证生成JSON时，兄弟Element的值能放在JSONArray中
						JSONArray tmpArray = tmpJson.getJSONArray(qName);
						tmpArray.put(jsonList.get(jsonList.size() - 1 ));
						jsonList.remove(jsonList.size() - 1);
					}else{
						// A single open element is a root, so it goes into the root json array for
						// its tag and the stack is emptied.
						JSONArray tmpArray = json.getJSONArray(qName);
						tmpArray.put(jsonList.get(0));
						jsonList.clear();
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}

		@Override
		public void endDocument() throws SAXException {
			if(json != null){
				formatJSON(json);
			}
		}

		@Override
		public void characters(char[] chars, int start, int length) throws SAXException {
			try {
				if (length > 0) {
					if(jsonList.size() > 0){
						JSONObject current = jsonList.get(jsonList.size() - 1);
						// One text node can arrive in several chunks, and all text the parser
						// reports inside an element goes to the top object, so each chunk is added
						// to the existing value.
						current.put(ELEMENT_VALUE, current.optString(ELEMENT_VALUE) + new String(chars, start, length));
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	};

	public XML2JSON(String xml) {
		super();
		json = null;
		jsonList = new ArrayList<JSONObject>();
		try {
			// Cutting after the last "?>" removes the XML declaration and any earlier processing
			// instructions before parsing.
			if(xml.lastIndexOf("?>") >= 0){
				xml = xml.substring(xml.lastIndexOf("?>") + 2);
			}
			Log.info("XML:\n" + xml);
			Xml.parse(xml, contentHandler);
		} catch (SAXException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		
	}

	/**
	 * Returns the parsed JSON
	 * 
	 * @return the json object
	 */
	public JSONObject getJSONObject() {
		return json;
	}
	
	/**
	 * 格式化Json，
	 * 将只保存elementValue字段的JSONObject转换为至保存elementValue字段的JSONString
	 * 将没有Element子属性的JSONObject转换为空的JSONObject
	 * @param json
	 */
	private JSONObject formatJSON(JSONObject json){
		// Works recursively on each child-element key, all of which hold arrays. An empty array
		// becomes {}. A single item is reduced to its text when elementValue is its only key,
		// becomes {} when it has no keys, and is otherwise kept as the object. With several items,
		// text-only items are replaced in place by their strings. A JSONException skips this
		// object's remaining keys.
		JSONArray keys = json.names();
		if(keys != null){
			try {
				for(int i=0;i<keys.length();i++){
					// Attribute and elementValue keys hold strings, and getJSONArray would throw
					// on them.
					if(!keys.getString(i).startsWith("@")&&!keys.getString(i).equals(ELEMENT_VALUE)){
						JSONArray tempArray = json.getJSONArray(keys.getString(i));
						if(tempArray.length() == 0){
							json.put(keys.getString(i), new JSONObject());
						}else if(tempArray.length() == 1){
							JSONObject tempValueJSONObject = formatJSON(tempArray.getJSONObject(0));
							// For example, "b":[{"elementValue":"1"}] becomes "b":"1", but
							// "b":[{"@id":"x","elementValue":"1"}] stays an object.
							if (tempValueJSONObject != null && tempValueJSONObject.names() != null && tempValueJSONObject.names().length() == 1 && tempValueJSONObject.has(ELEMENT_VALUE)) {
								json.put(keys.getString(i), tempValueJSONObject.getString(ELEMENT_VALUE));
							}else if(tempValueJSONObject != null && (tempValueJSONObject.names() == null || tempValueJSONObject.names().length() == 0)){
								json.put(keys.getString(i), new JSONObject());
							}else{
								json.put(keys.getString(i),tempValueJSONObject);
							}
						}else{
							for(int j=0; j < tempArray.length(); j++){
								JSONObject jsonValues = formatJSON(tempArray.getJSONObject(j));
								if (jsonValues != null && jsonValues.names() != null && jsonValues.names().length() == 1 && jsonValues.has(ELEMENT_VALUE)) {
									tempArray.put(j, jsonValues.getString(ELEMENT_VALUE));
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			
		}
		return json;
	}
	
	@Override
	protected void finalize()throws Throwable {
		jsonList.clear();
		super.finalize();
	}
}
