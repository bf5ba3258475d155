package com.syterix.libtiftvformobile.data;

import android.annotation.SuppressLint;

import com.syterix.libtiftvformobile.TifDefaultValue;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class MyData {
	private static Logger Log = Logger.getLogger(MyData.class);
	public static String userType = "00011";
		
	public static void setUserType(String _userType){
		userType = _userType;
	}
	@SuppressLint("SimpleDateFormat")
	public static xhr.xhrResponse getResponse(xhr.xhrParameter param) {
		xhr.xhrResponse response = new xhr.xhrResponse();
		if (param == null || param.url == null || param.url == ""){
			return response;
		}
		String url = new String(param.url);
		try {
			if (param.putData != null && param.method == "GET") {
				if (url.indexOf("?") < 0) {
					url += "?";
				} else {
					url += "&";
				}
				JSONArray names = param.putData.names();
				for (int i = 0; names != null && i < names.length(); i++) {
					if (i > 0){
						url += "&";
					}
					url += URLEncoder.encode(names.getString(i), "UTF-8") + "="
							+ URLEncoder.encode(param.putData.getString(names.getString(i)), "UTF-8");
				}
			}
			
			// Exact match on the whole URL, so any query string appended above makes the login
			// branch miss. The putData "@password" value becomes userType and "@accountName"
			// becomes the user id; a missing field keeps the previous value.
			if (url.compareTo("http://" + TifDefaultValue.wfesIP + ":" + TifDefaultValue.wfesPort + "/rest/dojo/liveevent/user/user/loginex/wfes") == 0) {//登录
				response.code = 200;
				userType = param.putData != null && param.putData.has("@password") ? param.putData.getString("@password") : userType;
				TifDefaultValue.userId = param.putData != null && param.putData.has("@accountName") ? param.putData.getString("@accountName") : TifDefaultValue.userId;
				// Bit 1 of the binary user type marks a teacher
				try {
					// Example: "00011" parses to 3, and 3 & 2 == 2, so teacherId = userId. "00001"
					// gives 1, so teacherId keeps its old value. A non-binary string is only
					// logged, and the reply is still 200.
					if ((Integer.parseInt(userType,2) & 0x0002) == 2){
						TifDefaultValue.teacherId = TifDefaultValue.userId;
					}
				} catch (NumberFormatException e) {
					ConfigureLog4J.printStackTrace(e,Log);
				}
				// The joinsession branch below matches only this same token, so the two must stay
				// identical.
				response.result = "{\"identifier\":\"id\",\"numRows\":\"1\",\"isThresholdExceed\":\"false\",\"isSingleObject\":\"true\",\"items\":[{\"@type\":\"loginResult\",\"@userID\":\""
						+ TifDefaultValue.userId
						+"\",\"@userName\":\""
						+ TifDefaultValue.userId
						+"\",\"@token\":\"6ac98868-b5c6-47f7-9300-fdaa112f1bde\",\"@status\":\"1\"}]}";
			}

			//<!-- Organization -->
			if (url.indexOf("http://" + TifDefaultValue.wfesIP + ":" + TifDefaultValue.wfesPort + "/rest/dojo/liveevent/user/userinorganization/wfes?") == 0) {//用户信息
				response.code = 200;
				response.result = "{\"items\":[{\"@type\":\"userInOrganizationData\",\"@userID\":\""
						+ TifDefaultValue.userId
						+ "\",\"userInOrganizationExts\":{\"userInOrganizationExt\":[{\"@userType\":\""
						+ userType
						+ "\",\"@organizationName\":\"deeeedd\",\"@organizationCode\":\"CCC01\",\"regionList\":{\"region\":[{\"@regionName\":\"Zone001\",\"@regionCode\":\"Z01\"}]}}]}}]}";
			}

			//<!-- 取得MediaCenter服务器路径(z) -->
			if (url.compareTo("http://" + TifDefaultValue.wfesIP + ":" + TifDefaultValue.wfesPort + "/rest/dojo/liveevent/configuration/getconfiguration/wfes?configurationItemKey=mediaCenterEndpoint") == 0) {
				response.code = 200;
				response.result = "{\"identifier\":\"id\",\"numRows\":\"1\",\"isThresholdExceed\":\"false\",\"isSingleObject\":\"true\",\"items\":[{\"@type\":\"configurationItemModel\",\"@configurationItemValue\":\"http://192.168.104.225/mover/fixed\",\"@configurationItemKey\":\"mediaCenterEndpoint\"}]}";
			}

			//<!-- 取得MessageCenter服务器路径(z) -->
			if (url.compareTo("http://" + TifDefaultValue.wfesIP + ":" + TifDefaultValue.wfesPort + "/rest/dojo/liveevent/configuration/getconfiguration/wfes?configurationItemKey=messageCenterEndpoint") == 0) {
				response.code = 200;
				response.result = "{\"identifier\":\"id\",\"numRows\":\"1\",\"isThresholdExceed\":\"false\",\"isSingleObject\":\"true\",\"items\":[{\"@type\":\"configurationItemModel\",\"@configurationItemValue\":\"" + TifDefaultValue.messageIP + "\",\"@configurationItemKey\":\"messageCenterEndpoint\"}]}";
			}

			//<!-- 列出所有无限制开放课 -->
			if (url.indexOf("http://" + TifDefaultValue.wfesIP + ":" + TifDefaultValue.wfesPort + "/rest/dojo/liveevent/coursehour/listunlimitedcoursehours/wfes?") == 0) {//无限制开放课
				// Builds one course hour spanning today, 00:00:00 to 23:59:59, in the formatter's
				// default time zone, with TifDefaultValue.ConfName as its id.
				response.code = 200;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				response.result = "{\"identifier\":\"id\",\"numRows\":\"11\",\"isThresholdExceed\":\"false\",\"isSingleObject\":\"false\",\"items\":[{\"@type\":\"courseHourModel\",\"@teacherName\":\"DemoTeacher\",\"@teacherID\":\""
						+ TifDefaultValue.teacherId
						+ "\",\"@statusMessage\":\"Resource (Conference) prepare failure\",\"@status\":\"3\",\"@regionCode\":\"Z01\",\"@preparationStatus\":\"0\",\"@organizationCode\":\"00001\",\"@needRecording\":\"1\",\"@mediaType\":\"1\"" 
						+ ",\"@endTime\":\"" + sdf.format(new Date(TimeUtil.currentTimeMillis())) + " 23:59:59\"" 
						+ ",\"@email\":\"demo.teacher@mail.example\",\"@courseName\":\"无限制公开课-1\",\"@courseHourID\":\"" 
						+ TifDefaultValue.ConfName 
						+ "\",\"@courseCode\":\"25\",\"@classroomID\":\"index\",\"@cellPhoneNumber\":\"13800000001\"" 
						+ ",\"@beginTime\":\"" + sdf.format(new Date(TimeUtil.currentTimeMillis())) + " 00:00:00\",\"@authenticationType\":\"0\",\"@accountName\":\"demo.teacher\"}]}";
			}

			//<!-- 列出所有课时 -->
			if (url.indexOf("http://" + TifDefaultValue.wfesIP + ":" + TifDefaultValue.wfesPort + "/rest/dojo/liveevent/coursehour/coursehours/wfes?") == 0) {
				response.code = 200;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sql = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The first item leaves the items array open so the loop can append more before it
				// is closed.
				response.result = "{\"identifier\":\"id\",\"numRows\":\"11\",\"isThresholdExceed\":\"false\",\"isSingleObject\":\"false\",\"items\":[{\"@type\":\"courseHourModel\",\"@teacherName\":\"DemoTeacher\",\"@teacherID\":\"" 
						+ TifDefaultValue.teacherId 
						+ "\",\"@statusMessage\":\"Resource (Conference) prepare failure\",\"@status\":\"3\",\"@regionCode\":\"Z01\",\"@preparationStatus\":\"0\",\"@organizationCode\":\"00001\",\"@needRecording\":\"1\",\"@mediaType\":\"2\"" 
						+ ",\"@endTime\":\"" + sdf.format(new Date(TimeUtil.currentTimeMillis())) + " 23:59:59\"" 
						+ ",\"@email\":\"demo.teacher@mail.example\",\"@courseName\":\"无限制公开课-1\",\"@courseHourID\":\"" 
						+ TifDefaultValue.ConfName
						+ "\",\"@courseCode\":\"25\",\"@classroomID\":\"index\",\"@cellPhoneNumber\":\"13800000001\"" 
						+ ",\"@beginTime\":\"" + sdf.format(new Date(TimeUtil.currentTimeMillis())) + " 00:00:00\",\"@authenticationType\":\"0\",\"@accountName\":\"demo.teacher\"}";
				// Three one-minute course hours starting now, three minutes apart
				long it = (long) 60 * 1000;
				long currentTimeMillis = TimeUtil.currentTimeMillis();
				// it = 60000 ms, and i takes 0, 180000 and 360000, stopping before 540000, which
				// gives three items. With now = 10:00:00 they run 10:00–10:01, 10:03–10:04 and
				// 10:06–10:07.
				for(long i = 0; i < 9 * it; i += it * 3){
					response.result += ",{\"@type\":\"courseHourModel\",\"@teacherName\":\"DemoTeacher\",\"@teacherID\":\""
							+ TifDefaultValue.teacherId 
							+ "\",\"@statusMessage\":\"Resource (Conference) prepare failure\",\"@status\":\"3\",\"@regionCode\":\"Z01\",\"@preparationStatus\":\"0\",\"@organizationCode\":\"00001\",\"@needRecording\":\"1\",\"@mediaType\":\"2\""
							+ ",\"@endTime\":\"" + sql.format(new Date(currentTimeMillis + i + it)) 
							+ "\",\"@email\":\"demo.teacher@mail.example\",\"@courseName\":\"无限制公开课-1\",\"@courseHourID\":\"" 
							+ TifDefaultValue.ConfName 
							+ "\",\"@courseCode\":\"25\",\"@classroomID\":\"index\",\"@cellPhoneNumber\":\"13800000001\"" 
							+ ",\"@beginTime\":\"" + sql.format(new Date(currentTimeMillis + i)) 
							+ "\",\"@authenticationType\":\"0\",\"@accountName\":\"demo.teacher\"}";
				}
				// Closes the items array and the outer object opened in the first item.
				response.result += "]}";
			}

			//<!-- 获取指定课程资料 -->
			if (url.compareTo("http://" + TifDefaultValue.wfesIP + ":" + TifDefaultValue.wfesPort + "/rest/dojo/liveevent/course/getcoursefulldata/wfes?courseCode=25") == 0) {
				response.code = 200;
				response.result = "{\"identifier\":\"id\",\"numRows\":\"1\",\"isThresholdExceed\":\"false\",\"isSingleObject\":\"true\",\"items\":[" +
						"{\"@type\":\"courseModel\",\"@teacherID\":\"" 
						+ TifDefaultValue.teacherId 
						+ "\",\"@teacherName\":\"DemoTeacher\",\"@regionCode\":\"Z01\",\"@organizationCode\":\"00001\",\"@needRecording\":\"1\"" 
						+ ",\"@mediaType\":\"2\",\"@maxStudentNumber\":\"456\",\"@externalCode\":\"6\",\"@endDate\":\"2014-07-30\"" 
						+ ",\"@description\":\"无限制公开课\",\"@courseType\":\"1\",\"@courseName\":\"无限制公开课-1\",\"@courseMaster\":\"demo.teacher@mail.example\",\"@courseCode\":\"25\"" 
						+ ",\"@beginDate\":\"2013-05-01\",\"@authenticationType\":\"0\",\"@authenticationTime\":\"1\"}]}";
			}


			//<!-- 取得主播服务器地址(v) -->
			if (url.compareTo("http://" + TifDefaultValue.wfesIP + ":" + TifDefaultValue.wfesPort + "/rest/dojo/liveevent/class/gettargetwfes?forceSwitch=0&classroomID=index") == 0) {
				response.code = 200;
				response.result = "{\"identifier\":\"id\",\"numRows\":\"1\",\"isThresholdExceed\":\"false\",\"isSingleObject\":\"true\",\"items\":[{\"@type\":\"targetWFESModel\",\"wfesIP\":\"" 
						+ TifDefaultValue.wfesIP 
						+ "\",\"wfesPort\":\"" + TifDefaultValue.wfesPort + "\"}]}";
			}

			//<!-- 加入会话,成功取得会话,返回票据 -->
			if (url.compareTo("http://" + TifDefaultValue.wfesIP + ":" + TifDefaultValue.wfesPort + "/rest/dojo/liveevent/user/user/joinsession/wfes?token=6ac98868-b5c6-47f7-9300-fdaa112f1bde") == 0) {
				response.code = 200;
				response.result = "{\"identifier\":\"id\",\"numRows\":\"1\",\"isThresholdExceed\":\"false\",\"isSingleObject\":\"true\",\"items\":[{\"@type\":\"joinSessionResult\",\"@userID\":\""
						+ TifDefaultValue.userId
						+"\",\"@token\":\"6ac98868-b5c6-47f7-9300-fdaa112f1bde\",\"@status\":\"1\"}]}";
			}

			// Exact match with deviceType first. The leave branch expects courseHourID first, so
			// reordering the parameters makes either branch miss.
			if (url.compareTo("http://" + TifDefaultValue.wfesIP + ":" + TifDefaultValue.wfesPort + "/rest/dojo/liveevent/coursehour/join/wfes?deviceType=1&courseHourID=" + TifDefaultValue.ConfName) == 0) {//加入课堂
				response.code = 200;
				response.result = "{\"identifier\":\"id\",\"numRows\":\"1\",\"isThresholdExceed\":\"false\",\"isSingleObject\":\"true\",\"items\":[{\"@type\":\"joinClassResult\",\"@status\":\"1\",\"exchangeAndQueue\":{\"@queue\":\"" 
								+ TifDefaultValue.userId
								+ "\",\"@exchange\":\"tif.sender\"},\"mcuConference\":{\"@mcuIP\":\""
								+ TifDefaultValue.mcuIP
								+ "\",\"@conference\":\""
								+ TifDefaultValue.ConfName
								+ "\"}}]}";
			}
			// Leaving succeeds with code 200 and an empty body.
			if (url.compareTo("http://" + TifDefaultValue.wfesIP + ":" + TifDefaultValue.wfesPort + "/rest/dojo/liveevent/coursehour/leave/wfes?courseHourID=" + TifDefaultValue.ConfName + "&deviceType=1") == 0) {//结束
				response.code = 200;
				response.result = "";
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e,Log);
		} catch (UnsupportedEncodingException e) {
			ConfigureLog4J.printStackTrace(e,Log);
		}
		return response;
	}
	
}
