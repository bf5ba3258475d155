/*
 * Builds the query for call record objects stored in the user's call record folder and turns each
 * returned JSON object into a CallRecord. The mode decides which condition groups are added. Group
 * 0 matches records where the user was called, and in missed mode only missed ones. Group 1 is
 * added only in received mode and matches records where the user was the caller. Groups 2 and up
 * are added only in missed mode and match missed calls to each given service routing key.
 */
package com.syterix.libcommunicationdata;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectCtimeList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.callprocessingcenter.CallProcessingCenterDefaultValue;
import com.syterix.callprocessingcenter.CallRecord;

import org.json.JSONObject;

public class CallRecordList extends aquaObjectCtimeList {

	public static final int MODE_MISSEDCALL = 0;
	public static final int MODE_RECEIVED_CALL = 1;

	public CallRecordList(aqua _aqua, AppUser _appUser,
			String[] serviceRoutingKeys, int mode) {
		super(_aqua);
		aquaQuery _query = new aquaQuery("application/cdmi-object");

		// Without a user or routing key no condition is set, yet the query is still installed
		// below with the needed fields.
		if (_appUser != null && _appUser.routingKey != null) {
			// 用户作为被呼叫者的记录（未接模式下只取未接的）
			_query
					.setRootCondition(
							0,
							"parentURI",
							"== ",
							CallProcessingCenterDefaultValue
									.getCallRecordsRootFolderPath(mAqua,
											_appUser));
			// 取被叫者就自己
			_query.setMetadataCondition(0,
					CallRecord.META_RECORD_CALL_RESPONSE_ROUTINGKEY, "==",
					_appUser.routingKey);

			if (mode == MODE_MISSEDCALL)
				_query.setMetadataCondition(0,
						CallRecord.META_RECORD_CALL_STATUS, "==",
						CallRecord.STATUS_MISSED);

			// 用户作为呼叫者的记录
			if (mode == MODE_RECEIVED_CALL) {
				_query
						.setRootCondition(
								1,
								"parentURI",
								"== ",
								CallProcessingCenterDefaultValue
										.getCallRecordsRootFolderPath(mAqua,
												_appUser));
				// 取呼叫者就自己
				_query.setMetadataCondition(1,
						CallRecord.META_RECORD_CALLER_ROUTINGKEY, "==",
						_appUser.routingKey);
			}

			// Indices 0 and 1 are used for the user's own records, so service keys start at 2.
			// With two keys, groups 2 and 3 are filled and group 1 stays unset in this mode.
			if (mode == MODE_MISSEDCALL && null != serviceRoutingKeys
					&& serviceRoutingKeys.length > 0) {
				for (int i = 0; i < serviceRoutingKeys.length; i++) {
					// 用户作为服务号，所有呼叫该服务号的未接的记录
					_query
							.setRootCondition(
									i + 2,
									"parentURI",
									"== ",
									CallProcessingCenterDefaultValue
											.getCallRecordsRootFolderPath(mAqua,
													_appUser));
					_query.setMetadataCondition(i + 2,
							CallRecord.META_RECORD_CALL_ROUTINGKEY, "=="
									, serviceRoutingKeys[i]);
							_query.setMetadataCondition(i + 2,
							CallRecord.META_RECORD_CALL_STATUS, "==",
							CallRecord.STATUS_MISSED);
				}
			}

		}
		_query.setMetadataNeedAllFields(CallRecord.needFields);
		setAquaQuery(_query);
	}
	
	@Override
	public aquaObject getObjectByJSONObject(JSONObject obj) {
		// Each JSON object in the result becomes a CallRecord bound to this list's aqua instance.
		return new CallRecord(mAqua, obj);
	}
}
