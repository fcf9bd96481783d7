// 替身：代替 SkyMobi 支付 SDK（计费服务，不重建），只含 Payment 调用的成员。
// 不发短信，不打开界面；支付结果默认未支付，只有测试代码把 paid 设为 true 时才报告已支付。
package com.skymobi.pay.sdk;

import android.app.Activity;
import android.os.Handler;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SkyPayServer {
	// 发给 init 所传 handler 的消息 what：支付成功
	public static final int PAY_SUCCESS = 1;
	public static final int PAY_FAILED = 0;

	// 只由测试代码设置
	public static boolean paid = false;

	private static SkyPayServer instance = null;
	private Handler handler = null;

	public static SkyPayServer getInstance() {
		if (instance == null) {
			instance = new SkyPayServer();
		}
		return instance;
	}

	public void init(Handler handler) {
		this.handler = handler;
	}

	// 各字段以 key=value 用 & 连接，商户密钥只参与签名，不以明文出现
	public String getSignOrderString(SkyPaySignerInfo info) {
		String fields = "merchantId=" + info.merchantId + "&appId=" + info.appId + "&appName=" + info.appName
				+ "&appVersion=" + info.appVersion + "&payType=" + info.payType + "&price=" + info.price
				+ "&orderId=" + info.orderId;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((fields + info.merchantPasswd).getBytes(StandardCharsets.UTF_8));
			return fields + "&merchantSign=" + String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public int startActivityAndPay(Activity activity, String orderInfo) {
		// activity and orderInfo are ignored here, while the real SDK pays against that order;
		// only paid chooses the message.
		handler.sendEmptyMessage(paid ? PAY_SUCCESS : PAY_FAILED);
		return 0;
	}
}
