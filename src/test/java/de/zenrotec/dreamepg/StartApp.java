/*
 * The README's start command (not a test: surefire runs it only when named with -Dtest=StartApp).
 * Starts the Tvheadend stand-in (stubs/receiver) on a free loopback port, points the connection
 * settings at it, launches an activity (-Dactivity=..., MainActivityTV by default) in Robolectric,
 * lets the app's own tasks run for -Dseconds (8 by default), then prints the texts on screen and
 * writes a PNG of the screen to -Dpng (target/screen.png by default). -Dsetup=false starts as a
 * new user, with the setup wizard. -Dlog=true prints the app's log as it runs.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import receiver.TvheadendStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("log"))
			ShadowLog.stream = System.out;
		TvheadendStub stub = new TvheadendStub(0, "stubs/receiver/data.txt", null, null).start();
		try {
			AppRun.television();
			if (Boolean.parseBoolean(System.getProperty("setup", "true")))
				AppRun.setUp(stub.getPort());
			Class<? extends Activity> type = Class.forName(System.getProperty("activity", "de.zenrotec.dreamepg.MainActivityTV").replaceFirst("^\\.", "de.zenrotec.dreamepg.")).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
			AppRun.runFor(Integer.parseInt(System.getProperty("seconds", "8")) * 1000L);
			Activity shown = AppRun.topActivity(activity);
			System.out.println("== " + shown.getClass().getName());
			print(shown.getWindow().getDecorView(), "");
			if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
				System.out.println("== dialog");
				print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
			}
			View root = shown.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			String png = System.getProperty("png", "target/screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== screen written to " + png);
		} finally {
			stub.stop();
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + " ");
	}
}
