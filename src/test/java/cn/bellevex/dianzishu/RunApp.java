/*
 * Builds the activity from a launcher intent and prints the title, then each row's name and read
 * time two spaces apart. It asserts nothing, so it fails only if setup or a lookup throws.
 */
package cn.bellevex.dianzishu;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bellevex.dianzishu.hunzhuanjianshen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the launcher activity under Robolectric, as a phone would, and prints what its screen
 * shows: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void start() {
		Intent launch=new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity=Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		System.out.println(((TextView) activity.findViewById(R.id.book_title)).getText());
		ListView list=activity.findViewById(R.id.book_list);
		// getChildCount counts only rows the ListView has laid out, so a long catalog prints just
		// those.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row=list.getChildAt(i);
			System.out.println(((TextView) row.findViewById(R.id.name)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.readtime)).getText());
		}
	}
}
