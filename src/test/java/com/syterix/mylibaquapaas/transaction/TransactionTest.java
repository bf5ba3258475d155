/*
 * Checks how orders, tickets, offerings, products and ticket history read their JSON. It also
 * drives order creation, confirmation, charging and coupon repricing against a FakePaas started
 * fresh for each test. create, confirm, charge and check return their result directly.
 * updateUseCoupon reports through a Handler instead, so that test waits on the main looper with
 * await(). Each server route is given relative to the REST root that FakePaas.reply adds.
 */
package com.syterix.mylibaquapaas.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.FakePaas;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibaquapaas.product.Product;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The JSON rules of orders, offerings, tickets and products, and the order/offering requests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransactionTest {
	private FakePaas server;
	private ClassUser user;
	/** kept here: the library holds handlers only weakly */
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		server = new FakePaas();
		// No transaction host is given, so the ticket call below also reaches the fake server at
		// its main address.
		user = new ClassUser(new AquaPaas(server.address(), null, null, "key1", "s3cret", "mobile"));
		user.setData("alice", "u1", "tok", 3600, "ref", "dev");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Idles the main looper until the handler got its message. */
	private Message await(final Message[] got) throws Exception {
		// Runs up to 500 rounds of executing queued main-looper work and sleeping 10 ms, about 5 s
		// in all, because the reply arrives from another thread. Returns null when no message
		// came.
		for (int i = 0; i < 500 && got[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return got[0];
	}

	private static Handler catcher(final Message[] got) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a message once handleMessage returns, so a copy is kept
				// instead.
				got[0] = Message.obtain(msg);
			}
		};
	}

	@Test
	public void orderAnswerMergesGivenKeysAndBringsItsAssetsTickets() throws Exception {
		Order order = new Order(user, new JSONObject("{\"order_id\":\"o1\",\"status\":\"paid\",\"exe_price\":\"9.9\","
				+ "\"assets\":[{\"asset_type\":\"livecourse\",\"asset_id\":\"c1\",\"tickets\":[{\"ticket_id\":\"t1\","
				+ "\"offering_quota\":3,\"offering_used_quota\":1,\"metadata\":{\"coursehourID\":\"h1\"}}]}]}"));

		// setByJSONObject overwrites only the keys present in the new JSON: order_id, exe_price
		// and assets stay, and status changes.
		order.setByJSONObject(new JSONObject("{\"status\":\"delivered\"}"));

		assertEquals("o1", order.order_id);
		assertEquals("delivered", order.status);
		assertEquals(9.9f, order.exe_price, 0);
		Ticket ticket = order.assets[0].tickets[0];
		assertEquals("t1", ticket.ticket_id);
		// Quota left is 3 - 1 = 2. Each ticket holds the same ClassUser as its order.
		assertEquals(2, ticket.offering_quota - ticket.offering_used_quota);
		assertEquals("h1", ticket.metadata.getString("coursehourID"));
		assertSame(user, ticket.mUser);
	}

	@Test
	public void orderIsCreatedConfirmedAndChargedOnItsOwnPath() throws Exception {
		server.reply("POST", "/order", 200, "{\"order_id\":\"o7\",\"status\":\"created\",\"assets\":[{\"asset_id\":\"b1\"}]}");
		server.reply("PUT", "/order/o7/confirm", 200, "{\"order_id\":\"o7\",\"status\":\"confirmed\"}");
		server.reply("POST", "/order/o7/charge", 200, "{\"appid\":\"wx1\",\"prepayid\":\"p1\",\"package\":\"Sign=WXPay\"}");
		// These arguments become the create query: offering_id of1, specification s1--s2,
		// use_time_end and coupon_id cp1. The order id o7 comes from the create answer and forms
		// the confirm and charge paths.
		Order order = new Order(user, "coursehourbooking", "b1", "of1", "s1--s2", "2030-01-01T00:00:00Z", "cp1");

		assertTrue(order.create(true).isSuccess());
		FakePaas.Request create = server.last();
		assertEquals("of1", create.query.get("offering_id"));
		assertEquals("s1--s2", create.query.get("specification"));
		assertEquals("2030-01-01T00:00:00Z", create.query.get("use_time_end"));
		assertEquals("cp1", create.query.get("coupon_id"));
		assertEquals("created", order.status);
		// The fake server would still answer 200, so this refusal comes from the order itself.
		assertFalse("an order is created once", order.create(true).isSuccess());

		assertTrue(order.confirm(true).isSuccess());
		assertEquals("confirmed", order.status);
		Order.ChargeResult charge = order.charge("weixin_app_pay", new JSONObject().put("app_id", "wx1"), true);

		assertTrue(charge.xhResult.isSuccess());
		assertEquals("weixin_app_pay", server.last().query.get("pay_method"));
		// Charge sends the pay method as a query parameter and the extra JSON as the raw body. The
		// answer's package field lands in _package.
		assertEquals("{\"app_id\":\"wx1\"}", server.last().body);
		assertEquals("p1", charge.prepayid);
		assertEquals("Sign=WXPay", charge._package);
	}

	@Test
	public void checkListsOfferingsAndACouponRepricesTheSameOfferingInPlace() throws Exception {
		server.reply("POST", "/ticket/available", 200, "{\"ticket\":null,\"match\":[{\"offering_id\":\"of1\","
				+ "\"purchase_options\":[{\"price\":\"20\",\"price_currency\":\"RMB\"}]}]}");
		CheckTicket check = new CheckTicket(user, "product", "p1", true);

		assertTrue(check.check(null, true).isSuccess());
		// check sends always_match=true and a body with an empty assets list.
		assertEquals("true", server.last().query.get("always_match"));
		assertEquals("{\"assets\":[]}", server.last().body);
		assertNull(check.ticket);
		Offering offering = check.offerings[0];
		assertEquals("exe_price defaults to price", 20f, offering.purchase_options[0].exe_price, 0);
		assertNull(offering.coupon_id);

		// This answer lists of0 first. The offering at index 0 is still updated from the of1
		// entry, so matching is by offering_id, and the object is changed in place rather than
		// replaced.
		server.reply("POST", "/ticket/available", 200, "{\"match\":[{\"offering_id\":\"of0\"},{\"offering_id\":\"of1\","
				+ "\"coupon_id\":\"cp9\",\"purchase_options\":[{\"price\":20,\"exe_price\":15}]}]}");
		Message[] got = new Message[1];
		handler = catcher(got);
		offering.updateUseCoupon("cp9", handler);

		// This successful answer reaches the handler as what 0.
		assertEquals(0, await(got).what);
		assertEquals("cp9", server.last().query.get("coupon_id"));
		assertSame(offering, check.offerings[0]);
		assertEquals("cp9", offering.coupon_id);
		assertEquals(15f, offering.purchase_options[0].exe_price, 0);
	}

	@Test
	public void productPricesAreUnsetUnlessGivenAndHistoryTimesAreLocal() throws Exception {
		Product product = new Product(user, new JSONObject("{\"product_id\":\"p1\",\"metadata\":{\"ext_id\":\"E7\"}}"));
		// Absent price, alt_price and score_points read as -1, so an unset value differs from 0.
		assertEquals(-1f, product.price, 0);
		assertEquals(-1f, product.alt_price, 0);
		assertEquals(-1, product.score_points);
		assertEquals("E7", product.metadata.ext_id);

		TicketHistory history = new TicketHistory(user, new JSONObject("{\"create_time\":\"2024-01-02T03:04:05Z\","
				+ "\"product_used_quota\":5,\"ticket0\":{\"ticket_id\":\"t1\",\"product_used_quota\":2}}"));
		// create_time in UTC becomes epoch millis, and createTime is that instant formatted in the
		// device time zone. Used quota 5 minus the nested ticket0's 2 gives 3.
		assertEquals(1704164645000L, history.longCreateTime);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1704164645000L)), history.createTime);
		assertEquals(3, history.product_used_quota - history.ticket0.product_used_quota);
	}
}
