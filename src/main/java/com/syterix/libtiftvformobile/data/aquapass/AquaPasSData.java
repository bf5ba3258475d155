/*
 * Keeps one process-wide AquaPaaS session in static fields: the client, the logged-in user and
 * that user's two favorites lists. The constructor creates the client at most once, and login then
 * builds or reuses a User that is bound to that client. On a successful login, both favorites
 * lists are rebuilt for that user, so the constructor must run before login.
 */
package com.syterix.libtiftvformobile.data.aquapass;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

public class AquaPasSData {
	private static Logger Log = Logger.getLogger(AquaPasSData.class);

	public static com.syterix.mylibaquapaas.User pasSUser = null;
	public static com.syterix.mylibaquapaas.AquaPaas userAquaPasS = null;
	public static FavoriteCourseHourList courseHourFavoriteList = null;
	public static FavoriteLiveCourseList livecourseFavoriteList = null;

	public AquaPasSData(String _ipAddress, String _appKey, String _appSecret) {
		// The client is created only the first time, so later constructions with a different
		// address or key are ignored.
		if (userAquaPasS == null) {
			try {
				// One server carries the PaaS, transaction and wedo requests.
				userAquaPasS = new com.syterix.mylibaquapaas.AquaPaas(_ipAddress, _ipAddress, _ipAddress,
						_appKey, _appSecret, "android_phone");
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	public static boolean login(String userName) {
		boolean ret = false;
		// The existing User is reused when the name matches exactly; any other name replaces it.
		if (pasSUser == null || pasSUser.user_name.compareTo(userName) != 0) {
			try {
				pasSUser = new com.syterix.mylibaquapaas.User(userAquaPasS,
						userName, User.EUserType.aqua);
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
				return false;
			}
		}
		if (pasSUser.login(true).isSuccess()) {
			ret = true;
			// The live-course list reads AquaPasSData.pasSUser in its constructor, so it has to be
			// built after pasSUser is assigned above.
			courseHourFavoriteList = new FavoriteCourseHourList(
					AquaPasSData.pasSUser);
			livecourseFavoriteList = new FavoriteLiveCourseList();
		}
		return ret;
	}
}
