/*
 * The host's part: Robolectric plays Android, and this class plays the game. It starts the update
 * server stand-in, builds the real classes as Android and the game would, runs each job once and
 * prints what came back. Run it with: mvn -q -Pexample test
 */
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ProviderInfo;

import com.galtenor.lbsdk.process.ProcessHelper;
import com.platform.sdkkit.ui.SDKLauncherActivity;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.renbenix.ryzj.my.Source;
import com.solvimex.sdkkit.framework.channel.plugins.SDKLauncher;
import com.solvimex.sdkkit.server.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import lyn.com.sdklib.DexUtil;
import lyn.com.sdklib.SDCard;
import lyn.com.sdklib.SdkManager;
import lyn.com.sdklib.U3d;
import lyn.com.sdklib.hotUpdate.CallBack;
import lyn.com.sdklib.hotUpdate.Update;
import lyn.com.sdklib.notify.AutoRemind;
import lyn.com.sdklib.service.BusiService;

import static host.Host.bindProviders;
import static host.Host.idle;
import static host.Host.nextStarted;
import static host.Host.progress;
import static host.Host.waitFor;
import static host.Host.writeZip;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Example {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * All five jobs run in one test method, so they share one Robolectric application, and
	 * whatever one job leaves behind is still there for the jobs after it. That includes stored
	 * preferences and the package's versionCode, which launcher() raises to 2.
	 */
	@Test
	public void run() throws Exception {
		channelAdapter();
		launcher();
		reminder();
		hotUpdate();
		processHelper();
	}

	private void channelAdapter() {
		// The game's activity, built and resumed through setup(), is later handed to the channel's
		// User calls as well as to the manager.
		Activity game = Robolectric.buildActivity(SDKLauncherActivity.class).setup().get();
		// DexUtil always returns the same SdkManager, so setup must run before init, login or pay.
		// Each of those calls the SdkInterface stored there, and SDCard's short forms read the
		// activity stored there.
		SdkManager manager = DexUtil.getSdkManagerInstance();
		manager.setup(game, new Source());
		// init passes initBefore()'s map to initAfter with the manager's single-thread executor;
		// SourceTest expects the channel-init flag to be true afterwards.
		manager.init();
		System.out.println("init: channel initialised = " + manager.isChannInit());
		manager.login();
		idle();
		// These are the keys DexUtil.login writes to the sdk_data store, so the print shows which
		// user the channel logged in.
		System.out.println("login: PUserID=" + SDCard.getString("PUserID") + " UserName=" + SDCard.getString("UserName"));
		// Switching account and logging out go to the channel's User directly rather than through
		// SdkManager; SourceTest expects each to reach the game as an OnSwitchUserResult message
		// with code 13.
		User.getInstance().switchAccount(game);
		idle();
		User.getInstance().logout(game);
		idle();
		// SourceTest shows how these keys become the order: ProductName is the goods name, GMoney
		// the count (60), PayMoney the amount (6.0) and ProductID the goods id.
		Map<String, String> pay = new HashMap<String, String>();
		pay.put("ProductName", "60 gems");
		pay.put("GMoney", "60");
		pay.put("PayMoney", "6.0");
		pay.put("ProductID", "gems_60");
		// pay calls callPayBefore, then callPayAfter with the map and "cp-order-1", which the
		// channel keeps as the CP order id.
		manager.pay(pay, "cp-order-1");
		idle();
		// The channel's Payment keeps the last order built, here "60 gems" with count 60;
		// SourceTest expects no message to reach the game for this payment.
		System.out.println("pay: billing got " + Payment.getInstance().getOrderInfo().getGoodsName() + " x"
				+ Payment.getInstance().getOrderInfo().getCount() + ", answered unpaid");
		Map<String, String> role = new HashMap<String, String>();
		// enterGame stores CreateTime and hands it to the channel's role info as roleCreateTime,
		// and levelUp hands it on again, so the print shows the same value through both names.
		role.put("CreateTime", "1700000000");
		manager.enterGame(role, SDCard.getString("PUserID"));
		manager.levelUp(role, SDCard.getString("PUserID"));
		System.out.println("role: CreateTime=" + SDCard.getString("CreateTime") + " handed on with roleCreateTime="
				+ User.getInstance().getGameRoleInfo().get("roleCreateTime"));
		// With the channel's exit dialog on, exit shows the channel's dialog; with it off, exit
		// shows the SDK's own confirm AlertDialog, whose message the second print reads.
		QuickSDK.getInstance().setShowExitDialog(true);
		manager.exit();
		System.out.println("exit (channel dialog): shown = " + ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		QuickSDK.getInstance().setShowExitDialog(false);
		manager.exit();
		System.out.println("exit (own dialog): " + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		ShadowDialog.getLatestDialog().dismiss();
		// The first run of non-digits is kept and the rest dropped, so "123abc456" gives "abc".
		System.out.println("splitNotNumber(\"123abc456\") = " + Source.splitNotNumber("123abc456"));
		// Messages handed to the game, each as code, method name and text, for example "1
		// OnLoginResult uid,name,token".
		System.out.println("game received: " + U3d.received);
	}

	private void launcher() throws Exception {
		// The APK the update server offers for download, written as a zip holding one classes.dex
		// entry.
		File apk = new File(app.getCacheDir(), "new.apk");
		writeZip(apk, "classes.dex");
		// SDKLauncherTest uses the same first two arguments for its no-update case, where the
		// launcher goes straight on to SDKLauncherActivity.
		UpdateServer server = new UpdateServer("demo_game", 0, 1, apk);
		SDKLauncher launcher = Robolectric.buildActivity(SDKLauncher.class).setup().get();
		// Timed from here because, with no update, LaunchDelayRunnable sleeps out the rest of a
		// three-second wait; SDKLauncherTest expects at least 2900 ms.
		long start = System.currentTimeMillis();
		Intent next = nextStarted(launcher);
		System.out.println("launcher (no update): opened " + next.getComponent().getClassName() + " after "
				+ (System.currentTimeMillis() - start) + " ms");
		server.stop();

		server = new UpdateServer("demo_game", 1, 2, apk);
		launcher = Robolectric.buildActivity(SDKLauncher.class).setup().get();
		// The forced-update dialog appears only after the server's answer comes back on another
		// thread, so this waits for it. It cannot be cancelled, so the positive button is the only
		// way on.
		final AlertDialog dialog = waitFor(new Callable<AlertDialog>() {
			@Override
			public AlertDialog call() {
				return (AlertDialog) ShadowDialog.getLatestDialog();
			}
		});
		System.out.println("launcher (version 2 on the server): " + shadowOf(dialog).getMessage());
		// The click stores server version 2 under apk_server_version, downloads the APK on a new
		// thread to UpdateFile's path, then starts an ACTION_VIEW installer intent for that file.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next = nextStarted(launcher);
		System.out.println("launcher: downloaded, installer opened for " + next.getData());
		server.stop();

		// A download is on record but version 2 is not installed, so a fresh launcher opens the
		// installer again instead of the game.
		launcher = Robolectric.buildActivity(SDKLauncher.class).setup().get();
		System.out.println("launcher (later start): installer opened again for " + nextStarted(launcher).getData());
		// Raising the installed versionCode, the value VersionStore reads, to 2 makes the next
		// launcher delete the download and its preference keys and open the game screen.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		launcher = Robolectric.buildActivity(SDKLauncher.class).setup().get();
		System.out.println("launcher (version 2 installed): download cleared, opened "
				+ nextStarted(launcher).getComponent().getClassName());
	}

	private void reminder() throws Exception {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// With true, the reminder is switched on for 10:00; the print checks that an alarm is now
		// scheduled and shows the title and text read back.
		AutoRemind.init(true, app, "10:00", "Daily gift", "Your gift is waiting");
		System.out.println("reminder: alarm armed = " + (shadowOf(alarms).peekNextScheduledAlarm() != null)
				+ ", saved " + AutoRemind.takeRemindContent(app));
		// The scheduled PendingIntent is fired by hand, as the alarm manager would do at the set
		// time; the notification it posts is then looked up under id 100.
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(100);
		System.out.println("reminder: notification 100 \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ "\", tap opens " + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// After the reminder is cancelled, a boot broadcast shows the restart path: the next
		// started service is run, and the print checks whether an alarm is scheduled again.
		AutoRemind.cancelRemind(app);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent service = shadowOf((Application) app).getNextStartedService();
		System.out.println("reminder: boot started " + service.getComponent().getClassName());
		Robolectric.buildService(BusiService.class, service).create().startCommand(0, 1);
		System.out.println("reminder: service re-armed = " + (shadowOf(alarms).peekNextScheduledAlarm() != null));
		// Passing false switches the reminder off; the print shows what alarm, if any, is still
		// scheduled.
		AutoRemind.init(false, app, "10:00", "Daily gift", "Your gift is waiting");
		System.out.println("reminder: closed, alarm = " + shadowOf(alarms).peekNextScheduledAlarm());
		// remind is called with 1 and then with 10 as its first argument, and each print shows
		// whether that call left an alarm scheduled.
		AutoRemind.remind(1, app, Calendar.getInstance(), "Daily gift", "Your gift is waiting");
		System.out.println("reminder: remind(1) armed = " + (shadowOf(alarms).peekNextScheduledAlarm() != null));
		AutoRemind.remind(10, app, Calendar.getInstance(), "Daily gift", "Your gift is waiting");
		System.out.println("reminder: remind(10) alarm = " + shadowOf(alarms).peekNextScheduledAlarm());
	}

	private void hotUpdate() throws Exception {
		// The installed APK that copyApk and unPackApk read: a zip with two entries under
		// assets/bin/Data and a classes.dex, set as the package's sourceDir.
		File installed = new File(app.getCacheDir(), "lyn.com.sdklib-1.apk");
		writeZip(installed, "assets/bin/Data/level0", "assets/bin/Data/Managed/game.dll", "classes.dex");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir =
				installed.getPath();
		// An installed app's code path, as Android gives it.
		Context game = new ContextWrapper(app) {
			// Copies and folders are named after the last segment of this path,
			// lyn.com.sdklib-1.apk, as the files looked up below show.
			@Override
			public String getPackageCodePath() {
				return "/data/app/lyn.com.sdklib-1.apk";
			}
		};
		// The copy lands in the external files dir "apk" under the code path's file name, which is
		// where the next line looks for it.
		Update.copyApk(game);
		File copy = new File(app.getExternalFilesDir("apk"), "lyn.com.sdklib-1.apk");
		System.out.println("hot update: copyApk -> " + copy + " (" + copy.length() + " bytes)");
		copy.delete();
		List<String> progress = new ArrayList<String>();
		// The CallBack built from this list; the list is printed after unpack and, cleared, after
		// pack, so each print holds only one job's progress.
		CallBack callBack = progress(progress);
		Update.unPackApk(game, callBack);
		System.out.println("hot update: unPackApk " + progress);
		// unPackApk extracts into a folder named after the APK without ".apk" in the same dir;
		// Data is where the empty patch file is added before repacking.
		File data = new File(app.getExternalFilesDir("apk"), "lyn.com.sdklib-1/assets/bin/Data");
		File patch = new File(app.getCacheDir(), "patch");
		new FileOutputStream(patch).close();
		Update.addFile(patch.getPath(), new File(data, "patch").getPath());
		progress.clear();
		Update.packApk(game, callBack);
		System.out.println("hot update: packApk " + progress);
		// getAppPath is asked for the same code path before and after setNewApkStartState(true),
		// so the two prints show what that state changes.
		System.out.println("hot update: getAppPath " + Update.getAppPath(game, "/data/app/lyn.com.sdklib-1.apk"));
		Update.setNewApkStartState(true);
		System.out.println("hot update: started, getAppPath " + Update.getAppPath(game, "/data/app/lyn.com.sdklib-1.apk"));
		// On Android the source dir is the code path.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir =
				"/data/app/lyn.com.sdklib-1.apk";
		// A second slot, -2, next to the current -1 code path; the print checks that clearOldFile
		// removed it.
		File old = new File(app.getExternalFilesDir("apk"), "lyn.com.sdklib-2.apk");
		writeZip(old, "classes.dex");
		Update.clearOldFile(game);
		System.out.println("hot update: clearOldFile removed the other slot = " + !old.exists());
		// The unpacked Data folder is deleted; the print checks that level0 inside it is gone.
		Update.delFile(data);
		System.out.println("hot update: delFile left " + new File(data, "level0").exists());
	}

	private void processHelper() throws Exception {
		// ProcessHelperTest expects the name for this pid to be the package name, and the virtual
		// check to be true only when lb.vm.version is a positive number.
		System.out.println("process: name = " + ProcessHelper.getProcessName(app, android.os.Process.myPid())
				+ ", virtual = " + ProcessHelper.isVirtualEnv());
		// Of the two authorities bound, ProcessHelperTest shows the package name followed by
		// ":files" being removed while another app's stays, so one provider is left.
		List<ProviderInfo> providers = bindProviders("lyn.com.sdklib:files", "other.app.files");
		ProcessHelper.removeSelfProviders(app);
		System.out.println("process: providers left " + providers.get(0).authority + " (" + providers.size() + ")");
	}
}
