package com.syterix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.syterix.campusstraightcn.AppRun;
import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.campusstraightcn.MainActivity;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.counter.Counter;
import com.syterix.myrabbitmq.RabbitQueue;
import com.syterix.unionlogin.AppUnionLogin;

import java.net.Socket;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The message service from the program's start, against the stand-in AquaPaaS and a real RabbitMQ
 * (started here with `rabbitmq-server -detached` when none listens on localhost:5672).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusStraightApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationServiceTest {
	private static final String AMQP = "amqp://guest:guest@localhost:5672/%2F";
	private AppRun run;
	private Connection amqp;
	private Channel channel;
	private String queue;

	static void ensureRabbitMQ() throws Exception {
		if (!listening()) {
			new ProcessBuilder("rabbitmq-server", "-detached").inheritIO().start().waitFor();
			for (int i = 0; i < 120 && !listening(); i++) {
				Thread.sleep(500);
			}
		}
	}

	private static boolean listening() {
		try {
			new Socket("localhost", 5672).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private int consumers() throws Exception {
		return channel.queueDeclarePassive(queue).getConsumerCount();
	}

	private static void network(Application app, boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_MOBILE, 0, true, state));
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Before
	public void setUp() throws Exception {
		ensureRabbitMQ();
		run = new AppRun();
		ConnectionFactory factory = new ConnectionFactory();
		factory.setUri(AMQP);
		amqp = factory.newConnection();
		channel = amqp.createChannel();
	}

	@After
	public void tearDown() throws Exception {
		if (queue != null) {
			channel.queueDelete(queue);
		}
		amqp.close();
		run.close();
	}

	@Test
	public void afterLoginAMessageShowsANotificationWhoseTapOpensItsPageNetworkAndLogoutStopAndRestart() throws Exception {
		final Application app = run.app;
		// the start's message service (created as the device does) listens after the login's broadcast on
		// the user's queue, which the server made when it handed out the configuration; a name of this
		// run's own on the shared message server
		run.loginToHome(seed -> seed.getJSONObject("paas").getJSONObject("notification").put("notification_queue", "notification-" + UUID.randomUUID()),
				"student01", "student01pass");
		User user = AppUnionLogin.mLocalService.getPasSUser();
		assertTrue(user.getConfiguration(true));
		queue = user.configuration.notification_queue;
		run.waitFor(() -> consumers() == 1);

		// without a title the message is dropped: only the next one is shown
		JSONObject untitled = new JSONObject().put("type", "course").put("message", "xyzd://home");
		channel.basicPublish("", queue, null, new JSONObject().put("type", "notify").put("content", untitled).toString().getBytes("UTF-8"));
		JSONObject content = new JSONObject().put("type", "course").put("title", "New course")
				.put("body", "Spoken English is open").put("message", "xyzd://modulepage?module=mooc").put("counter_name", "notice");
		JSONObject message = new JSONObject().put("type", "notify").put("from", "paas").put("content", content);
		channel.basicPublish("", queue, null, message.toString().getBytes("UTF-8"));
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		run.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("New course", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Spoken English is open", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent badge = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().orElse(null);
		assertNotNull(badge);
		assertEquals("1", badge.getStringExtra("badge_count"));

		// the tap: MainActivity opens the message's page and counts the open
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		run.controller.newIntent(tap);
		run.waitForPageOf("com.syterix.liblivelecture.");
		final Counter counter = new Counter(AppUnionLogin.mLocalService.getPasSUser(), "", "notice");
		run.waitFor(() -> counter.get(true).isSuccess() && counter.counter.optInt("open") == 1);

		// the network broadcast: lost → disconnected; back → connected again with the stored login
		network(app, false);
		run.waitFor(() -> consumers() == 0);
		network(app, true);
		run.waitFor(() -> consumers() == 1);

		CampusStraightApplication.loginUser.logout();
		run.waitFor(() -> consumers() == 0);
	}

	@Test
	public void aNetworkBroadcastUnderWayWhenTheQueueClosesDoesNotReconnectIt() throws Exception {
		queue = "rabbitqueue-" + UUID.randomUUID();
		channel.queueDeclare(queue, false, false, false, null);
		RabbitQueue rabbitQueue = new RabbitQueue(run.app, AMQP, queue, new Handler(Looper.getMainLooper()));
		rabbitQueue.setNeedDeclareQueue(false);
		rabbitQueue.connectServerInThread();
		assertEquals(1, consumers());
		// the broadcast's beat starts on its own thread and waits while the queue closes
		synchronized (rabbitQueue) {
			network(run.app, true);
			run.idle(50);
			rabbitQueue.close();
		}
		Thread.sleep(2000);
		assertEquals(0, consumers());
	}
}
