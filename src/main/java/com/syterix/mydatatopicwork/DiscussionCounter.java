/*
 * Wraps the "discussion" counter of a user. Both methods send a change of +1 or -1 for one key,
 * re-read the counter and return that key's value. They return 1 when the key is null, the read
 * fails, the key is absent or null, or any exception is thrown.
 */
package com.syterix.mydatatopicwork;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.counter.Counter;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import org.json.JSONObject;

public class DiscussionCounter extends Counter {
	private static Logger Log = Logger.getLogger(DiscussionCounter.class);
	
	DiscussionCounter(User user,String userOid){
		super(user, "discussion", userOid);
	}
	
	public int get(String key,boolean isGetNewData){
		int ret = 1;
		if(key != null){
			try {
				JSONObject jsonChanges = new JSONObject();
				jsonChanges.put(key, 1);
				// The change is sent before the read, so the value returned is the one read after
				// this update.
				update(jsonChanges, 1, isGetNewData);
				XHResult result = get(isGetNewData);
				if(result.isSuccess()){
					if(counter != null && counter.has(key) && !counter.isNull(key)){
						ret = counter.getInt(key);
					}
				}
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}
	
	public int delete(String key,boolean isGetNewData){
		int ret = 1;
		if(key != null){
			try {
				JSONObject jsonChanges = new JSONObject();
				// Same flow as get, but the key is lowered by one.
				jsonChanges.put(key, -1);
				update(jsonChanges, 1, isGetNewData);
				XHResult result = get(isGetNewData);
				if(result.isSuccess()){
					if(counter != null && counter.has(key) && !counter.isNull(key)){
						ret = counter.getInt(key);
					}
				}
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}
}
