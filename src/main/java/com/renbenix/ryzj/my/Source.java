/*
 * Connects a host SDK interface to QuickSDK: the host calls lifecycle hooks such as initAfter,
 * loginBefore, callPayAfter, enterGameAfter, levelAfter and exitApp, and each hook drives QuickSDK
 * user, payment, role or exit calls and registers notifiers whose results go back through DexUtil.
 * Player and server details are not passed in but read from SDCard string storage under keys such
 * as PUserID, ServerNo and RoleName, so those keys have to be written before login, payment or
 * role reporting runs. Several hooks only log or return null.
 */
package com.renbenix.ryzj.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lyn.com.sdklib.DexUtil;
import lyn.com.sdklib.SDCard;
import lyn.com.sdklib.SdkInterface;

public class Source implements SdkInterface {
	private static final String TAG = "Source";
	@Override
	public void initAfter(Map<String, String> param,
			ExecutorService executorService) {
		// Marks channel initialisation as done in the SDK manager before the switch-account and
		// logout notifiers are registered.
		DexUtil.getSdkManagerInstance().setChannInitState(true);
		Log.d(TAG, "initAfter");
		// On account switch, first reports the previously stored user id and name to the host with
		// code 13 and OnSwitchUserResult, then, if QuickSDK supplied new user info, logs that user
		// in exactly as the login notifier does.
		QuickSDK.getInstance().setSwitchAccountNotifier(
				new SwitchAccountNotifier() {

					@Override
					public void onSuccess(UserInfo userInfo) {
						String userid = SDCard
								.getString("PUserID");
						String userName = SDCard.getString("UserName");
						String strMsg = userid + "," + userName;
						DexUtil.getSdkManagerInstance().SdkToU3d(13,"OnSwitchUserResult" , strMsg);
						
						if (null != userInfo) {
							String uid = userInfo.getUID();
							String username = userInfo.getUserName();
							String token = userInfo.getToken();
							int channelId = Extend.getInstance().getChannelType();
							// Token and channel type travel as one string joined by the literal
							// separator [@*L_Y_N*@]; token abc on channel 5 gives abc[@*L_Y_N*@]5,
							// so a receiver has to split on that same text to recover both.
							DexUtil.login(uid, username, token + "[@*L_Y_N*@]" + channelId);		
							// Extension function 104 is invoked only when the channel reports
							// support for it, using the host's current activity.
							if (Extend.getInstance().isFunctionSupported(
									104)) {
								Extend.getInstance().callFunction(
										DexUtil.getSdkManagerInstance().getActivity(),
										104);
							}
						}
						
					}

					@Override
					public void onFailed(String message, String trace) {

					}
					
					@Override
					public void onCancel() {
						
					}
				});
		
		// A successful logout sends the same code 13 OnSwitchUserResult message, built from the
		// stored user id and name, that an account switch sends; failures are only logged.
		QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
			@Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess:");
                String userid = SDCard.getString("PUserID");
                String userName = SDCard.getString("UserName");
                String strMsg = userid + "," + userName;
                DexUtil.getSdkManagerInstance().SdkToU3d(13,"OnSwitchUserResult" , strMsg);
                Log.d(TAG, "onSuccess: 注销成功");
            }

