/*
 * SdkManager calls these in pairs. init hands initBefore's map to initAfter with its single-thread
 * executor, and pay calls callPayBefore, then callPayAfter with the game's map and order id. login
 * reaches only loginBefore. SdkManager itself calls none of loginFail, loginSuccess, callPay or
 * logout.
 */
package lyn.com.sdklib;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 渠道接口：SdkManager 在初始化、登录、支付、进入游戏、升级和退出时调用
 */
public interface SdkInterface {
	Map<String, String> initBefore();

	void initAfter(Map<String, String> param, ExecutorService executorService);

	void loginBefore();

	void loginFail(String jsonStr);

	void loginSuccess(String jsonStr);

	Map<String, String> callPayBefore();

	void callPay(String jsonStr);

	void callPayAfter(Map<String, String> param, String payAccount);

	void logout();

	void exitApp();

	void levelAfter(Map<String, String> param, String userId);

	void enterGameAfter(Map<String, String> param, String userId);
}
