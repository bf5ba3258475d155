/*
 * Seeds the two preference stores the settings page writes, loads them through
 * TifDefaultValue.getSettingValue, and checks that each value lands in its matching static field,
 * including the xhr fake-data switch.
 */
package com.syterix.libtiftvformobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.syterix.mylibbase.MySysData;
import com.syterix.mylibxhr.xhr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The meeting client reads what the settings page stores. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TifDefaultValueTest {

	@After
	public void tearDown() {
		// The test turns the static xhr.useFakeData on through the stored setting, and the static
		// outlives the test, so it is turned off again for the tests that follow.
		xhr.useFakeData = false;
	}

	@Test
	public void settingsPageValuesReachTheClient() {
		Context ctx = RuntimeEnvironment.getApplication();
		MySysData defaults = new MySysData(ctx, "default_data");
		defaults.putString(TifDefaultValue.SP_domainUri, "/cdmi_domains/school/");
		defaults.putBoolean(TifDefaultValue.SP_useLoadBalance, true);
		defaults.putBoolean(TifDefaultValue.SP_UseFakeData, true);
		// the settings page keeps the walkie-talkie switch under the app's key
		defaults.putBoolean("com.syterix.campusstraightcn.SettingDefaultValue.WTMode", true);
		// The MCU address is read from the user_data store, not from default_data like the other
		// keys.
		new MySysData(ctx, "user_data").putString(TifDefaultValue.SP_McuIP, "mcu.host:9000");

		TifDefaultValue.getSettingValue(ctx);

		assertEquals("/cdmi_domains/school/", TifDefaultValue.domainUri);
		assertTrue(TifDefaultValue.useLoadBalance);
		assertTrue(TifDefaultValue.WTMode);
		assertEquals("mcu.host:9000", TifDefaultValue.mcuIP);
		assertTrue(xhr.useFakeData);
	}
}
