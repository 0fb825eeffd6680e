/*
 * Robolectric checks of MainActivity's chapter list: row text and backgrounds, read times from the
 * lastread preferences, what a tap sends, the resume on launch and the exit dialog. The helpers
 * read only rows the ListView has laid out.
 */
package cn.bellevex.dianzishu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bellevex.dianzishu.hunzhuanjianshen.R;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Uses the same file and mode MainActivity reads, so tests can seed or inspect read times and
	 * the saved place.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("lastread", Context.MODE_PRIVATE);
	}

	static ListView list(MainActivity activity) {
		return activity.findViewById(R.id.book_list);
	}

	static String cell(MainActivity activity, int row, int id) {
		return ((TextView) list(activity).getChildAt(row).findViewById(id)).getText().toString();
	}

	/**
	 * Gives the drawable resource id the row's background was inflated from, which tells first,
	 * middle and last rows apart.
	 */
	static int background(View row) {
		return shadowOf(row.getBackground()).getCreatedFromResId();
	}

	@Test
	public void listsTheCatalogInOrder() {
		MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("山间小记", ((TextView) activity.findViewById(R.id.book_title)).getText());
		assertEquals(3, list(activity).getChildCount());
		String[] names={"第一章 清晨", "第二章 午后", "第三章 夜晚"};
		int[] backgrounds={R.drawable.first_item, R.drawable.item, R.drawable.last_item};
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], cell(activity, i, R.id.name));
			assertEquals("未读", cell(activity, i, R.id.readtime));
			assertEquals(backgrounds[i], background(list(activity).getChildAt(i)));
		}
		// Opening the list stores the chapter count under total.
		assertEquals(3, prefs().getInt("total", 0));
		// Leaves one chapter, then builds a fresh row with no recycled view to get the single-row
		// background.
		activity.book.chapterList.subList(1, 3).clear();
		assertEquals(R.drawable.one_item, background(activity.chapterAdapter.getView(0, null, list(activity))));
	}

	@Test
	public void readTimesRedrawOnReturn() {
		ActivityController<MainActivity> controller=Robolectric.buildActivity(MainActivity.class).setup();
		// 150 seconds ago is 2.5 minutes yet shows 2, so minutes are rounded down.
		prefs().edit().putLong("chapter2.txt", System.currentTimeMillis() - 150 * 1000).commit();
		// Pausing and resuming makes the list redraw; idling the main looper runs any posted
		// update before the row is read.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("上次阅读：2分钟前", cell(controller.get(), 1, R.id.readtime));
	}

	@Test
	public void readTimeByAge() {
		MainActivity.ChapterAdapter adapter=Robolectric.buildActivity(MainActivity.class).setup().get().chapterAdapter;
		long now=System.currentTimeMillis();
		// 5400 seconds is 1.5 hours and shows 1小时前; GregorianCalendar months count from 0, so
		// month 2, day 5 prints as 03-05.
		prefs().edit().putLong("now", now).putLong("hour", now - 5400 * 1000)
				.putLong("old", new GregorianCalendar(2020, 2, 5).getTimeInMillis()).commit();
		// A key that was never written reads as 未读.
		assertEquals("未读", adapter.getReadTime("never"));
		assertEquals("上次阅读：刚刚", adapter.getReadTime("now"));
		assertEquals("上次阅读：1小时前", adapter.getReadTime("hour"));
		assertEquals("上次阅读：03-05", adapter.getReadTime("old"));
	}

	@Test
	public void tapOpensTheChapterAndMarksItRead() {
		MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
		list(activity).performItemClick(list(activity).getChildAt(1), 1, 1);
		Intent started=shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewBook.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("chapter", -1));
		assertEquals("第二章 午后", started.getStringExtra("chaptername"));
		assertEquals("chapter2.txt", started.getStringExtra("path"));
		// The tap stamps a time under the chapter's path, the key getReadTime looks up.
		assertTrue(prefs().getLong("chapter2.txt", 0) > 0);
	}

	@Test
	public void resumesOnlyWhenSavedAndNotBack() {
		// With nothing saved, launching starts no activity.
		assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());
		prefs().edit().putInt("chapter", 2).putInt("curpage", 2).putString("path", "chapter3.txt")
				.putString("chaptername", "第三章 夜晚").commit();
		// With isback true, nothing is started even though a place is saved.
		Intent back=new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isback", true);
		assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class, back).setup().get()).getNextStartedActivity());
		// A plain launch passes the saved curpage and path on in the intent it starts.
		Intent started=shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
		assertEquals(2, started.getIntExtra("curpage", 0));
		assertEquals("chapter3.txt", started.getStringExtra("path"));
	}

	@Test
	public void backAsksBeforeExit() {
		MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog=ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.exit_alert_info), shadowOf(dialog).getMessage().toString());
		// The negative button keeps the activity; idling lets the click's work run before the
		// check.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button finishes the activity once the looper has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
