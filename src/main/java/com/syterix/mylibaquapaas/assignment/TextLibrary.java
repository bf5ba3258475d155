package com.syterix.mylibaquapaas.assignment;

import com.syterix.mylibbase.JSONUtils;

import org.json.JSONObject;

/**
 * A test library (题库) related to a homework, from which consolidation (巩固) exercises are drawn.
 */
public class TextLibrary {
	public static final String ATTR_TEST_LIBRARY_ID = "test_library_id";
	public static final String ATTR_COMMENT = "comment";

	public String test_library_id = null;
	/** the library's name as shown to the student */
	public String comment = null;

	public TextLibrary(JSONObject jsonObject) {
		if (jsonObject != null) {
			test_library_id = JSONUtils.getString(jsonObject, ATTR_TEST_LIBRARY_ID);
			comment = JSONUtils.getString(jsonObject, ATTR_COMMENT);
		}
	}
}
