/*
 * Bridge to the game's native side: one index field and two result callbacks.
 */
package org.cocos2dx.cpp;

public class Purchase {
	// 游戏当前购买的商品序号，由 C++ 端设置
	public static int g_sgIndex;

	// 由游戏的 C++ 端实现
	public static native void purchaseSuccess(int index);

	public static native void purchaseFailed(int index);
}
