/*
 * Drives the Source channel adapter through the shared SdkManager as the game does, and checks
 * what reaches the channel and the game. setUp rebuilds the activity and binds a new Source each
 * time. The manager itself is one shared object, so setUp also resets the channel-init flag and
 * clears U3d.received. Results are read from SDCard storage, from the channel's User and Payment
 * objects, and from the messages sent to the game.
 */
package com.renbenix.ryzj.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.platform.sdkkit.ui.SDKLauncherActivity;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.OrderInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lyn.com.sdklib.DexUtil;
import lyn.com.sdklib.SDCard;
import lyn.com.sdklib.SdkManager;
import lyn.com.sdklib.U3d;

import static host.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SourceTest {
	private Activity game;
	private SdkManager manager;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(SDKLauncherActivity.class).setup().get();
		manager = DexUtil.getSdkManagerInstance();
		manager.setup(game, new Source());
		// Without this reset, an init from an earlier test would leave the flag true and the init
		// test would pass without init setting it.
		manager.setChannInitState(false);
		U3d.received.clear();
	}

	/**
	 * The last message sent to the game; this throws if none was sent.
	 */
	private static String lastReceived() {
		return U3d.received.get(U3d.received.size() - 1);
	}

	@Test
	public void initMarksChannelAndSwitchAndLogoutReachTheGame() {
		manager.init();
		assertTrue(manager.isChannInit());
		manager.login();
		idle();
		String first = SDCard.getString("PUserID") + "," + SDCard.getString("UserName");
		User.getInstance().switchAccount(game);
		idle();
		List<String> received = U3d.received;
		// After a switch, the second-to-last message is OnSwitchUserResult with code 13, carrying
		// the user who was logged in before the switch.
		assertEquals("13 OnSwitchUserResult " + first, received.get(received.size() - 2));
		String second = SDCard.getString("PUserID") + "," + SDCard.getString("UserName");
		// The switch logs in a different user, so the stored id and name change.
		assertFalse(first.equals(second));
		User.getInstance().logout(game);
		idle();
		// After logout, the last message is again OnSwitchUserResult, this time with the user from
		// the switch.
		assertEquals("13 OnSwitchUserResult " + second, lastReceived());
	}

	@Test
	public void loginHandsTheUserWithChannelTypedTokenToTheGame() {
		// Robolectric gives each test a fresh application, so nothing is stored yet.
		assertNull(SDCard.getString("PUserID"));
		manager.login();
		idle();
		String uid = SDCard.getString("PUserID");
		String name = SDCard.getString("UserName");
		// The token must be non-space characters followed by the literal "[@*L_Y_N*@]" and "1";
		// the brackets and asterisks are escaped because they are regex metacharacters.
		assertTrue(lastReceived().matches("1 OnLoginResult " + uid + "," + name + ",\\S+\\[@\\*L_Y_N\\*@\\]1"));
	}

	@Test
	public void payBuildsTheOrderFromTheParamsAndIsAnsweredUnpaid() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("ProductName", "60 gems");
		param.put("GMoney", "60");
		param.put("PayMoney", "6.5");
		param.put("ProductID", "gems_60");
		manager.pay(param, "cp-7");
		idle();
		OrderInfo order = Payment.getInstance().getOrderInfo();
		assertEquals("cp-7", order.getCpOrderID());
		assertEquals("60 gems", order.getGoodsName());
		// GMoney "60" becomes count 60, and PayMoney "6.5" becomes amount 6.5 exactly, since the
		// delta is 0.
		assertEquals(60, order.getCount());
		assertEquals(6.5, order.getAmount(), 0);
		assertEquals("gems_60", order.getGoodsID());
		// No message reaches the game for this payment, even after idle().
		assertTrue(U3d.received.isEmpty());
	}

	@Test
	public void enterGameAndLevelUpStoreCreateTimeAndHandOnTheRole() {
		// Role name and level are read from storage, not from the map; only CreateTime comes from
		// the map, and enterGame stores it.
		SDCard.putString("RoleName", "Hero");
		SDCard.putString("Level", "3");
		Map<String, String> param = new HashMap<String, String>();
		param.put("CreateTime", "1700000000");
		manager.enterGame(param, "u1");
		assertEquals("1700000000", SDCard.getString("CreateTime"));
		assertEquals("Hero", User.getInstance().getGameRoleInfo().get("gameRoleName"));
		// The level changes in storage before levelUp, and role info then shows "4", so levelUp
		// reads storage again.
		SDCard.putString("Level", "4");
		param.put("CreateTime", "1700000001");
		manager.levelUp(param, "u1");
		assertEquals("1700000001", User.getInstance().getGameRoleInfo().get("roleCreateTime"));
		assertEquals("4", User.getInstance().getGameRoleInfo().get("gameUserLevel"));
	}

	@Test
	public void exitShowsTheChannelDialogOrItsOwnConfirm() {
		QuickSDK.getInstance().setShowExitDialog(true);
		manager.exit();
		AlertDialog channel = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(channel.isShowing());
		// The channel's dialog must not carry the SDK's own confirm text, which proves the two
		// paths show different dialogs.
		assertFalse("您确定要退出游戏吗？".equals(shadowOf(channel).getMessage().toString()));
		channel.dismiss();
		QuickSDK.getInstance().setShowExitDialog(false);
		manager.exit();
		AlertDialog own = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您确定要退出游戏吗？", shadowOf(own).getMessage().toString());
		// The negative button closes the confirm dialog and leaves the game activity running.
		own.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(own.isShowing());
		assertFalse(game.isFinishing());
	}

	@Test
	public void splitNotNumberGivesTheFirstRunOfNonDigits() {
		// "12abc34de" gives "abc", not "abcde", because only the first run of non-digits is kept;
		// all digits give "".
		assertEquals("abc", Source.splitNotNumber("12abc34de"));
		assertEquals("", Source.splitNotNumber("2024"));
	}
}
