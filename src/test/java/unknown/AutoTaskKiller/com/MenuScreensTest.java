/*
 * Tests for the screens reached from the main screen's options menu: the help text, the unkillable
 * list, the options and the more-apps link. choose opens the main screen, fills a RoboMenu through
 * onCreateOptionsMenu, selects an item by its title and returns the intent that was started. open
 * checks that this intent targets the expected screen and builds that screen from it, so each
 * screen gets the same extras the main screen sends. Device seeding and database access reuse the
 * helpers of MainScreenTest.
 */
package unknown.AutoTaskKiller.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unknown.AutoTaskKiller.com.MainScreenTest.MB;
import static unknown.AutoTaskKiller.com.MainScreenTest.seed;
import static unknown.AutoTaskKiller.com.MainScreenTest.storeUnkillable;
import static unknown.AutoTaskKiller.com.MainScreenTest.unkillableRows;
import static unknown.AutoTaskKiller.com.MainScreenTest.waitForRows;

import android.app.Activity;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/** Picks the item with this title from the main screen's menu and returns what it started. */
	static Intent choose(String title) throws Exception {
		// With zero rows the wait ends once the adapter exists, so the menu works even on an empty
		// device.
		AutoTaskKillerActivity main = MainScreenTest.open(0);
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// The title must match the menu text exactly.
		main.onOptionsItemSelected(menu.findMenuItem(title));
		return shadowOf(main).getNextStartedActivity();
	}

	static <T extends Activity> ActivityController<T> open(String title, Class<T> screen) throws Exception {
		Intent intent = choose(title);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	@Test
	public void howToUseShowsTheHelpTextAndItsButtonClosesIt() throws Exception {
		AutoTaskKillerReadMe readMe = open("How To Use", AutoTaskKillerReadMe.class).get();
		TextView content = readMe.findViewById(R.id.AutoTaskKillerReadMe_content);
		assertEquals(readMe.getString(R.string.how_to_use), content.getText().toString());
		readMe.findViewById(R.id.AutoTaskKillerReadMe_button).performClick();
		assertTrue(readMe.isFinishing());
	}

	static void deleteFirstRow(ListView list) {
		// In this screen the view in the row's third child is the delete control.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		((ViewGroup) row.getChildAt(2)).getChildAt(0).performClick();
	}

	@Test
	public void unkillableListShowsStoredLaunchableAppsAndDeletesThem() throws Exception {
		seed(512 * MB, "a.mail|Mail|10050|400|yes", "a.notes|Notes|10051|400|yes", "a.music|Music|10052|400|yes");
		storeUnkillable("a.mail");
		storeUnkillable("a.notes");
		// Music is launchable but not stored, so only two rows are expected.
		AutoTaskKillerIgnoreList screen = open("Unkillable List", AutoTaskKillerIgnoreList.class).get();
		ListView list = screen.findViewById(R.id.taskkillerIgnoreList_ignore_list);
		waitForRows(list, 2);
		assertEquals(2, list.getAdapter().getCount());
		// ListViewEmpty is a static view on the screen class; it stays blank while rows remain and
		// reads EMPTY once the last row is deleted.
		assertEquals("", AutoTaskKillerIgnoreList.ListViewEmpty.getText().toString());

		// The package is read from the adapter's ResolveInfo because the row order is not
		// asserted.
		String first = ((ResolveInfo) list.getAdapter().getItem(0)).activityInfo.packageName;
		deleteFirstRow(list);
		assertEquals(0, unkillableRows(first));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("", AutoTaskKillerIgnoreList.ListViewEmpty.getText().toString());
		deleteFirstRow(list);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("EMPTY", AutoTaskKillerIgnoreList.ListViewEmpty.getText().toString());
		assertEquals(0, unkillableRows("a.mail") + unkillableRows("a.notes"));
	}

	@Test
	public void unkillableListShowsAnAppWithTwoLauncherActivitiesOnce() throws Exception {
		seed(512 * MB, "a.mail|Mail|10050|400|yes");
		MainScreenTest.addLauncher(new ComponentName("a.mail", "a.mail.Compose"));
		storeUnkillable("a.mail");
		// Built without setup and without waitForRows, so the loading thread sees both of Mail's
		// launcher activities before any row is added; Mail must still appear only once.
		AutoTaskKillerIgnoreList screen = Robolectric.buildActivity(AutoTaskKillerIgnoreList.class, choose("Unkillable List")).create().start().resume().get();
		Thread.sleep(1000); // the worker goes through both activities before the main thread adds a row
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ListView) screen.findViewById(R.id.taskkillerIgnoreList_ignore_list)).getAdapter().getCount());
	}

	@Test
	public void unkillableListShowsEmptyWithNoStoredApps() throws Exception {
		seed(512 * MB, "a.mail|Mail|10050|400|yes");
		AutoTaskKillerIgnoreList screen = open("Unkillable List", AutoTaskKillerIgnoreList.class).get();
		// A count of 1 is never reached, so this waits the full five seconds, enough for the load
		// to finish before EMPTY is checked.
		waitForRows((ListView) screen.findViewById(R.id.taskkillerIgnoreList_ignore_list), 1);
		assertEquals("EMPTY", AutoTaskKillerIgnoreList.ListViewEmpty.getText().toString());
	}

	@Test
	public void optionsShowAndStoreTheChoicesAndRestartARunningService() throws Exception {
		// A running-service record, so leaving Options must restart the service.
		RunningServiceInfo service = new RunningServiceInfo();
		service.service = new ComponentName(RuntimeEnvironment.getApplication(), TaskKillerService.class);
		shadowOf(MainScreenTest.activityManager()).setServices(Arrays.asList(service));
		ActivityController<TaskKillerOptions> controller = open("Options", TaskKillerOptions.class);
		TaskKillerOptions options = controller.get();
		// Idling lets the spinners apply the stored values and update the hints.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Real Time", options.FSpinner.getSelectedItem());
		assertEquals("High", options.SSpinner.getSelectedItem());
		assertEquals("   Kill apps in real time. (suggested)", options.TfrequencyHint.getText().toString());

		// Position 1 is "5 mins" in the frequency spinner and "Low" in the security spinner;
		// selecting them also stores them, in TYPE order FREQUENCY then SECURITY.
		options.FSpinner.setSelection(1);
		options.SSpinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("   Kill apps every 5mins.", options.TfrequencyHint.getText().toString());
		assertEquals("   Kill idle apps only.", options.TsecurityHint.getText().toString());
		Cursor c = new OptionDataBase(options).getReadableDatabase()
				.query("AutoTaskKillerOptions", new String[] {"VALUE"}, null, null, null, null, "TYPE");
		c.moveToFirst();
		assertEquals("5 mins", c.getString(0));
		c.moveToNext();
		assertEquals("Low", c.getString(0));

		// Pausing must stop and then start the service, show a toast and finish the screen.
		controller.pause();
		assertEquals(TaskKillerService.class.getName(), shadowOf(options).getNextStoppedService().getComponent().getClassName());
		assertEquals(TaskKillerService.class.getName(), shadowOf(options).getNextStartedService().getComponent().getClassName());
		assertEquals("Restart Service", ShadowToast.getTextOfLatestToast());
		assertTrue(options.isFinishing());
	}

	@Test
	public void moreAppsOpensTheWebAddress() throws Exception {
		Intent intent = choose("More Apps");
		// More Apps hands a web address to a viewer with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://developer-apps.example/search/label/My%20Android%20Apps", intent.getDataString());
	}
}
