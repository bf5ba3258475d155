/*
 * Reads a teacher's comment on one course hour through the UserDataItem base, built with kscomment
 * and the course hour id, and unpacks its JSON value into public fields. get(Handler) runs the
 * blocking get(true) on this class's own thread pool and posts the result to the handler.
 * get(boolean) fills in the commenter, the time, the comment template and the per-item scores,
 * resolving the template through UnionGlobalData.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquatif.TeacherCommentModule;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.userdata.UserDataItem;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherComment extends UserDataItem {

	private static Logger Log = Logger.getLogger(TeacherComment.class);
	private static final int cpuCount = Runtime.getRuntime().availableProcessors();
	/**
	 * Pool shared by all instances and sized at twice the processor count; for example, 4 cores
	 * give 8 threads.
	 */
	private static final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(cpuCount * 2,
			new MyDefaultThreadFactory("aquaPaas"));
	private UnionGlobalData mUnionGlobalData = null;
	private static final String ATTR_COMMENT_TEACHER = "CommentTeacher";
	private static final String ATTR_COMMENT_TIME = "CommentTime";
	private static final String ATTR_TEMPLATE_ID = "TemplateID";
	private static final String ATTR_SCORE = "Score";
	/**
	 * 课时id
	 */
	public String coursehourID = null;
	/**
	 * 评论老师
	 */
	public String CommentTeacher = null;
	/**
	 * 评论时间
	 */
	public String CommentTime = null;
	/**
	 * 评论模板
	 */
	public TeacherCommentModule module = null;
	/**
	 * 评分
	 */
	public ArrayList<TeacherCommentModule.TeacherCommentItem> Score = null;

	/**
	 * 获取结果的次数
	 */
	public int getTimes = 0;

	/**
	 * 构造函数；
	 * 
	 * @param user
	 *            用户对象；
	 * @param coursehourId
	 */
	public TeacherComment(UnionGlobalData unionGlobalData, User user, String coursehourId) {
		super(user, "kscomment", coursehourId);
		Score = new ArrayList<TeacherCommentModule.TeacherCommentItem>();
		mUnionGlobalData = unionGlobalData;
		coursehourID = coursehourId;
	}

	public boolean get(final Handler handler) {
		boolean ret = false;
		// With an empty key nothing is scheduled and false is returned, so the handler never gets
		// a message.
		if (!TextUtils.isEmpty(key)) {
			fixedThreadPool.execute(new MyRunnable(handler) {
				@Override
				public void run() {
					XHResult r = get(true);
					Message msg = r.toMessage();
					wHandler.sendMessage(msg);
				}
			});
			ret = true;
		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.syterix.mylibaquapaas.userdata.UserDataItem#get(boolean)
	 */
	@Override
	public XHResult get(boolean waite) {
		// The base call fetches the item and fills value; fields are parsed only when that call
		// succeeded.
		XHResult result = super.get(waite);
		if (result.isSuccess()) {
			if (!TextUtils.isEmpty(value)) {
				try {
					JSONObject CommentObject = new JSONObject(value);
					// Each field is overwritten only when the JSON holds a non-empty string for
					// it, so values from an earlier call survive a sparse response.
					if (!TextUtils.isEmpty(JSONUtils.getString(CommentObject, ATTR_COMMENT_TEACHER)))
						CommentTeacher = JSONUtils.getString(CommentObject, ATTR_COMMENT_TEACHER);
					if (!TextUtils.isEmpty(JSONUtils.getString(CommentObject, ATTR_COMMENT_TIME)))
						CommentTime = JSONUtils.getString(CommentObject, ATTR_COMMENT_TIME);
					if (!TextUtils.isEmpty(JSONUtils.getString(CommentObject, ATTR_TEMPLATE_ID)))
						module = mUnionGlobalData.getTeacherCommentModule(
								JSONUtils.getString(CommentObject, ATTR_TEMPLATE_ID), waite);
					JSONArray ScoreArr = CommentObject.optJSONArray(ATTR_SCORE);
					// Score is emptied on every parse but module is not, so a module from an
					// earlier call can still be paired with new scores.
					Score.clear();
					// Scores are kept only when their count equals the template's item count: with
					// 3 items and a 3-element Score array, item i is paired with score i, but with
					// 2 elements Score stays empty.
					if (ScoreArr != null && ScoreArr.length() > 0 && module != null
							&& module.items.size() == ScoreArr.length()) {
						for (int i = 0; i < module.items.size(); i++)
							Score.add(new TeacherCommentModule.TeacherCommentItem(module.items.get(i),
									JSONUtils.getString(ScoreArr, i)));
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			} else {
				// A successful fetch with an empty value is reported as a failure.
				result.setIsSuccess(false);
			}
		}
		// Counts every call, whether it failed or not.
		getTimes++;
		return result;
	}

}
