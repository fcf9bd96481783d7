/*
 * Robolectric tests that launch AppActivity, call Payment.skymobiPay for a pay point, and check
 * the result that ShadowPurchase records. Both the shadow's fields and the stub's paid flag are
 * static, so each test resets them first to keep one test's state out of the next. Confirmed
 * purchases go through the AlertDialog buttons. Unconfirmed ones go straight to the stub SDK,
 * whose message reaches Payhandle once the main looper is idled.
 */
package org.cocos2dx.cpp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.skymobi.pay.sdk.SkyPayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private AppActivity activity;

	@Before
	public void launch() {
		ShadowPurchase.result = null;
		ShadowPurchase.index = -1;
		SkyPayServer.paid = false;
		// setup() runs onCreate, which sets Payment.activity and fills payInfo.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	private static AlertDialog pay(int payPoint, boolean isSecondConfirm) {
		Payment.skymobiPay(payPoint, isSecondConfirm);
		// Idling runs the posted dialog work and handler messages before the dialog or result is
		// checked.
		shadowOf(getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void start() {
		assertSame(activity, Payment.activity);
		assertEquals(13, Payment.payInfo.size());
		assertEquals("800", Payment.payInfo.get("4").get(Payment.ORDER_INFO_PAY_PRICE));
		assertEquals("1_zhiyifu_", Payment.CHANNELID);
	}

	@Test
	public void confirmedPurchase() {
		Purchase.g_sgIndex = 7;
		AlertDialog dialog = pay(4, true);
		// Pay point 4 has price "800" in payInfo, and the message shows 8.0, which is 800 divided
		// by 100.
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("只需信息费8.0元。"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// Cancelling reports nothing to native code, neither success nor failure.
		assertNull(ShadowPurchase.result);

		// 描述中的 % 原样显示
		dialog = pay(3, true);
		assertTrue(shadowOf(dialog).getMessage().toString().contains("永久增加20%，"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("success", ShadowPurchase.result);
		// The reported index is g_sgIndex (7), not the pay point (3).
		assertEquals(7, ShadowPurchase.index);
	}

	@Test
	public void sdkPurchaseUnpaid() {
		Purchase.g_sgIndex = 5;
		pay(5, false);
		String order = Payment.mOrderInfo;
		assertTrue(order, order.startsWith("payMethod=sms&systemId=YOUR_SYSTEM_ID&channelId=1_zhiyifu_&payPointNum=5&useAppUI=true&gameType=0&"));
		assertTrue(order, order.contains("&appName=Game&appVersion=3&"));
		// The merchant password only feeds the signature in getSignOrderString.
		assertFalse(order, order.contains("YOUR_MERCHANT_PASSWD"));
		assertTrue(order, order.endsWith("&orderDesc=" + Payment.payInfo.get("5").get(Payment.ORDER_INFO_ORDER_DESC)));
		// paid is false, so the stub sends PAY_FAILED.
		assertEquals("failed", ShadowPurchase.result);
		assertEquals(5, ShadowPurchase.index);
	}

	@Test
	public void sdkPurchasePaid() {
		SkyPayServer.paid = true;
		Purchase.g_sgIndex = 9;
		pay(13, false);
		assertEquals("success", ShadowPurchase.result);
		assertEquals(9, ShadowPurchase.index);
	}
}
