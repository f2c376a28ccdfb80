package de.zenrotec.dreamepg;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import receiver.TvheadendStub;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SearchTest {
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
	public void search() throws Exception {
		MainActivityTV main = Robolectric.buildActivity(MainActivityTV.class).setup().get();
		AppRun.runFor(18000);
		android.database.Cursor c = app.AppUtils.getInstance(main).database.database.rawQuery("select title,start,end,duration,pid,serviceref,bouquet from events", null);
		while (false && c.moveToNext()) System.out.println("DB " + c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(5) + "|" + c.getString(6));
		c.close();
		c = app.AppUtils.getInstance(main).database.getSearchEventsCursor("Nature", null, true, true, null, false);
		while (c.moveToNext()) { app.epg.ProgramEvent e = app.epg.rows.RowCursorMapper.eventFromCursor(c); System.out.println("SR " + e.getTitle() + " " + e.start + " " + e.end + " " + e.isLive()); }
		c.close();
		View orb = main.findViewById(androidx.leanback.R.id.title_orb);
		System.out.println("ORB " + orb);
		orb.performClick();
		Activity s = AppRun.topActivity(main);
		System.out.println("TOP " + s);
		android.widget.EditText edit = (android.widget.EditText) s.findViewById(androidx.leanback.R.id.lb_search_text_editor);
		edit.setText("Nature");
		AppRun.runFor(2000);
		print(s.getWindow().getDecorView(), "");
		SearchFragment f = (SearchFragment) s.getFragmentManager().findFragmentById(R.id.search_fragment);
		for (int i = 0; i < f.rowsAdapter.size(); i++) {
			androidx.leanback.widget.ListRow r = (androidx.leanback.widget.ListRow) f.rowsAdapter.get(i);
			System.out.println("ROW " + r.getHeaderItem().getName() + " " + r.getAdapter().size());
			for (int j = 0; j < r.getAdapter().size(); j++) {
				Object o = r.getAdapter().get(j);
				System.out.println("  " + (o instanceof app.epg.ProgramEvent ? ((app.epg.ProgramEvent) o).getTitle() + " " + ((app.epg.ProgramEvent) o).getServiceName() : o));
			}
		}
	}

	@Test
	public void events() throws Exception {
		MainActivityTV main = Robolectric.buildActivity(MainActivityTV.class).setup().get();
		AppRun.runFor(18000);
		Activity a = Robolectric.buildActivity(ListActivityTVEvent.class, new android.content.Intent(main, ListActivityTVEvent.class)).setup().get();
		AppRun.runFor(2000);
		View g = find(a.getWindow().getDecorView(), "News / Current affairs");
		while (!g.isClickable()) g = (View) g.getParent();
		g.performClick();
		a = AppRun.topActivity(a);
		System.out.println("TOP " + a);
		print(a.getWindow().getDecorView(), "");
		ListFragmentTVEvent f = (ListFragmentTVEvent) a.getFragmentManager().findFragmentById(android.R.id.content);
		for (int i = 0; i < f.rowsAdapter.size(); i++) {
			androidx.leanback.widget.ListRow r = (androidx.leanback.widget.ListRow) f.rowsAdapter.get(i);
			System.out.println("ROW " + r.getHeaderItem().getName() + " " + r.getAdapter().size());
			for (int j = 0; j < r.getAdapter().size(); j++) {
				Object o = r.getAdapter().get(j);
				System.out.println("  " + (o instanceof app.epg.ProgramEvent ? ((app.epg.ProgramEvent) o).getTitle() + " " + ((app.epg.ProgramEvent) o).getServiceName() + " " + ((app.epg.ProgramEvent) o).parentalRating : o instanceof app.epg.RangeSpec ? a.getString(((app.epg.RangeSpec) o).maxValue) + " " + ((app.epg.RangeSpec) o).minValue : o));
			}
		}
	}

	@Test
	public void movies() throws Exception {
		MainActivityTV main = Robolectric.buildActivity(MainActivityTV.class).setup().get();
		AppRun.runFor(8000);
		MainFragmentTV mf = (MainFragmentTV) main.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
		for (int i = 0; i < mf.getAdapter().size(); i++) {
			Object r = mf.getAdapter().get(i);
			if (!(r instanceof androidx.leanback.widget.ListRow)) { System.out.println("MR " + r); continue; }
			androidx.leanback.widget.ListRow lr = (androidx.leanback.widget.ListRow) r;
			System.out.println("MR " + lr.getHeaderItem().getName() + " " + lr.getAdapter().size() + " " + lr.getAdapter().getClass());
			for (int j = 0; j < lr.getAdapter().size(); j++) { Object o = lr.getAdapter().get(j); System.out.println("   " + (o instanceof app.epg.ProgramEvent ? ((app.epg.ProgramEvent) o).getTitle() + " / " + ((app.epg.ProgramEvent) o).folderPath : o)); }
		}
		android.database.Cursor mc = app.AppUtils.getInstance(main).database.database.rawQuery("select title,location,pid,time from movies", null);
		while (mc.moveToNext()) System.out.println("MOV " + mc.getString(0) + "|" + mc.getString(1) + "|" + mc.getString(2) + "|" + mc.getString(3));
		mc.close();
		Activity a = Robolectric.buildActivity(ListActivityTVMovie.class, new android.content.Intent(main, ListActivityTVMovie.class)).setup().get();
		AppRun.runFor(2000);
		print(a.getWindow().getDecorView(), "");
		ListFragmentTVMovie f = (ListFragmentTVMovie) a.getFragmentManager().findFragmentById(android.R.id.content);
		dump(a, f.rowsAdapter);
		View g = find(a.getWindow().getDecorView(), "Date");
		System.out.println("G " + g);
		if (g != null) { while (!g.isClickable()) g = (View) g.getParent();
		g.performClick();
		a = AppRun.topActivity(a);
		f = (ListFragmentTVMovie) a.getFragmentManager().findFragmentById(android.R.id.content);
		dump(a, f.rowsAdapter); }
	}

	static void dump(Activity a, androidx.leanback.widget.ArrayObjectAdapter ad) {
		for (int i = 0; i < ad.size(); i++) {
			androidx.leanback.widget.ListRow r = (androidx.leanback.widget.ListRow) ad.get(i);
			System.out.println("ROW " + r.getHeaderItem().getName() + " " + r.getAdapter().size());
			for (int j = 0; j < r.getAdapter().size(); j++) {
				Object o = r.getAdapter().get(j);
				System.out.println("  " + (o instanceof app.epg.ProgramEvent ? ((app.epg.ProgramEvent) o).getTitle() + " " + ((app.epg.ProgramEvent) o).getServiceName() + " " + ((app.epg.ProgramEvent) o).start : o instanceof app.epg.RangeSpec ? a.getString(((app.epg.RangeSpec) o).maxValue) + " " + ((app.epg.RangeSpec) o).minValue : o));
			}
		}
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText() + " <" + view.getClass().getSimpleName() + ">");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + " ");
	}
}
