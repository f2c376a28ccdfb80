package de.zenrotec.dreamepg;

import android.app.Activity;
import android.view.KeyEvent;
import app.epg.ProgramEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import receiver.TvheadendStub;
import timeline.EventSearch;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TimelineTest {
	private TvheadendStub stub;

	@Before
	public void setUp() throws Exception {
		if (Boolean.getBoolean("log"))
			ShadowLog.stream = System.out;
		stub = new TvheadendStub(0, "stubs/receiver/data.txt", null, null).start();
		AppRun.television();
		AppRun.setUp(stub.getPort());
		if (Boolean.getBoolean("log"))
			android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putBoolean("logToFileNew", true).commit();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void gridShowsEvents() throws Exception {
		MainActivityTV main = Robolectric.buildActivity(MainActivityTV.class).setup().get();
		AppRun.runFor(8000);
		main.onKeyDown(KeyEvent.KEYCODE_GUIDE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_GUIDE));
		Activity top = AppRun.topActivity(main);
		AppRun.runFor(3000);
		System.out.println("TOP " + top + " bq " + DreamTimelineTVView.selectedBouquet);
		for (EventSearch c : DreamTimelineTVView.channels) {
			System.out.println("CH " + c.serviceRef + " " + c.events.size());
			for (Object o : c.events) {
				ProgramEvent e = (ProgramEvent) o;
				System.out.println("   " + e.getTitle() + " " + e.start + " " + e.end);
			}
		}
		TimelineActivity t = (TimelineActivity) top;
		android.view.View root = t.getWindow().getDecorView();
		System.out.println("SIZE " + root.getWidth() + "x" + root.getHeight() + " view " + t.timelineView.getWidth() + " " + DreamTimelineTVView.screenWidth + "x" + DreamTimelineTVView.screenHeight);
		root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		System.out.println("SEL " + t.timelineView.selectedEvent + " " + t.timelineView.selectedChannel);
		t.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		System.out.println("SEL " + t.timelineView.selectedEvent + " " + t.timelineView.selectedChannel);
		t.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		AppRun.runFor(1500);
		android.view.View b = find(t.getWindow().getDecorView(), "Record");
		System.out.println("REC " + b + " " + de.zenrotec.dreamepg.leanback.VideoDetailsFragment.currentVideo);
		print(t.getWindow().getDecorView(), "");
		if (b != null) { b.performClick(); AppRun.runFor(2000); }
		for (TvheadendStub.Row r : stub.rows("upcoming")) System.out.println("UP " + r.f);
	}

	static android.view.View find(android.view.View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()))
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}
	private static void print(android.view.View view, String indent) {
		if (view.getVisibility() != android.view.View.VISIBLE)
			return;
		if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0)
			System.out.println(indent + ((android.widget.TextView) view).getText());
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				print(((android.view.ViewGroup) view).getChildAt(i), indent + " ");
	}
}
