// 替身：代替游戏的 C++ 端。Robolectric 的 Purchase 影子类，顶替 native 的 purchaseSuccess / purchaseFailed，
// 记下结果与商品序号供读取；在 src/test/resources/robolectric.properties 中为每次运行注册。
package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Only records the call; no game code runs, unlike the real native methods.
 */
@Implements(Purchase.class)
public class ShadowPurchase {
	public static String result = null; // "success" 或 "failed"
	public static int index = -1;

	@Implementation
	protected static void purchaseSuccess(int index) {
		result = "success";
		ShadowPurchase.index = index;
	}

	@Implementation
	protected static void purchaseFailed(int index) {
		result = "failed";
		ShadowPurchase.index = index;
	}
}
