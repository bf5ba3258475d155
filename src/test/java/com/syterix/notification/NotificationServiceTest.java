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
import android.os.Looper;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.counter.Counter;
import com.syterix.mylibbase.BroadcastNotice;

import java.net.Socket;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServer;

/**
 * The message service against the stand-in AquaPaaS and a real RabbitMQ (started here with
 * `rabbitmq-server -detached` when none listens on localhost:5672).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationServiceTest {
	private static final String AMQP = "amqp://guest:guest@localhost:5672/%2F";
	private StubServer server;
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

	/** Runs the main looper until the condition holds (at most 30 s). */
	private static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out: " + what);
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
		server = StubServer.start(0);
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
		StubServer.stop();
	}

	private User login() throws Exception {
		User user = new User(new AquaPaas(server.address(), server.address(), null, "campusapp", "campusapp-secret", "mobile"),
				"student01", User.EUserType.aqua);
		assertTrue(user.login(true).isSuccess());
		return user;
	}

	@Test
	public void loginListensAMessageShowsATappableNotificationNetworkAndLogoutStopAndRestart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the server's side: the user's queue, named by the user's notification configuration
		User user = login();
		assertTrue(user.getConfiguration(true));
		queue = user.configuration.notification_queue;
		channel.queueDeclare(queue, false, false, false, null);

		Intent start = new Intent(app, NotificationService.class);
		start.putExtra(NotificationService.INTENT_PACKAGE_NAME, app.getPackageName());
		start.putExtra(NotificationService.INTENT_CLASS_NAME, "com.syterix.campusstraightcn.MainActivity");
		Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);

		// what UserLogin broadcasts after a login
		Intent login = new BroadcastNotice(app);
		login.setAction(MyBroadcastReceiver.ACTION_USER_LOGIN);
		login.putExtra(NotificationService.INTENT_PARAM_IP_ADDRESS, server.address());
		login.putExtra(NotificationService.INTENT_PARAM_TRANSACTION_IP_ADDRESS, server.address());
		login.putExtra(NotificationService.INTENT_PARAM_APP_KEY, "campusapp");
		login.putExtra(NotificationService.INTENT_PARAM_APP_SECRET, "campusapp-secret");
		login.putExtra(NotificationService.INTENT_PARAM_DEVICE_MODEL, "mobile");
		login.putExtra(NotificationService.INTENT_PARAM_USER_NAME, "student01");
		app.sendBroadcast(login);
		await("the service consumes the user's queue", () -> consumers() == 1);

		// without a title the message is dropped: only the next one is shown
		JSONObject untitled = new JSONObject().put("type", "course").put("message", "xyzd://home");
		channel.basicPublish("", queue, null, new JSONObject().put("type", "notify").put("content", untitled).toString().getBytes("UTF-8"));
		JSONObject content = new JSONObject().put("type", "course").put("title", "New course hour")
				.put("body", "Spoken English starts at 10:00").put("message", "xyzd://home").put("counter_name", "notice");
		JSONObject message = new JSONObject().put("type", "notify").put("from", "paas").put("content", content);
		channel.basicPublish("", queue, null, message.toString().getBytes("UTF-8"));
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await("a notification", () -> shadowOf(nm).getAllNotifications().size() == 1);

		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("New course hour", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Spoken English starts at 10:00", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// a tap opens MainActivity with the page link and the counter to update
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals("xyzd://home", tap.getStringExtra("message"));
		assertEquals("com.syterix.campusstraightcn.MainActivity",
				app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		Intent badge = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().orElse(null);
		assertNotNull(badge);
		assertEquals("1", badge.getStringExtra("badge_count"));

		// what MainActivity does with the tapped notification's counter
		NotificationData.updateCounter(user, tap.getStringExtra("counter_name"));
		final Counter counter = new Counter(user, "", "notice");
		await("the counter is updated", () -> counter.get(true).isSuccess() && counter.counter.optInt("open") == 1);

		// the network broadcast: lost → disconnected; back → connected again with the stored login
		network(app, false);
		await("disconnected without network", () -> consumers() == 0);
		network(app, true);
		await("reconnected with the network", () -> consumers() == 1);

		Intent logout = new BroadcastNotice(app);
		logout.setAction(MyBroadcastReceiver.ACTION_USER_LOGOUT);
		app.sendBroadcast(logout);
		await("the service stops consuming", () -> consumers() == 0);
	}
}
