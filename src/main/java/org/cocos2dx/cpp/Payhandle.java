/*
 * Turns the SDK's result message into a native callback: PAY_SUCCESS reports success, and any
 * other what reports failure, both for Purchase.g_sgIndex.
 */
package org.cocos2dx.cpp;

import android.os.Handler;
import android.os.Message;

import com.skymobi.pay.sdk.SkyPayServer;

/**
 * @description: 接收支付 SDK 的支付结果，转交给游戏
 */
public class Payhandle extends Handler {
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == SkyPayServer.PAY_SUCCESS) {
			Purchase.purchaseSuccess(Purchase.g_sgIndex);
		} else {
			Purchase.purchaseFailed(Purchase.g_sgIndex);
		}
	}
}
