/*
 * Models a grade object whose type, name and course list are kept in its metadata. setByJSONObject
 * reads those values and rebuilds gradeCourseList from a JSON array stored as a string.
 * toJSONObject writes the values back, turning the course array into a string again.
 */
package com.syterix.mydatatif.aquatif;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Grade extends aquaObject {
	private static Logger Log = Logger.getLogger(Grade.class);
	
	public static final String META_GRADE_TYPE = "grade_type";
	public static final String META_GRADE_NAME = "grade_name";
	public static final String META_GRADE_COURSES = "grade_courses";
	
	public static final String[] needFields = new String[]{
		META_GRADE_TYPE,
		META_GRADE_NAME,
		META_GRADE_COURSES,
	};
			
	public int gradeType = 0;
	public String gradeName = null;
	public JSONArray gradeCourses = null;
	public ArrayList<Course> gradeCourseList = new ArrayList<Course>();
	public UnionGlobalData mUnionGlobalData = null;
	
	public Grade(UnionGlobalData unionGlobalData, aqua aqua, String gradeName, String objectName) {
		super(aqua);
		mUnionGlobalData = unionGlobalData;
		this.objectName = objectName;
		this.gradeName = gradeName; 
	}

	public Grade(UnionGlobalData unionGlobalData, aqua aqua, JSONObject json ) {
		super(aqua);
		mUnionGlobalData = unionGlobalData;
		setByJSONObject( json );
	}
	
	@Override
	public boolean setByJSONObject(JSONObject json) {
		boolean result = super.setByJSONObject(json);
		if (result && json != null && json.has("metadata")
				&& !json.isNull("metadata")) {
			try {
				JSONObject metadata = json.getJSONObject("metadata");
				if (metadata.has(META_GRADE_TYPE)
						&& !metadata.isNull(META_GRADE_TYPE))
					gradeType = metadata.getInt(META_GRADE_TYPE);

				if (metadata.has(META_GRADE_NAME)
						&& !metadata.isNull(META_GRADE_NAME))
					gradeName = metadata
							.getString(META_GRADE_NAME);

				if (metadata.has(META_GRADE_COURSES)
						&& !metadata.isNull(META_GRADE_COURSES)) {
					// The metadata value is a string holding a JSON array, not an array itself. If
					// it fails to parse, the exception leaves gradeCourses and gradeCourseList as
					// they were.
					gradeCourses = new JSONArray(metadata.getString(META_GRADE_COURSES));

					// The list is rebuilt from scratch. A failure on one element keeps only the
					// courses before it, so a bad third entry leaves two.
					gradeCourseList.clear();
					if(gradeCourses != null && gradeCourses.length() > 0){
						for(int i = 0; i < gradeCourses.length(); i ++){
							gradeCourseList.add(new Course(mUnionGlobalData, gradeCourses.getJSONObject(i)));
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}
	
	@Override
	public JSONObject toJSONObject() {
		JSONObject json = super.toJSONObject();
		if (json != null && json.has("metadata") && !json.isNull("metadata")) {
			try {
				JSONObject metadata = json.getJSONObject("metadata");
				
				// A gradeType of 0 or below is omitted, so the default 0 never reaches the
				// metadata.
				if(gradeType > 0)
					metadata.put(META_GRADE_TYPE, gradeType);
				if(gradeName != null)
					metadata.put(META_GRADE_NAME, gradeName);
				// Written as a string to match the form setByJSONObject parses.
				if(gradeCourses != null)
					metadata.put(META_GRADE_COURSES, gradeCourses.toString());
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return json;
	}	
	
	@Override
    protected void finalize() throws Throwable {
		// Empties the course list before the object is collected.
		gradeCourseList.clear();
		super.finalize();
	}
	
}
