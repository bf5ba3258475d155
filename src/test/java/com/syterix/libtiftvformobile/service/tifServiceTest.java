/*
 * Drives tifService the way the platform would: an invite URI goes to tifService.start, the queued
 * service intent is run by hand, and the activity the service starts is inspected. A complete
 * invite must open TifActivity with the meeting or favourite-list action and copy the invite's
 * user, domain and password into InitLibraryTif. An invite missing fields must start no activity.
 */
package com.syterix.libtiftvformobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


import com.syterix.libtiftvformobile.InitLibraryTif;
import com.syterix.libtiftvformobile.TifActivity;
import com.syterix.libtiftvformobile.data.UserLoginLogout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A meeting invite handed to tifService opens the meeting client for the invite's user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class tifServiceTest {
	/**
	 * Carries user, domain and password but no course hour; each test appends what it needs.
	 */
	private static final String INVITE = "campus://openmeeting?userId=student01&domain=.school&userPwd=student01pass";

	private Intent handInvite(String uri, boolean openFavoriteList) {
		Application app = RuntimeEnvironment.getApplication();
		tifService.start(app, uri, openFavoriteList);
		// Robolectric records a started service instead of running it, so the intent is taken from
		// the shadow and the service is created and sent one start command by hand.
		Intent serviceIntent = shadowOf(app).getNextStartedService();
		Robolectric.buildService(tifService.class, serviceIntent).create().startCommand(0, 1);
		// Null when the service started no activity, which the incomplete-invite check relies on.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void inviteOpensTheMeetingOfItsCourseHourForItsUser() {
		// A different user is marked as logged in, so the test can see the invite replace the user
		// and clear loginPass.
		InitLibraryTif.iecsUserId = "teacher01";
		UserLoginLogout.loginPass = true;
		Intent act = handInvite(INVITE + "&courseHourID=H1001", false);
		assertEquals(TifActivity.class.getName(), act.getComponent().getClassName());
		assertEquals(tifService.INTENT_ACTION_OPENMEETING, act.getAction());
		assertEquals("H1001", act.getStringExtra(tifService.INTENT_COURSEHOURID));
		assertEquals("student01", InitLibraryTif.iecsUserId);
		assertEquals(".school", InitLibraryTif.iecsDomain);
		assertEquals("student01pass", InitLibraryTif.iecsUserPwd);
		// another user than the one logged in: the client logs in again
		assertFalse(UserLoginLogout.loginPass);
	}

	@Test
	public void favouritesInviteOpensTheListAndAnIncompleteInviteOpensNothing() {
		Intent act = handInvite(INVITE, true);
		assertEquals(tifService.INTENT_ACTION_OPENFAVORITELIST, act.getAction());
		assertNull(act.getStringExtra(tifService.INTENT_COURSEHOURID));
		// Only a userId, with no domain or password, so the service starts nothing.
		assertNull(handInvite("campus://openmeeting?userId=student01", false));
	}
}