            @Override
            public void onFailed(String code, String msg) {
            	Log.d(TAG, "onFailed:");
            }
		});
		
	}

	@Override
	public Map<String, String> initBefore() {
		// Contributes no extra init parameters; the caller receives null rather than an empty map.
		return null;
	}

	@Override
	public void loginBefore() {
		Log.d(TAG, "loginBefore");
		Activity activity = DexUtil.getSdkManagerInstance().getActivity();
		// Starts the QuickSDK login on the host's current activity.
		login(activity);
	}

	@Override
	public Map<String, String> callPayBefore() {
		return null;
	}

	/**
	 * Calls QuickSDK login, then registers the login notifier. Success sends uid, name and the
	 * token-plus-channel string to DexUtil.login, cancel only logs, and failure calls this method
	 * again, so each failure starts a new login and registers a new notifier.
	 */
	private void login(final Activity activity) {
		// 登录
		User.getInstance().login(activity);
		QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
			// 获取渠道的user信息和token
			@Override
			public void onSuccess(UserInfo userInfo) {
				if (null != userInfo) {
					String uid = userInfo.getUID();
					String username = userInfo.getUserName();
					String token = userInfo.getToken();
					int channelId = Extend.getInstance().getChannelType();
					DexUtil.login(uid, username, token + "[@*L_Y_N*@]" + channelId);		
					if (Extend.getInstance().isFunctionSupported(
							104)) {
						Extend.getInstance().callFunction(
								DexUtil.getSdkManagerInstance().getActivity(),
								104);
					}
				}
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "onCancel:");
			}

			// 登陆失败
			@Override
			public void onFailed(String code, String msg) {
				Log.d(TAG, "onFailed");
				login(DexUtil.getSdkManagerInstance().getActivity());
			}
		});
    }

	@Override
	public void loginFail(String jsonStr) {
		Log.d(TAG, "loginFail:" + jsonStr);
	}

	@Override
	public void loginSuccess(String jsonStr) {
		Log.d(TAG, "loginSuccess:" + jsonStr);
	}

	@Override
	public void callPay(String jsonStr) {
		Log.d(TAG, "callPay:" + jsonStr);
	}

	/**
	 * Builds role info from SDCard values and an order from param, then starts QuickSDK payment
	 * with payAccount as the CP order id. GMoney "60" becomes count 60 and PayMoney "6.0" amount
	 * 6.0; a missing GMoney throws NumberFormatException and a missing PayMoney
	 * NullPointerException, both before pay is called.
	 */
	@Override
	public void callPayAfter(Map<String, String> param, String payAccount) {
		Activity activity = DexUtil.getSdkManagerInstance().getActivity();
		GameRoleInfo gameRole = new GameRoleInfo();
		gameRole.setServerID(SDCard.getString("ServerNo")); // String serverID
												// 服务器ID
		gameRole.setServerName(SDCard.getString("ServerName")); // String serverName
												// 服务器名称
		gameRole.setGameRoleName(SDCard.getString("RoleName"));// String gameRoleName
												// 游戏角色名称
		gameRole.setGameRoleID(SDCard.getString("GRoleID")); // String gameRoleID 游戏角色ID
		gameRole.setGameUserLevel(SDCard.getString("Level")); // String gameUserLevel
											// 游戏角色等级
		gameRole.setVipLevel(SDCard.getString("VIP")); // String vipLevel VIP等级
		gameRole.setGameBalance("1");// String gameBalance 角色游戏币余额
		gameRole.setPartyName("无帮派"); // String partyName 帮派名称
		OrderInfo order = new OrderInfo();
		order.setCpOrderID(payAccount); // cp订单号
		order.setGoodsName(param.get("ProductName")); // 商品名称
		order.setCount(Integer.parseInt(param.get("GMoney"))); // 购买商品数量
		order.setAmount(Double.parseDouble(param.get("PayMoney"))); // 商品总价格
		order.setGoodsID(param.get("ProductID"));// 商品ID
		order.setExtrasParams("无"); // 透传参数
		Payment.getInstance().pay(activity, order, gameRole);

		// Success and cancel are only logged and failure is ignored, so no payment result reaches
		// the host from this notifier.
		QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
			@Override
			public void onSuccess(String sdkOrderID, String cpOrderID,
					String extrasParams) {
				Log.d(TAG, "onSuccess:---pay---");
			}

			@Override
			public void onFailed(String cpOrderID, String code, String msg) {

			}

			@Override
			public void onCancel(String cpOrderID) {
				Log.d(TAG, "onCancel: ");
			}

		});
	}

	@Override
	public void logout() {
		Log.d(TAG, "App is logout");
	}

	/**
	 * When QuickSDK reports that the channel shows its own exit dialog, exit is handed to it;
	 * otherwise a local confirm dialog is shown whose positive button finishes the activity and
	 * ends the process with System.exit(0).
	 */
	@Override
	public void exitApp() {
		final Activity activity = DexUtil.getSdkManagerInstance().getActivity();
		if (QuickSDK.getInstance().isShowExitDialog()) {
			Sdk.getInstance().exit(activity);
		} else {
			AlertDialog dialog = new AlertDialog.Builder(activity)
					.setMessage("您确定要退出游戏吗？")
					.setPositiveButton("退出游戏",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									activity.finish();
									System.exit(0);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			dialog.show();
		}

		// Exit success finishes the activity and ends the process the same way as the local
		// dialog; failure only logs the code.
		QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {

			@Override
			public void onSuccess() {
				activity.finish();
				System.exit(0);
			}

			@Override
			public void onFailed(String code, String msg) {
				Log.w(TAG, "onFailed:"+code);
			}
		});
	}

	@Override
	public void levelAfter(Map<String, String> param, String userId) {
		Log.d(TAG, "levelAfter:");
		// CreateTime is saved to SDCard first because setRoleInfo reads it back from there;
		// enterGameAfter follows the same order.
		SDCard.putString("CreateTime", param.get("CreateTime"));
		Log.d(TAG, "enterGameAfter:" + param.get("CreateTime"));
		final Activity activity = DexUtil.getSdkManagerInstance().getActivity();

		setRoleInfo(activity);
	}

	@Override
	public void enterGameAfter(Map<String, String> param, String userId) {
		Log.d(TAG, "enterGameAfter");
		SDCard.putString("CreateTime", param.get("CreateTime"));
		Log.d(TAG, "enterGameAfter:" + param.get("CreateTime"));
		final Activity activity = DexUtil.getSdkManagerInstance().getActivity();

		setRoleInfo(activity);
	}
	
	// 返回第一段非数字字符，没有则返回空串
	public static String splitNotNumber(String content) {
        // "ab12cd" yields "ab" and "12x3" yields "x"; a null content throws NullPointerException
        // when the matcher is built.
        Pattern pattern = Pattern.compile("\\D+");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }
	// 设置游戏角色信息
	private void setRoleInfo(Activity activity) {
		// Fills role info from SDCard keys ServerNo, ServerName, RoleName, GRoleID, VIP, Level and
		// CreateTime, sets fixed literals for the remaining fields, and hands it to QuickSDK with
		// the final flag false.
		GameRoleInfo gameRole = new GameRoleInfo();
		gameRole.setServerID(SDCard.getString("ServerNo")); // String serverID
												// 服务器ID
		gameRole.setServerName(SDCard.getString("ServerName")); // String serverName
												// 服务器名称
		gameRole.setGameRoleName(SDCard.getString("RoleName"));// String gameRoleName
												// 游戏角色名称
		gameRole.setGameRoleID(SDCard.getString("GRoleID")); // String gameRoleID 游戏角色ID
		gameRole.setGameBalance("100"); // String gameBalance 角色游戏币余额
		Log.d(TAG, "------level-----" + SDCard.getString("Level") 
				+"ServerName:" + SDCard.getString("ServerName") 
				+"RoleName:" + SDCard.getString("RoleName") 
				+"GRoleID" + SDCard.getString("GRoleID"));
		gameRole.setVipLevel(SDCard.getString("VIP")); // String vipLevel VIP等级
		gameRole.setGameUserLevel(SDCard.getString("Level")); // String gameUserLevel 游戏角色等级
		gameRole.setPartyName("无帮派"); // String partyName 帮派名称
		String roleCTime = SDCard.getString("CreateTime");
		gameRole.setRoleCreateTime(roleCTime); // 角色创建时间
		gameRole.setPartyId("1100"); // 帮派ID
		gameRole.setGameRoleGender("男");// 游戏角色性别
		gameRole.setGameRolePower("38");// 游戏角色战力
		gameRole.setPartyRoleId("11");// 帮派角色ID
		gameRole.setPartyRoleName("帮主");// 帮派角色名
		gameRole.setProfessionId("38");// 游戏角色职业ID
		gameRole.setProfession("法师");// 游戏角色职业名
		gameRole.setFriendlist("无");// 游戏角色好友关系列表

		User.getInstance().setGameRoleInfo(activity, gameRole, false);
	}
	

}
