package unknown.AutoTaskKiller.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** Installs a package (with a launcher activity when asked) and returns its running process. */
	static RunningAppProcessInfo app(String pkg, int uid, int importance, boolean launcher) {
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.uid = uid;
		shadowOf(context.getPackageManager()).installPackage(info);
		if (launcher) {
			ComponentName main = new ComponentName(pkg, pkg + ".Main");
			shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
		}
		RunningAppProcessInfo process = new RunningAppProcessInfo(pkg, uid, null);
		process.uid = uid;
		process.importance = importance;
		return process;
	}

	static void running(RunningAppProcessInfo... processes) {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(processes));
	}

	/** Idles the main looper until the list holds count rows, for at most five seconds. */
	static void waitForRows(ListView list, int count) throws InterruptedException {
		for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() < count); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensAndListsRunningUserApps() throws Exception {
		running(app("com.example.mail", 10050, 400, true));
		AutoTaskKillerActivity activity = Robolectric.buildActivity(AutoTaskKillerActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.taskkiller_applistview);
		waitForRows(list, 1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("com.example.mail", ((ApplicationInfo) list.getAdapter().getItem(0)).packageName);
	}
}
