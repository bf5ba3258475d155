/*
 * Checks MySysData as named key-value stores, and TimeUtil's server clock offsets, string and
 * millis conversions, and relative time labels. Values written through one MySysData are read back
 * by a new instance with the same name, so storage is keyed by that name and outlives the object.
 * TimeUtil is used only through static calls, so its clock offsets are shared process-wide.
 */
package com.syterix.mylibbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MySysDataAndTimeUtilTest {

	@Test
	public void storedSettingsReadBackByFileAndKey() {
		Context ctx = RuntimeEnvironment.getApplication();
		MySysData user = new MySysData(ctx, "user_data");
		user.putString("login_username", "alice");
		user.putInt("tab", 3);
		user.putDouble("offset", -2.5);
		// The same key is written in another store, so the test can show that clear() affects only
		// user_data.
		new MySysData(ctx, "default_data").putString("login_username", "other");

		MySysData again = new MySysData(ctx, "user_data");
		assertEquals("alice", again.getString("login_username", null));
		assertEquals(3, again.getInt("tab", 2));
		assertEquals(-2.5, again.getDouble("offset", 7.0), 0.0);
		// Unknown keys give the caller's default.
		assertEquals(2, again.getInt("missing", 2));
		assertEquals(7.0, again.getDouble("missing", 7.0), 0.0);
		// This key is never written here, so the given default true comes back.
		assertTrue(again.getBoolean("MYSYSDATA_KEY_VOICETESTLISTPAGE_IS_SHOW_TIPS", true));

		again.clear();
		assertNull(new MySysData(ctx, "user_data").getString("login_username", null));
		assertEquals("other", new MySysData(ctx, "default_data").getString("login_username", null));
	}

	@Test
	public void serverClocksKeepTheirOwnOffsets() {
		long now = System.currentTimeMillis();
		// The aqua clock is set an hour ahead and the wfesTif clock a minute behind. Each keeps
		// its own offset, while currentTimeMillis stays on the device clock. The tolerance is 1 s.
		TimeUtil.aquaTimeSynchronization(now + 3600000L);
		TimeUtil.wfesTifTimeSynchronization(now - 60000L);
		assertEquals(now + 3600000L, TimeUtil.aquaCurrentTimeMillis(), 1000);
		assertEquals(now - 60000L, TimeUtil.wfesTifCurrentTimeMillis(), 1000);
		assertEquals(now, TimeUtil.currentTimeMillis(), 1000);
	}

	@Test
	public void serverTimeFormats() throws Exception {
		long t = TimeUtil.formatStrToMillis("2024-02-10 08:05:09", "yyyy-MM-dd HH:mm:ss");
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-02-10 08:05:09").getTime(), t);
		assertEquals("2024.2.10 08:05", TimeUtil.formatRingingDayTime(t, "yyyy.M.d HH:mm"));
		// A string that does not match the pattern gives 0 instead of throwing.
		assertEquals(0, TimeUtil.formatStrToMillis("2024-02-10T08:05:09Z", "yyyy-MM-dd HH:mm:ss"));

		assertEquals("2024-02-01", TimeUtil.getMonthFirstDay("2024-02"));
		assertEquals("2024-02-29", TimeUtil.getMonthLastDay("2024-02"));
		// An unparseable month gives an empty string.
		assertEquals("", TimeUtil.getMonthLastDay("bad"));
		// Adding 30 days crosses the end of a 29-day February.
		assertEquals("2024.3.11", TimeUtil.formDateToDayFormatString(new SimpleDateFormat("yyyy-MM-dd").parse("2024-02-10"), 30, "yyyy.M.d"));

		assertEquals("01:05", TimeUtil.secondsToString(65));
		// Under an hour the result is mm:ss; otherwise it is HH:mm:ss.
		assertEquals("01:00:05", TimeUtil.secondsToString(3605));
	}

	@Test
	public void relativeTimes() {
		long now = TimeUtil.formatStrToMillis("2024-02-10 12:00:00", "yyyy-MM-dd HH:mm:ss");
		// Labels depend on distance from now: under a minute gives 刚刚, then minutes, then hours.
		// Two days back prints the full date and time.
		assertEquals("刚刚", TimeUtil.formatMillisecond(now - 30000L, now));
		assertEquals("5分钟前", TimeUtil.formatMillisecond(now - 5 * 60000L, now));
		assertEquals("3小时前", TimeUtil.formatMillisecond(now - 3 * 3600000L, now));
		assertEquals("2024-02-08 12:00", TimeUtil.formatMillisecond(now - 2 * 86400000L, now));

		assertEquals("今天 09:30", TimeUtil.formatTime(now - 150 * 60000L, now));
		// formatTime labels by calendar day, not elapsed time. 12 h 1 min before noon is 23:59 on
		// the previous day, and a year back prints the full date.
		assertEquals("昨天 23:59", TimeUtil.formatTime(now - (12 * 60 + 1) * 60000L, now));
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.add(Calendar.YEAR, -1);
		assertEquals("2023-02-10 12:00", TimeUtil.formatTime(c.getTimeInMillis(), now));
	}
}
