/*
 * Owns the one SdkManager and turns a channel login into stored user data plus an OnLoginResult
 * message with code 1, whose text is "uid,name,token", for example "u1,Ann,tok".
 */
package lyn.com.sdklib;

public class DexUtil {
	private static final SdkManager sdkManager = new SdkManager();

	public static SdkManager getSdkManagerInstance() {
		return sdkManager;
	}

	/** 保存登录的用户，并把登录结果交给游戏 */
	public static void login(String uid, String username, String token) {
		SDCard.putString("PUserID", uid);
		SDCard.putString("UserName", username);
		sdkManager.SdkToU3d(1, "OnLoginResult", uid + "," + username + "," + token);
	}
}
