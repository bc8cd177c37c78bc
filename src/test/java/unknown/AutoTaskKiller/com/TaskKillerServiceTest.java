/*
 * Tests for TaskKillerService's kill schedule, run on Robolectric's paused main looper.
 * killedAfter moves the looper clock forward and returns the last package killed; that slot holds
 * only one name, so each step reseeds the running apps so that a new kill shows up as a change.
 * The apps to kill, the level and the interval come from the seeded processes, the stored
 * unkillable list and the stored options.
 */
package unknown.AutoTaskKiller.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static unknown.AutoTaskKiller.com.MainScreenTest.MB;
import static unknown.AutoTaskKiller.com.MainScreenTest.activityManager;
import static unknown.AutoTaskKiller.com.MainScreenTest.seed;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TaskKillerServiceTest {

	static String killedAfter(long millis) {
		// idleFor runs every task that falls due within this span, so the clock adds up across
		// calls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return shadowOf(activityManager()).getBackgroundPackage();
	}

	@Test
	public void killsUnlistedUserAppsAboveTheLevelThreeSecondsAfterStartThenEverySevenSeconds() {
		// The app to kill comes first: any later one killed by mistake would be the last killed.
		seed(512 * MB, "a.mail|Mail|10050|400|yes", "a.notes|Notes|10051|400|yes",
				"a.music|Music|10052|300|yes", "a.system|System|1000|500|yes");
		MainScreenTest.storeUnkillable("a.notes");
		// Start flags 0 and start id 1.
		ServiceController<TaskKillerService> service = Robolectric.buildService(TaskKillerService.class).create().startCommand(0, 1);

		// The clock reads 2999 ms with nothing killed; the first kill is due at 3000 ms. Notes is
		// stored, Music's 300 is below the level and System has uid 1000, so only Mail goes.
		assertNull(killedAfter(2999));
		assertEquals("a.mail", killedAfter(1));
		// Music now runs at 500. The next kill is due at 3000 + 7000 = 10000 ms, so at 9999 ms the
		// last kill is still Mail.
		seed(512 * MB, "a.music|Music|10052|500|yes");
		assertEquals("a.mail", killedAfter(6999));
		assertEquals("a.music", killedAfter(1));
		service.destroy();
		seed(512 * MB, "a.notes|Notes|10051|500|yes");
		// After destroy, a minute of looper time must leave Music as the last kill.
		assertEquals("a.music", killedAfter(60000));
		assertEquals(0, MainScreenTest.leakedCursors());
	}

	@Test
	public void storedFrequencyAndSecuritySetTheIntervalAndTheLevel() {
		// Each interval matches Fmenu in the same order: 30 minutes, 5 minutes, 1 minute and 7
		// seconds. Security alternates between the first two Smenu entries.
		long[] intervals = {30 * 60000, 5 * 60000, 60000, 7000};
		SQLiteDatabase db = new OptionDataBase(RuntimeEnvironment.getApplication()).getWritableDatabase();
		for (int i = 0; i < intervals.length; i++) {
			String frequency = TaskKillerOptions.Fmenu[i];
			String security = TaskKillerOptions.Smenu[i % 2];
			// The table is cleared and refilled on every pass, so the service reads exactly these
			// two rows when it is created.
			db.delete("AutoTaskKillerOptions", null, null);
			db.execSQL("INSERT INTO AutoTaskKillerOptions (TYPE, VALUE) VALUES (?, ?), (?, ?)",
					new Object[] {"FREQUENCY", frequency, "SECURITY", security});
			seed(512 * MB, "a.idle|Idle|10050|500|yes", "a.background|Background|10051|400|yes");
			ServiceController<TaskKillerService> service = Robolectric.buildService(TaskKillerService.class).create().startCommand(0, 1);

			// High kills background (400) and idle (500) apps, Low idle apps only.
			assertEquals(security, security.equals("High") ? "a.background" : "a.idle", killedAfter(3000));
			seed(512 * MB, "a.empty|Empty|10052|500|yes");
			// The interval counts from the first kill: nothing new at one millisecond before it,
			// and a.empty exactly at it.
			assertNotEquals(frequency, "a.empty", killedAfter(intervals[i] - 1));
			assertEquals(frequency, "a.empty", killedAfter(1));
			service.destroy();
		}
	}
}
