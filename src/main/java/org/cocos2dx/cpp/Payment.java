/*
 * Sells in-game items through a payment SDK, using a fixed table of thirteen pay points that
 * initPayInfo builds. Callers set activity, call initPayInfo once, then call skymobiPay from any
 * thread; it posts the request to a main-thread handler, which looks up the pay point and calls
 * showPay. With second confirmation, a dialog reports success straight to Purchase and no SDK call
 * is made. Otherwise pay() signs an order, builds the order query string and opens the SDK payment
 * screen; SDK results arrive on a Payhandle, and a failed launch is reported to Purchase at once.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.skymobi.pay.sdk.SkyPayServer;
import com.skymobi.pay.sdk.SkyPaySignerInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Payment {
	private final static String TAG = Payment.class.getSimpleName();

	// 第三方用户appId
	private final static String APPID = "YOUR_APP_ID";

	private final static String MERCHANTID = "YOUR_MERCHANT_ID";//商户号
	private final static String MERCHANTPASSWD = "YOUR_MERCHANT_PASSWD";//商户密钥

	// 如需传入上传联网设置的游戏类型，可以设置为对应的游戏类型，默认为0
	private final static String GAMETYPE = "0";

	private final static String PAYTYPE = "0";// 用户类型 0-（普通用户） 1-（测试账号）, 可自定义为符合贵公司的类型

	private final static String SYSTEMID = "YOUR_SYSTEM_ID";// 易接入分配的系统ID

	// 易接入客户端渠道号
	public static String CHANNELID = "9_zhiyifu_";

	/**
	 * These keys name entries in the payInfo maps and also parameters in the order string that
	 * pay() builds.
	 */
	private final static String ORDER_INFO_PAY_METHOD = "payMethod";
	private final static String ORDER_INFO_SYSTEM_ID = "systemId";
	private final static String ORDER_INFO_CHANNEL_ID = "channelId";
	private final static String ORDER_INFO_PAY_POINT_NUM = "payPointNum";
	public final static String ORDER_INFO_ORDER_DESC = "orderDesc";
	public final static String ORDER_INFO_PRODUCT_NAME = "productName";
	public final static String ORDER_INFO_PAY_PRICE = "price";
	private final static String ORDER_INFO_GAME_TYPE = "gameType";

	/**
	 * Set from the package versionCode in initPayInfo; it stays null if that lookup fails or
	 * initPayInfo never ran.
	 */
	private static String VERSION;

	/**
	 * Must be set before initPayInfo or any payment, because both read package data and the dialog
	 * and SDK need it.
	 */
	public static Activity activity;
	
	/**
	 * Holds the most recent order string; every pay() call overwrites it.
	 */
	public static String mOrderInfo = null; // 订单信息
	
	private static Payhandle mPayHandler = null; // 支付回调处理器，以及订单查询处理器
	public static SkyPayServer mSkyPayServer = null; // 易接入支付调用处理器
	
	private static PackageManager packageManager = null;
	private static PackageInfo packInfo = null;

	// pay info
	public static Map<String, Map<String, String>> payInfo = new HashMap<String, Map<String, String>>();
	
	/**
	 * @description: 生成各计费点的计费信息
	 */
	public static void initPayInfo() {
		// Resolves the channel and app version first, then fills payInfo with one fresh map per
		// pay point, keyed "1" to "13"; each key matches that entry's payPointNum.
		String packageName = activity.getPackageName();
		
		CHANNELID = getChannelId(activity, "1_zhiyifu_");
		Log.i("pay", "Channel id = " + CHANNELID);
		try {
			packageManager = activity.getPackageManager();
			// This local shadows the static packInfo field, so the field is only filled later by
			// pay().
			PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
			VERSION = String.valueOf(packInfo.versionCode);

			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
			String name = (String)packageManager.getApplicationLabel(applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		Map<String, String> info = null;
		
		info = new HashMap<String, String>();
		info.put(ORDER_INFO_PAY_METHOD, "sms");
		info.put(ORDER_INFO_PAY_POINT_NUM, "1");
		// Prices are whole numbers that showPay divides by 100 for display, so "600" shows as 6.0.
		info.put(ORDER_INFO_PAY_PRICE, "600");
		info.put(ORDER_INFO_ORDER_DESC, "一分钱难倒英雄汉，出门在外，还是钱最重要，送上10000金币的礼包，少年啊，快去创造奇迹吧。只需信息费N.NN元。");
		payInfo.put("1", info);
		
		info = new HashMap<String, String>();
		info.put(ORDER_INFO_PAY_METHOD, "sms");
		info.put(ORDER_INFO_PAY_POINT_NUM, "2");
		info.put(ORDER_INFO_PAY_PRICE, "1000");
		info.put(ORDER_INFO_ORDER_DESC, "要炸，就要炸个爽快，先送个20个禁术卷轴礼包，待那敌人到来，就烧他个干干净净，只需信息费N.NN元。");
		payInfo.put("2", info);
		
		info = new HashMap<String, String>();
		info.put(ORDER_INFO_PAY_METHOD, "sms");
		info.put(ORDER_INFO_PAY_POINT_NUM, "3");
		info.put(ORDER_INFO_PAY_PRICE, "1000");
		info.put(ORDER_INFO_ORDER_DESC, "修业魔女☆娜娜：娜娜的攻击力永久增加20%，并且可以免费复活一次，最高等级100。只需信息费N.NN元。");
		payInfo.put("3", info);
		
		info = new HashMap<String, String>();
		info.put(ORDER_INFO_PAY_METHOD, "sms");
		info.put(ORDER_INFO_PAY_POINT_NUM, "4");
		info.put(ORDER_INFO_PAY_PRICE, "800");
		info.put(ORDER_INFO_ORDER_DESC, "星灵少女☆露西：可以免费复活一次。最高等级80。只需信息费N.NN元。");
		payInfo.put("4", info);
		
		//购买飞天猪1只
		info = new HashMap<String, String>();
		info.put(ORDER_INFO_PAY_METHOD, "sms");
		info.put(ORDER_INFO_PAY_POINT_NUM, "5");
		info.put(ORDER_INFO_PAY_PRICE, "400");
		info.put(ORDER_INFO_ORDER_DESC, "购买宠物飞天猪，只需信息费N.NN元。");
		payInfo.put("5", info);
		
		//购买精灵鼠1只
		info = new HashMap<String, String>();
		info.put(ORDER_INFO_PAY_METHOD, "sms");
		info.put(ORDER_INFO_PAY_POINT_NUM, "6");
		info.put(ORDER_INFO_PAY_PRICE, "600");
		info.put(ORDER_INFO_ORDER_DESC, "购买宠物精灵鼠，只需信息费N.NN元。");
		payInfo.put("6", info);
		
		//购买贪吃龙1只
		info = new HashMap<String, String>();
		info.put(ORDER_INFO_PAY_METHOD, "sms");
		info.put(ORDER_INFO_PAY_POINT_NUM, "7");
		info.put(ORDER_INFO_PAY_PRICE, "800");
		info.put(ORDER_INFO_ORDER_DESC, "购买宠物贪吃龙，只需信息费N.NN元。");
		payInfo.put("7", info);
		
		info = new HashMap<String, String>();
		info.put(ORDER_INFO_PAY_METHOD, "sms");
		info.put(ORDER_INFO_PAY_POINT_NUM, "8");
		info.put(ORDER_INFO_PAY_PRICE, "600");
		info.put(ORDER_INFO_ORDER_DESC, "纳尼，掉了个大宝箱，快快打开宝箱里有什么吧。只需信息费N.NN元。");
		payInfo.put("8", info);

		info = new HashMap<String, String>();
		info.put(ORDER_INFO_PAY_METHOD, "sms");
		info.put(ORDER_INFO_PAY_POINT_NUM, "9");
		info.put(ORDER_INFO_PAY_PRICE, "400");
		info.put(ORDER_INFO_ORDER_DESC, "土豪就是全部都要，不消耗宝石升级全部内容。只需信息费N.NN元");
		payInfo.put("9", info);
		
		//直升机
		info = new HashMap<String, String>();
		info.put(ORDER_INFO_PAY_METHOD, "sms");
		info.put(ORDER_INFO_PAY_POINT_NUM, "10");
		info.put(ORDER_INFO_PAY_PRICE, "1000");
		info.put(ORDER_INFO_ORDER_DESC, "升级太慢，送你个直升机礼包，直接升到满级！只需信息费N.NN元。");
		payInfo.put("10", info);
		
		info = new HashMap<String, String>();
		info.put(ORDER_INFO_PAY_METHOD, "sms");
		info.put(ORDER_INFO_PAY_POINT_NUM, "11");
		info.put(ORDER_INFO_PAY_PRICE, "1000");
		info.put(ORDER_INFO_ORDER_DESC, "官人这就走了嘛，不给奴家赎个身再走嘛？只需信息费N.NN元。");
		payInfo.put("11", info);
		
		info = new HashMap<String, String>();
		info.put(ORDER_INFO_PAY_METHOD, "sms");
		info.put(ORDER_INFO_PAY_POINT_NUM, "12");
		info.put(ORDER_INFO_PAY_PRICE, "1000");
		info.put(ORDER_INFO_ORDER_DESC, "送你99颗爱心礼包哟，再加1888金币，请再继续努力，再打一遍小怪兽哟。只需信息费N.NN元。");
		payInfo.put("12", info);
		
		//复活
		info = new HashMap<String, String>();
		info.put(ORDER_INFO_PAY_METHOD, "sms");
		info.put(ORDER_INFO_PAY_POINT_NUM, "13");
		info.put(ORDER_INFO_PAY_PRICE, "200");
		info.put(ORDER_INFO_ORDER_DESC, "少年啊，不要气馁，送你一个复活礼包，再站起来撸。复活+1888金币。只需信息费N.NN元。");
		payInfo.put("13", info);
		
	}
	
	/**
	 * Carries skymobiPay's two arguments through the message queue as msg.obj.
	 */
	static class PayParams {
		public boolean isSecondConfirm;
		public int payPoint;
	}

	/**
	 * Bound to the main looper, so the dialog and SDK screen always start on the UI thread,
	 * whatever thread called skymobiPay.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// 计费
				PayParams pp = (PayParams)msg.obj;
				// The lookup key is the decimal pay point, so payPoint must be 1 to 13 as
				// registered in initPayInfo.
				Map<String, String> info = payInfo.get(String.valueOf(pp.payPoint));
				showPay(info, pp.isSecondConfirm);
			}
				break;
			}
		}
	};
	
	/**
	 * With confirmation, it only shows a dialog; without it, it passes the table entry's four
	 * fields to pay().
	 */
	private static void showPay(Map<String, String> info, boolean isSecondConfirm) {
		if (isSecondConfirm) {
			// The dialog message escapes literal percent signs, then turns the N.NN placeholder
			// into %.1f. For pay point 3, "20%" becomes "20%%" and prints as 20%, and price 1000 /
			// 100.0 prints 10.0.
			new AlertDialog.Builder(activity)
			.setTitle("\u93bb\u612e\u305a")
			// 描述中的 % 需转义，再把价格占位符换成格式符
			.setMessage(String.format(info.get(ORDER_INFO_ORDER_DESC).replace("%", "%%").replace("N.NN", "%.1f"), Integer.valueOf(info.get(ORDER_INFO_PAY_PRICE)) / 100.0f))
			.setPositiveButton("\u7ead\ue1bf\ue17b", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reports success for Purchase.g_sgIndex directly, without starting the SDK;
					// the negative button has no listener, so cancelling only dismisses the
					// dialog.
					Purchase.purchaseSuccess(Purchase.g_sgIndex);
				}
				
			})
			.setNegativeButton("\u9359\u6828\u79f7", null)
			.show();
		} else {
			pay(info.get(ORDER_INFO_PAY_METHOD), info.get(ORDER_INFO_PAY_POINT_NUM), info.get(ORDER_INFO_PAY_PRICE), info.get(ORDER_INFO_ORDER_DESC));
		}
	}

	/**
	 * Only queues the request and returns at once; the outcome arrives later through Purchase or
	 * the SDK handler.
	 */
	public static void skymobiPay(int payPoint, boolean isSecondConfirm) {
		Message message = new Message();
		PayParams pp = new PayParams();
		pp.isSecondConfirm = isSecondConfirm;
		pp.payPoint = payPoint;
		message.what = 1;
		message.obj = pp;
		mHandler.sendMessage(message);
	}

	private static void pay(String paymethod, String payPointNum, String price, String orderDesc) {
		// A new Payhandle is created and handed to the SDK singleton on every call, so SDK results
		// for this order go to it.
		mPayHandler = new Payhandle();
		mSkyPayServer = SkyPayServer.getInstance();   // getInstance
		mSkyPayServer.init(mPayHandler);  // 初始化，注意参数中的handler可以在手机支付成功的时候或者查询成功的时候返回给客户端的信息
		
		// 获取游戏类型
		String gameType = GAMETYPE;
		
		 String merchantId = MERCHANTID;		//商户ID
		 String merchantPasswd = MERCHANTPASSWD;  //商户密匙
		 String appId = APPID;   //应用ID
			String paytype = PAYTYPE;// 用户类型 0-（普通用户） 1-（测试账号）, 可自定义为符合贵公司的类型	
			// 第三方自己产生的订单号
			String orderId = String.valueOf(SystemClock.elapsedRealtime());
			packageManager = activity.getPackageManager();
			try {
				// Refreshes the static packInfo so the app label below can be read from it.
				packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			String appName = packInfo.applicationInfo.loadLabel(packageManager).toString();
			String appVersion = VERSION;   //程序的版本号
			String systemId = SYSTEMID;   // 易接入分配的系统ID
			String channelId = CHANNELID;   // 客户分配的渠道号
		 
		  // The signer gets the merchant credentials, app identity, price and an order id. That id
		  // is SystemClock.elapsedRealtime in milliseconds since boot, so it restarts after a
		  // reboot.
		  SkyPaySignerInfo skyPaySignerInfo = new SkyPaySignerInfo();
		  skyPaySignerInfo.setMerchantPasswd(merchantPasswd);
		  skyPaySignerInfo.setMerchantId(merchantId);
		  skyPaySignerInfo.setAppId(appId);
		  skyPaySignerInfo.setAppName(appName);
		  skyPaySignerInfo.setAppVersion(appVersion);
		  skyPaySignerInfo.setPayType(paytype);
		  skyPaySignerInfo.setPrice(price);
		  skyPaySignerInfo.setOrderId(orderId);
		   
		   String sign =
		   mSkyPayServer.getSignOrderString(skyPaySignerInfo);   // 获取需要支付的数据信息
		   // The fields are joined in a fixed order, and the signed string goes in unchanged as a
		   // trailing fragment. For pay point 5 this gives
		   // payMethod=sms&systemId=...&channelId=...&payPointNum=5&useAppUI=true&gameType=0&,
		   // then the signature, then &orderDesc=...
		   mOrderInfo = ORDER_INFO_PAY_METHOD + "=" + paymethod + "&"
					+ ORDER_INFO_SYSTEM_ID + "=" + systemId + "&"
					+ ORDER_INFO_CHANNEL_ID + "=" + channelId + "&"
					+ ORDER_INFO_PAY_POINT_NUM + "=" + payPointNum + "&"
					+ "useAppUI=" + "true" +"&"   // 设置为使用sdk中自带ui，此处传入为true
					+ ORDER_INFO_GAME_TYPE + "=" + gameType + "&"
					+ sign;   // orderInfo即为传到易接入平台的订单信息
		   
			// Only "3rd" adds a productName. Every table entry uses "sms", so table orders always
			// take the else branch.
			if ("3rd".equals(paymethod)) {
				mOrderInfo += ("&" + ORDER_INFO_PRODUCT_NAME + "=" + "\u95b2\u6223\u7734" + "&"
						+ ORDER_INFO_ORDER_DESC + "=" + orderDesc);
			} else {
				mOrderInfo += ("&" + ORDER_INFO_ORDER_DESC + "=" + orderDesc);
			}
				// 转移到支付中，等待支付完成后，支付结果会通过mPayHandler回调，支付信息是mOrderInfo的内容
			 if (mSkyPayServer.startActivityAndPay(activity, mOrderInfo) != 0) {
				 // 未能成功的打开支付界面，此处表示支付失败，不需要等待回调
				 Purchase.purchaseFailed(Purchase.g_sgIndex);
				 return;   // 如果支付失败，直接返回
			 }
	}
	
	/**
	 * Returns the whole "channel" asset decoded as UTF-8. An empty asset keeps defChannel, and a
	 * missing asset throws IOException, which is swallowed so defChannel is returned. Any trailing
	 * newline in the asset stays in the result.
	 */
	private static String getChannelId(Context context, String defChannel) {
		String str = defChannel;
		InputStream is = null;
		try {
			is = context.getAssets().open("channel");
			// The buffer is sized from available(), and one read() fills it as far as that call
			// goes.
			if (is.available() != 0) {
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				str = new String(buffer, "utf-8");
			}
		} catch (IOException e) {
		}
		return str;
	}
}
