/*
 * Robolectric checks of the ViewBook reader, always reached through a tap on MainActivity's list
 * so it gets real extras. Helpers click buttons by their visible label, read the page counter and
 * count ViewFlipper children, one per page. The tests walk pages and chapters, check the toasts at
 * the ends, the saved place and closing.
 */
package cn.bellevex.dianzishu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.bellevex.dianzishu.hunzhuanjianshen.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewBookTest {
	/** Starts the list, taps a row and starts the reader with the intent the list sent. */
	static ActivityController<ViewBook> open(int row) {
		MainActivity main=Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list=main.findViewById(R.id.book_list);
		list.performItemClick(list.getChildAt(row), row, row);
		return Robolectric.buildActivity(ViewBook.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/**
	 * Clicks the first view whose text contains the label; a missing label throws from get(0).
	 */
	static void click(Activity activity, String text) {
		ArrayList<View> found=new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static ViewFlipper flipper(Activity activity) {
		return activity.findViewById(R.id.viewbookflip);
	}

	static int pages(Activity activity) {
		return flipper(activity).getChildCount();
	}

	static void assertToast(Activity activity, int id) {
		assertEquals(activity.getString(id), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsTheChapterFirstPage() {
		ViewBook book=open(0).get();
		assertEquals("第一章 清晨", text(book, R.id.chapter_title));
		assertTrue(pages(book) >= 2);
		// The counter reads 第current/total页, with pages counted from 1.
		assertEquals("第1/" + pages(book) + "页", text(book, R.id.yema));
		ScrollView page=(ScrollView) flipper(book).getCurrentView();
		// Each page is a ScrollView holding a TextView.
		assertTrue(((TextView) page.getChildAt(0)).getText().toString().startsWith("天还没有亮透"));
	}

	@Test
	public void pageButtonsCrossChaptersAndStopAtTheEnds() {
		ViewBook book=open(0).get();
		click(book, "上一页");
		assertToast(book, R.string.first_page);
		int first=pages(book);
		click(book, "下一页");
		assertEquals("第2/" + first + "页", text(book, R.id.yema));
		assertEquals(1, flipper(book).getDisplayedChild());
		// From page 2 this makes first-1 clicks: first-2 reach the last page and one more crosses
		// into chapter two at its page 1.
		for (int i = 2; i <= first; i++)
			click(book, "下一页");
		assertEquals("第二章 午后", text(book, R.id.chapter_title));
		assertEquals("第1/" + pages(book) + "页", text(book, R.id.yema));
		// Going back from a chapter's first page lands on the previous chapter's last page.
		click(book, "上一页");
		assertEquals("第一章 清晨", text(book, R.id.chapter_title));
		assertEquals("第" + first + "/" + first + "页", text(book, R.id.yema));
		ViewBook last=open(2).get();
		// pages(last)-1 clicks reach the last page of the final chapter; the extra click hits the
		// end and shows a toast.
		for (int i = 1; i <= pages(last); i++)
			click(last, "下一页");
		assertToast(last, R.string.last_page);
	}

	@Test
	public void chapterButtonsJumpAndMarkRead() {
		ViewBook book=open(0).get();
		click(book, "上一章");
		assertToast(book, R.string.first_chapter);
		// Moving a page first shows that the next chapter still opens at page 1.
		click(book, "下一页");
		click(book, "下一章");
		assertEquals("第二章 午后", text(book, R.id.chapter_title));
		assertEquals("第1/" + pages(book) + "页", text(book, R.id.yema));
		// A chapter jump stamps the read time, as a tap on the list does.
		assertTrue(MainActivityTest.prefs().getLong("chapter2.txt", 0) > 0);
		// The first click reaches chapter three; the second finds no next chapter.
		click(book, "下一章");
		click(book, "下一章");
		assertToast(book, R.string.last_chapter);
		click(book, "上一章");
		assertEquals("第二章 午后", text(book, R.id.chapter_title));
		// An index past the catalog leaves chapterName and path as the last good load set them.
		book.chapter=99;
		book.loadData();
		assertEquals("第二章 午后", book.chapterName);
		assertEquals("chapter2.txt", book.path);
	}

	@Test
	public void leavingSavesThePlaceTheListResumes() {
		ActivityController<ViewBook> controller=open(1);
		click(controller.get(), "下一页");
		controller.pause();
		// Pausing saves the page counted from 1, so after one forward click it is 2.
		assertEquals(2, MainActivityTest.prefs().getInt("curpage", 0));
		MainActivity main=Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewBook book=Robolectric.buildActivity(ViewBook.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("第二章 午后", text(book, R.id.chapter_title));
		assertEquals("第2/" + pages(book) + "页", text(book, R.id.yema));
		// The flipper's child index starts at 0, so page 2 is child 1.
		assertEquals(1, flipper(book).getDisplayedChild());
	}

	@Test
	public void backOrGobackClosesTheReader() {
		ActivityController<ViewBook> controller=open(0);
		// Back finishes the reader at once, unlike the list, which asks first.
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(controller.get().isFinishing());
		// Tears down the first reader before a second one is opened.
		controller.pause().stop().destroy();
		ViewBook book=open(0).get();
		book.findViewById(R.id.goback).performClick();
		assertTrue(book.isFinishing());
	}
}
