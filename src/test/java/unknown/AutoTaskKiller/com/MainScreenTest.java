/*
 * Robolectric tests for the main task-killer screen, plus static helpers that the other test
 * classes reuse. seed fills the shadow package manager and activity manager with installed,
 * running apps and free memory, so it must run before a screen is opened. open builds
 * AutoTaskKillerActivity, and waitForRows polls because the rows are filled off the main thread
 * and only land when the main looper idles. describe reads a row back from its views as text so
 * that assertions compare plain strings. storeUnkillable and unkillableRows read and write the
 * app's unkillable table directly, and leakedCursors checks that the app's code closed its
 * cursors.
 */
package unknown.AutoTaskKiller.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Bytes in a megabyte; seeding 512 * MB free memory is expected to show as "512 M" in the
	 * title.
	 */
	static final long MB = 1024 * 1024;

	/**
	 * Puts a device on Robolectric: its free memory, and apps given as
	 * "package|label|uid|importance|launcher" (launcher yes or no), each installed and running.
	 */
	static void seed(long freeMemory, String... apps) {
		Context context = RuntimeEnvironment.getApplication();
		ShadowPackageManager packages = shadowOf(context.getPackageManager());
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		for (String app : apps) {
			// split takes a regex, so the pipe must be escaped; "a.mail|Mail|10050|400|yes" gives
			// five fields, and a line with fewer than five throws at f[4].
			String[] f = app.split("\\|");
			PackageInfo info = new PackageInfo();
			info.packageName = f[0];
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = f[0];
			// loadLabel returns nonLocalizedLabel when it is set, so the list can show "Mail"
			// without a string resource.
			info.applicationInfo.nonLocalizedLabel = f[1];
			// The tests use uid 1000 for a system app, which the main screen must leave out, and
			// 100xx uids for user apps.
			info.applicationInfo.uid = Integer.parseInt(f[2]);
			packages.installPackage(info);
			if (f[4].equals("yes")) {
				// Each launcher activity is named after its package plus ".Main", for example
				// a.mail.Main; tests that launch or remove it build the same name.
				addLauncher(new ComponentName(f[0], f[0] + ".Main"));
			}
			// The pid is 1000 plus the app's index (1000, 1001, and so on), so every process gets
			// its own pid; the package list is left null.
			RunningAppProcessInfo process = new RunningAppProcessInfo(f[0], 1000 + processes.size(), null);
			process.uid = info.applicationInfo.uid;
			// Importance uses the ActivityManager scale: 300 is a service, 400 is background or
			// cached, and 500 is an empty process.
			process.importance = Integer.parseInt(f[3]);
			processes.add(process);
		}
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = freeMemory;
		// setProcesses replaces the whole running list, but installed packages accumulate over
		// calls, so seed(600 * MB) with no apps empties the running list while the earlier
		// packages stay installed.
		shadowOf(activityManager()).setProcesses(processes);
		shadowOf(activityManager()).setMemoryInfo(memory);
	}

	/** Installs a launcher activity. */
	static void addLauncher(ComponentName activity) {
		// The MAIN action with the LAUNCHER category is what makes a launcher query find the
		// activity; without the filter the app counts as having no launcher.
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(activity, filter);
	}

	static ActivityManager activityManager() {
		return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
	}

	/** Idles the main looper until the list holds count rows, for at most five seconds. */
	static void waitForRows(ListView list, int count) throws InterruptedException {
		// At most 500 passes of 10 ms, about five seconds. Sleeping lets the loading thread work,
		// and idle then runs whatever it posted. The adapter is null-checked first because it may
		// not be set yet.
		for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() < count); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A last pause and idle lets later posts, such as the title, land. With count 0 the loop
		// ends as soon as an adapter exists, so this is then the only wait.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A row as its views show it: name, Killable or Unkillable, checked or not. */
	static String describe(ListView list, int position) {
		// A null convertView makes the adapter inflate a fresh row from its current data. This
		// assumes child 1 holds the two texts and child 2 wraps the checkbox; a layout change
		// breaks these casts.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		ViewGroup text = (ViewGroup) row.getChildAt(1);
		CheckBox box = (CheckBox) ((ViewGroup) row.getChildAt(2)).getChildAt(0);
		// Gives strings such as "Mail  Killable  checked", with two spaces between the parts.
		return ((TextView) text.getChildAt(0)).getText() + "  " + ((TextView) text.getChildAt(1)).getText()
				+ "  " + (box.isChecked() ? "checked" : "not checked");
	}

	/**
	 * Writes to the same APP column of the AutoTaskKiller table that the app reads to mark a
	 * package unkillable.
	 */
	static void storeUnkillable(String pkg) {
		ContentValues values = new ContentValues();
		values.put("APP", pkg);
		new MyDataBase(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("AutoTaskKiller", null, values);
	}

	/**
	 * Counts every stored row for the package, so a duplicate insert gives 2; tests expect 1 after
	 * a tap that marks the app and 0 after removal.
	 */
	static int unkillableRows(String pkg) {
		Cursor c = new MyDataBase(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.query("AutoTaskKiller", null, "APP=?", new String[] {pkg}, null, null, null);
		return c.getCount();
	}

	/** Cursors that the app's own code opened and left open, as Robolectric's CloseGuard records them. */
	static int leakedCursors() {
		int leaks = 0;
		// Only errors whose message mentions Cursor count. Each counts once if any frame lies in
		// the app's package outside classes ending in Test, so cursors opened by these test
		// helpers are ignored.
		for (Throwable open : ShadowCloseGuard.getErrors()) {
			if (!String.valueOf(open.getMessage()).contains("Cursor")) continue;
			for (StackTraceElement frame : open.getStackTrace()) {
				if (frame.getClassName().startsWith("unknown.AutoTaskKiller.com.") && !frame.getClassName().endsWith("Test")) {
					leaks++;
					break;
				}
			}
		}
		return leaks;
	}

	static AutoTaskKillerActivity open(int rows) throws InterruptedException {
		// setup runs create, start, postCreate, resume and visible before the wait begins.
		AutoTaskKillerActivity activity = Robolectric.buildActivity(AutoTaskKillerActivity.class).setup().get();
		waitForRows(activity.AppListView, rows);
		return activity;
	}

	@Test
	public void opensWithDefaultsMemoryServiceLabelAndCheckedRows() throws Exception {
		seed(512 * MB, "a.mail|Mail|10050|400|yes", "a.notes|Notes|10051|400|yes");
		storeUnkillable("a.notes");
		// A running-service record for TaskKillerService lets the screen see the service as
		// running, which is why the button reads Auto-On.
		RunningServiceInfo service = new RunningServiceInfo();
		service.service = new ComponentName(RuntimeEnvironment.getApplication(), TaskKillerService.class);
		shadowOf(activityManager()).setServices(Arrays.asList(service));

		AutoTaskKillerActivity activity = open(2);

		assertEquals("Avaliable Memory: 512 M", activity.getTitle().toString());
		assertEquals("Auto-On", activity.BService.getText().toString());
		assertEquals(2, activity.AppListView.getAdapter().getCount());
		// Killable apps start checked; a stored unkillable app starts unchecked.
		assertEquals("Mail  Killable  checked", describe(activity.AppListView, 0));
		assertEquals("Notes  Unkillable  not checked", describe(activity.AppListView, 1));
		// Sorting by TYPE puts FREQUENCY before SECURITY; a fresh install must have the default
		// values written by the first open.
		Cursor options = new OptionDataBase(activity).getReadableDatabase()
				.query("AutoTaskKillerOptions", new String[] {"TYPE", "VALUE"}, null, null, null, null, "TYPE");
		options.moveToFirst();
		assertEquals("FREQUENCY=Real Time", options.getString(0) + "=" + options.getString(1));
		options.moveToNext();
		assertEquals("SECURITY=High", options.getString(0) + "=" + options.getString(1));
		assertEquals(0, leakedCursors());
	}

	@Test
	public void aResumeWhileTheListLoadsListsEachAppOnce() throws Exception {
		seed(512 * MB, "a.mail|Mail|10050|400|yes", "a.notes|Notes|10051|400|yes");
		// No waitForRows here, so the first load's rows are still queued when pause and resume
		// start a second load. A duplicate list would read a.mail, a.notes, a.mail, a.notes.
		ActivityController<AutoTaskKillerActivity> screen = Robolectric.buildActivity(AutoTaskKillerActivity.class).create().start().resume();
		Thread.sleep(500); // the first load's rows wait in the main thread's queue
		screen.pause().resume();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("a.mail", "a.notes"), screen.get().AppPackageName);
	}

	@Test
	public void listsOnlyUserAppsWithALauncherActivity() throws Exception {
		// a.system is excluded by its uid of 1000 and a.sync because it has no launcher activity,
		// which leaves only Mail.
		seed(512 * MB, "a.system|System|1000|400|yes", "a.sync|Sync|10052|400|no", "a.mail|Mail|10050|400|yes");
		AutoTaskKillerActivity activity = open(1);
		assertEquals(1, activity.AppListView.getAdapter().getCount());
		assertEquals("Mail  Killable  checked", describe(activity.AppListView, 0));
	}

	@Test
	public void defaultOptionsAreWrittenOnceAndAStoredChoiceSurvivesARelaunch() throws Exception {
		open(0);
		OptionDataBase options = new OptionDataBase(RuntimeEnvironment.getApplication());
		ContentValues value = new ContentValues();
		value.put("VALUE", "5 mins");
		// The second open must neither reset this stored value nor add rows: the count stays 2,
		// and the first row by TYPE stays "5 mins".
		options.getWritableDatabase().update("AutoTaskKillerOptions", value, "TYPE=?", new String[] {"FREQUENCY"});
		open(0);
		Cursor c = options.getReadableDatabase().query("AutoTaskKillerOptions", new String[] {"VALUE"}, null, null, null, null, "TYPE");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("5 mins", c.getString(0));
	}

	@Test
	public void refreshReloadsTheListAndTheMemoryTitle() throws Exception {
		seed(512 * MB, "a.mail|Mail|10050|400|yes");
		AutoTaskKillerActivity activity = open(1);
		// The reseed changes memory and adds Notes. Notes has no stored entry, so after the
		// refresh it must show as Killable and checked.
		seed(256 * MB, "a.mail|Mail|10050|400|yes", "a.notes|Notes|10051|400|yes");
		activity.BRuningApp.performClick();
		waitForRows(activity.AppListView, 2);
		assertEquals("Avaliable Memory: 256 M", activity.getTitle().toString());
		assertEquals("Notes  Killable  checked", describe(activity.AppListView, 1));
	}

	@Test
	public void killTakesEveryCheckedRowAndRefreshesTheTitle() throws Exception {
		seed(512 * MB, "a.mail|Mail|10050|400|yes", "a.music|Music|10051|400|yes", "a.notes|Notes|10052|400|yes");
		storeUnkillable("a.notes");
		AutoTaskKillerActivity activity = open(3);
		// Empties the running list and raises free memory, so the title after the kill can only
		// show the new figure.
		seed(600 * MB);
		activity.BKill.performClick();
		assertEquals(Arrays.asList("a.notes"), activity.AppPackageName);
		// getBackgroundPackage holds only the last package killed; Mail and Music are both
		// checked, and Music, listed after Mail, is killed last. Notes stays unchecked and remains
		// listed.
		assertEquals("a.music", shadowOf(activityManager()).getBackgroundPackage());
		assertEquals("Avaliable Memory: 600 M", activity.getTitle().toString());
	}

	@Test
	public void rowTapTogglesUnkillableAndStoresIt() throws Exception {
		seed(512 * MB, "a.mail|Mail|10050|400|yes");
		AutoTaskKillerActivity activity = open(1);
		View row = activity.AppListView.getAdapter().getView(0, null, activity.AppListView);
		// Tapping a row stores the app as unkillable and a second tap removes it; the checkbox
		// stays checked both times.
		row.performClick();
		assertEquals("Mail  Unkillable  checked", describe(activity.AppListView, 0));
		assertEquals(1, unkillableRows("a.mail"));
		row.performClick();
		assertEquals("Mail  Killable  checked", describe(activity.AppListView, 0));
		assertEquals(0, unkillableRows("a.mail"));
	}

	@Test
	public void rowCheckboxDecidesWhetherKillTakesTheApp() throws Exception {
		seed(512 * MB, "a.mail|Mail|10050|400|yes", "a.notes|Notes|10051|400|yes");
		AutoTaskKillerActivity activity = open(2);
		ViewGroup row = (ViewGroup) activity.AppListView.getAdapter().getView(0, null, activity.AppListView);
		((ViewGroup) row.getChildAt(2)).getChildAt(0).performClick();
		assertEquals("Mail  Killable  not checked", describe(activity.AppListView, 0));
		activity.BKill.performClick();
		assertEquals(Arrays.asList("a.mail"), activity.AppPackageName);
		assertEquals("a.notes", shadowOf(activityManager()).getBackgroundPackage());
	}

	/** Lets the list lay out, holds a finger on its first row until the long press and lifts it, then picks the dialog item. */
	static void longPressFirstRow(AutoTaskKillerActivity activity, int item) {
		// A second of looper time lets the list lay out so that getChildAt(0) exists. The next
		// second of holding down passes the long-press timeout, so the long click fires before the
		// finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View row = activity.AppListView.getChildAt(0);
		long down = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Mail", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void longPressOpensAppInfoOrExecutesTheApp() throws Exception {
		seed(512 * MB, "a.mail|Mail|10050|400|yes");
		AutoTaskKillerActivity activity = open(1);
		longPressFirstRow(activity, 0);
		// A long press must not toggle the unkillable state.
		assertEquals("Mail  Killable  checked", describe(activity.AppListView, 0));
		assertEquals(0, unkillableRows("a.mail"));
		// Item 0 opens the system app-details screen and passes the package as an extra.
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.settings.InstalledAppDetails", details.getComponent().getClassName());
		assertEquals("a.mail", details.getStringExtra("com.android.settings.ApplicationPkgName"));
		// Item 1 starts the app's launcher activity.
		longPressFirstRow(activity, 1);
		assertEquals(new ComponentName("a.mail", "a.mail.Main"), shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void executeWithoutALauncherActivityShowsInvalidAction() throws Exception {
		seed(512 * MB, "a.mail|Mail|10050|400|yes");
		AutoTaskKillerActivity activity = open(1);
		// The launcher is removed after the list has loaded, so Execute finds nothing to start.
		shadowOf(activity.getPackageManager()).removeActivity(new ComponentName("a.mail", "a.mail.Main"));
		longPressFirstRow(activity, 1);
		assertEquals("Invalid Action", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void serviceButtonStartsAndStopsTheService() throws Exception {
		AutoTaskKillerActivity activity = open(0);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// With no running-service record, the button starts as Auto-Off.
		assertEquals("Auto-Off", activity.BService.getText().toString());

		activity.BService.performClick();
		assertEquals(TaskKillerService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals("Start Service", ShadowToast.getTextOfLatestToast());
		// Start and stop both post notification id 0, so the stop notice replaces the start
		// notice.
		assertEquals("Start Service", shadowOf(nm).getNotification(0).tickerText.toString());
		assertEquals("Auto-On", activity.BService.getText().toString());

		activity.BService.performClick();
		assertEquals(TaskKillerService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertEquals("Stop Service", ShadowToast.getTextOfLatestToast());
		assertEquals("Stop Service", shadowOf(nm).getNotification(0).tickerText.toString());
		assertEquals("Auto-Off", activity.BService.getText().toString());
		// The static isServiceStarted flag must also be cleared when the service is stopped.
		assertFalse(AutoTaskKillerActivity.isServiceStarted);
	}
}
