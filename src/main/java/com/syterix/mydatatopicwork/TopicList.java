package com.syterix.mydatatopicwork;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.aqua.appobject.AppOrganization;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.appobject.AppUserGroup;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaList;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libtopic.LibTopicDefaultValue;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.unionlogin.UnionLogin;

import org.json.JSONObject;

/**
 * Topics under the topic root folder that the logged-in user may see: every "all" topic, and
 * "range" topics whose range names the user, the user's organisation or one of the user's groups.
 * The whole list is read at once and ordered by sortBy.
 */
public class TopicList extends aquaObjectList {
	private UnionLogin mUnionLogin = null;
	private WeakHandler haveNewHandler = null;

	public TopicList(UnionLogin unionLogin, aqua aqua, String sortBy, Handler haveNewHander) {
		super(aqua);
		mUnionLogin = unionLogin;
		haveNewHandler = new WeakHandler(haveNewHander);
		AppUser appUser = unionLogin.getIecsAquaUser();
		String root = LibTopicDefaultValue.getTopicRootFolderPath(aqua, appUser);
		aquaQuery query = new aquaQuery("application/cdmi-container");
		int n = 0;
		query.setRootCondition(n, "parentURI", "==", root);
		query.setMetadataCondition(n++, Topic.META_TOPIC_TYPE, "==", Topic.TYPE_ALL);
		if (appUser != null && !TextUtils.isEmpty(appUser.objectID)) {
			n = setRangeCondition(query, n, root, Topic.META_TOPIC_PUBLICRANGE_PERSON, appUser.objectID);
		}
		AppOrganization organization = unionLogin.getIecsUserOrganization();
		if (organization != null && !TextUtils.isEmpty(organization.objectID)) {
			n = setRangeCondition(query, n, root, Topic.META_TOPIC_PUBLICRANGE_ORGNIZATIONS, organization.objectID);
		}
		AppUserGroup[] groups = unionLogin.getUserGroupObjects();
		if (groups != null) {
			for (AppUserGroup group : groups) {
				if (group != null && !TextUtils.isEmpty(group.objectID)) {
					n = setRangeCondition(query, n, root, Topic.META_TOPIC_PUBLICRANGE_GROUP, group.objectID);
				}
			}
		}
		query.setMetadataNeedAllFields(Topic.needFields);
		query.setOrderBy(Topic.getOrderBy(sortBy));
		setEachNumber(aquaList.EACH_NUMBER_GET_ALL);
		setAquaQuery(query);
	}

	/**
	 * The id is wrapped in commas so that only a whole entry of the list matches: ",12," does not
	 * match inside ",112,". Returns the next free condition index.
	 */
	private static int setRangeCondition(aquaQuery query, int n, String root, String rangeKey, String id) {
		query.setRootCondition(n, "parentURI", "==", root);
		query.setMetadataCondition(n, Topic.META_TOPIC_TYPE, "==", Topic.TYPE_RANGE);
		query.setMetadataCondition(n, rangeKey, "contains", "," + id + ",");
		return n + 1;
	}

	@Override
	public aquaObject getObjectByJSONObject(JSONObject obj) {
		Topic topic = new Topic(mUnionLogin, mAqua, obj);
		// Each topic checks for new content on its own and reports to haveNewHandler.
		topic.getHasNew(haveNewHandler.getHander());
		return topic;
	}
}
