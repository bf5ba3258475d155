/*
 * Holds a numeric outcome code plus optional call details, which whoever produces the result fills
 * in as public fields. getMessage turns the code into a fixed Chinese text. toJSONObject packs the
 * code, that text and every set field into one flat JSON object, nesting only CalleeService.
 * Nothing here checks that the fields fit the code, so a failure result may still carry call
 * details.
 */
package com.syterix.callprocessingcenter;

import com.syterix.aqua.appobject.AppService;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of one call-processing step: a code (0 = success, others name what failed, see
 * getMessage) and the call details the step knew, handed to the UI inside Task.mResult.
 */
public class Result {
	private static Logger Log = Logger.getLogger(Result.class);

	/**
	 * The only constructor overwrites this value, so every instance carries the code it was built
	 * with.
	 */
	private int code = 1;

	/**
	 * A null string or object field means the producer did not set it, and toJSONObject then
	 * leaves its key out.
	 */
	public String CallerName = null;
	public String CallerRoutingKey = null;
	public String CalleeName = null;
	public String CalleeRoutingKey = null;
	public AppService CalleeService = null;
	/**
	 * The primitive fields serviceCode, waitTimeout and isTransfer have no unset state, so they
	 * are always written, as 0 or false by default.
	 */
	public int serviceCode = 0;
	public String serviceName = null;
	public String ConfID = null;
	public String ConfName = null;
	public String ConfDisplayName = null;
	public String callType = null;
	public long waitTimeout = 0;
	public boolean isTransfer = false;
	public String reason = null;
	public String callRecordObjectID = null;
	public String userMessage = null;
	public String monitorRoutingKey = null;

	public Result(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * The text of the current code; an unknown code gives "未知错误(code)".
	 */
	public String getMessage() {
		// Codes 25, 28 to 32, 34, 35, anything above 48 and anything below 0 reach the default;
		// for example, code 30 yields "未知错误(30)".
		switch (code) {
		case 0: return "成功";
		case 1: return "操作失败";
		case 2: return "正在通话中";
		case 3: return "登录MCU失败";
		case 4: return "注销MCU失败";
		case 5: return "创建会议失败";
		case 6: return "加入会议失败";
		case 7: return "离开会议失败";
		case 8: return "销毁会议失败";
		case 9: return "启动播放器失败";
		case 10: return "发送呼叫消息失败";
		case 11: return "发送挂断消息失败";
		case 12: return "发送应答消息失败";
		case 13: return "发送拒接消息失败";
		case 14: return "没有等待应答的呼叫";
		case 15: return "发送开始转接消息失败";
		case 16: return "发送转接消息失败";
		case 17: return "被转接方没有响应";
		case 18: return "发送完成转接消息失败";
		case 19: return "发送取消转接消息失败";
		case 20: return "发送监控消息失败";
		case 21: return "通话中不能监控";
		case 22: return "发送用户消息失败";
		case 23: return "没有该监控";
		case 24: return "监控等待应答超时";
		case 26: return "没有照片监控";
		case 27: return "拍照上传不可用";
		case 33: return "没有MCU用户";
		case 36: return "应答不属于当前呼叫";
		case 37: return "拒接不属于当前呼叫";
		case 38: return "没有可挂断的呼叫";
		case 39: return "挂断不属于当前呼叫";
		case 40: return "当前通话不能转接";
		case 41: return "完成转接不属于当前通话";
		case 42: return "转接不属于当前通话";
		case 43: return "没有进行中的转接";
		case 44: return "取消转接不属于当前通话";
		case 45: return "没有可发送的用户消息";
		case 46: return "收到的用户消息为空";
		case 47: return "加入监控会议失败";
		case 48: return "会议不存在";
		default: return "未知错误(" + code + ")";
		}
	}

	/**
	 * Null fields are left out; code and message are always written.
	 */
	public JSONObject toJSONObject() {
		JSONObject ret = new JSONObject();
		try {
			ret.put("code", code);
			ret.put("message", getMessage());
			// putOpt skips null values, which is how unset fields stay out of the object.
			ret.putOpt("CallerName", CallerName);
			ret.putOpt("CallerRoutingKey", CallerRoutingKey);
			ret.putOpt("CalleeName", CalleeName);
			ret.putOpt("CalleeRoutingKey", CalleeRoutingKey);
			// Checked before converting, since calling toJSONObject on a null service would throw.
			if (CalleeService != null) {
				ret.put("CalleeService", CalleeService.toJSONObject());
			}
			ret.put("serviceCode", serviceCode);
			ret.putOpt("serviceName", serviceName);
			ret.putOpt("ConfID", ConfID);
			ret.putOpt("ConfName", ConfName);
			ret.putOpt("ConfDisplayName", ConfDisplayName);
			ret.putOpt("callType", callType);
			ret.put("waitTimeout", waitTimeout);
			ret.put("isTransfer", isTransfer);
			ret.putOpt("reason", reason);
			ret.putOpt("callRecordObjectID", callRecordObjectID);
			ret.putOpt("userMessage", userMessage);
			ret.putOpt("monitorRoutingKey", monitorRoutingKey);
		} catch (JSONException e) {
			// The object is still returned, holding only the keys put before the failure.
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return ret;
	}
}
