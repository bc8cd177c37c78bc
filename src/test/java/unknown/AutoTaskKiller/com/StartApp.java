/*
 * Runs the app on a simulated device described by a text file, as a way to look at the main
 * screen. Lines that start with # are skipped; the first remaining line is free memory in bytes,
 * and every other line is an app in the format seed takes. The launcher activity is resolved from
 * the manifest, the test waits for the list, prints the title, the three buttons and each row, and
 * then renders the window into a PNG.
 */
package unknown.AutoTaskKiller.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: puts the apps of stubs/device.txt on Robolectric's device, starts the
 * launcher activity, prints what it shows and draws it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<String> device = new ArrayList<String>();
		// An empty file fails at get(0). A first line of 536870912 gives 512 * MB, which shows as
		// "512 M".
		for (String line : Files.readAllLines(Paths.get("stubs/device.txt"))) {
			if (!line.startsWith("#")) device.add(line);
		}
		MainScreenTest.seed(Long.parseLong(device.get(0).trim()), device.subList(1, device.size()).toArray(new String[0]));

		// The activity class is read from the manifest's launcher entry; with no launcher entry
		// this intent is null and the next line fails.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ListView list = activity.findViewById(R.id.taskkiller_applistview);
		// Waits for as many rows as there are app lines; apps without a launcher or with uid 1000
		// are not listed, and then the wait runs its full five seconds.
		MainScreenTest.waitForRows(list, device.size() - 1);

		System.out.println(activity.getTitle());
		for (int id : new int[] {R.id.taskkiller_RuningApp, R.id.taskkiller_kill, R.id.taskkiller_Service}) {
			System.out.println("[" + ((Button) activity.findViewById(id)).getText() + "]");
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println(MainScreenTest.describe(list, i));
		}

		// The decor view is measured and laid out by hand at the display size, so it has bounds
		// before draw; native graphics mode makes draw produce real pixels.
		View window = activity.getWindow().getDecorView();
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, width, height);
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// The target folder must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
