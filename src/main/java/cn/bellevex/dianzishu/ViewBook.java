/*
 * Displays one chapter read from the asset "content/<path>", split into pages. Each page is a
 * scrollable TextView inside a ViewFlipper, with a "page x/y" counter. The navigation methods take
 * a View parameter, matching the click-handler shape. Crossing a chapter boundary calls loadData
 * to look up the new name and path in the same catalog, then showContent to rebuild the pages.
 * After each move and on pause, the chapter, name, path, 1-based page and scroll offset are saved
 * to "lastread", and MainActivity reads them to resume.
 */
package cn.bellevex.dianzishu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.bellevex.dianzishu.hunzhuanjianshen.R;
import cn.bellevex.dianzishu.util.IOUtil;

import com.adsmogo.adview.AdsMogoLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewBook extends Activity {
	static final String TAG=ViewBook.class.getSimpleName();
	LinearLayout header;
	ViewFlipper flipper;
	TextView chapterTitle,yemaView;
	Button backBtn;
	AdsMogoLayout adsMogoLayout;
	SharedPreferences sharedPreferences;
	/**
	 * Holds the current chapter's pages, so its size is the page count.
	 */
	Vector<String> dataStrVec=new Vector<String>();
	/**
	 * curPage is 1-based, while the flipper child index is curPage-1.
	 */
	int chapter,curPage=1;
	String chapterName,path;
	boolean userInput=true;
	/**
	 * Applied once to the displayed page after showContent, and reset to zero on every chapter
	 * change.
	 */
	int scrollX,scrollY;
	int fullscreenMode=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewbook);
		sharedPreferences = getSharedPreferences("lastread", MODE_PRIVATE);
		Intent i=getIntent();
		chapter=i.getIntExtra("chapter", 0);
		curPage=i.getIntExtra("curpage", 1);
		path=i.getStringExtra("path");
		chapterName=i.getStringExtra("chaptername");
		userInput=i.getBooleanExtra("userinput", false);
		scrollX = i.getIntExtra("scrollX", 0);
		scrollY = i.getIntExtra("scrollY", 0);
		header=findViewById(R.id.header);
		adsMogoLayout=findViewById(R.id.adview);
		backBtn=findViewById(R.id.goback);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		flipper=findViewById(R.id.viewbookflip);
		chapterTitle=findViewById(R.id.chapter_title);
		yemaView=findViewById(R.id.yema);
		// Passing false keeps the page received from the intent.
		showContent(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	void showContent(boolean showLast) {
		chapterTitle.setText(chapterName);
		InputStream is=IOUtil.getAssetFile(this, "content/"+path);
		try {
			byte[] data=IOUtil.copy(is);
			String dataStr=new String(data,"gbk");
			// The text is trimmed and a newline is appended before it is split into pages; 250 is
			// passed to the split as it stands.
			dataStrVec=IOUtil.pressHtmlbook(dataStr.trim()+"\n", 250);
			// Clearing the old pages keeps the flipper's child count equal to the dataStrVec size,
			// which the page arithmetic relies on.
			flipper.removeAllViews();
			for(String str:dataStrVec){
				LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
				final ScrollView scrollView=new ScrollView(this);
				TextView tv = new TextView(this);
				tv.setTextSize(21);
				tv.setText(str);
				tv.setLineSpacing(12, 1);
				tv.setTextColor(Color.parseColor("#ff636363"));
				scrollView.setLongClickable(true);
				scrollView.addView(tv, layoutParams);
				scrollView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Touches on a page are routed to the activity's onTouchEvent, whose
						// result decides whether the event is consumed.
						return onTouchEvent(event);
					}
				});
				flipper.addView(scrollView);
			}
			// Used when stepping back from page 1 into the previous chapter. With 7 pages, curPage
			// becomes 7 and child 6 is shown.
			if(showLast)
				curPage = dataStrVec.size();
			flipper.setDisplayedChild(curPage-1);
			final ScrollView scrollView=(ScrollView)flipper.getCurrentView();
			// Posting defers the scroll until the page has been laid out.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(scrollX,scrollY);
				}});
			yemaView.setText(String.format("第%d/%d页",curPage,dataStrVec.size()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		saveLastRead();
	}
	
	void saveLastRead() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("chapter", chapter);
		editor.putString("chaptername", chapterName);
		editor.putString("path", path);
		editor.putInt("curpage", curPage);
		// Saves the scroll offset of whichever page is currently displayed.
		ScrollView scrollView=(ScrollView)flipper.getCurrentView();
		editor.putInt("scrollX", scrollView.getScrollX());
		editor.putInt("scrollY", scrollView.getScrollY());
		editor.commit();
	}
	
	/**
	 * Order matters here. The chapter index changes first, loadData refreshes the name and path,
	 * the scroll resets, the pages are rebuilt, and then the position is saved.
	 */
	public void gotoPrevChapter(View view) {
		if (chapter > 0) {
			chapter--;
			curPage = 1;
			loadData();
			scrollX = 0;
			scrollY = 0;
			showContent(false);
			saveLastRead();
		} else {
			Toast.makeText(this, R.string.first_chapter, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void gotoPrevPage(View view) {
		if (curPage > 1) {
			curPage--;
			flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
			// Stays within the chapter and animates one page back. At page 1 it instead moves to
			// the previous chapter's last page.
			flipper.showPrevious();
			yemaView.setText(String.format("第%d/%d页", curPage,
					dataStrVec.size()));
		} else {
			if (chapter > 0) {
				chapter--;
				loadData();
				scrollX = 0;
				scrollY = 0;
				showContent(true);
			} else {
				Toast.makeText(this, R.string.first_page, Toast.LENGTH_SHORT)
						.show();
				// Returns before saving, since nothing changed.
				return;
			}
		}
		saveLastRead();
	}
	
	public void gotoNextPage(View view) {
		if (curPage < dataStrVec.size()) {
			curPage++;
			flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
			flipper.showNext();
			yemaView.setText(String.format("第%d/%d页", curPage,
					dataStrVec.size()));
		} else {
			// Reads the value written by MainActivity.loadData. With the default of 0, the test
			// chapter < -1 fails, so advancing is blocked. With total 30, chapter 29 is the last.
			int total = sharedPreferences.getInt("total", 0);
			if (chapter < total - 1) {
				chapter++;
				curPage = 1;
				loadData();
				scrollX = 0;
				scrollY = 0;
				showContent(false);
			} else {
				Toast.makeText(this, R.string.last_page, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		saveLastRead();
	}
	
	public void gotoNextChapter(View view) {
		int total = sharedPreferences.getInt("total", 0);
		if (chapter < total - 1) {
			chapter++;
			curPage = 1;
			loadData();
			scrollX = 0;
			scrollY = 0;
			showContent(false);
			saveLastRead();
		} else
			Toast.makeText(this, R.string.last_chapter, Toast.LENGTH_SHORT).show();
	}
	
	String getBookCatalog() {
		InputStream is = null;
		try {
			is = new GZIPInputStream(getResources().openRawResource(
					R.raw.mogo));
			byte[] data = IOUtil.copy(is);
			return new String(data, "gbk");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Looks up the catalog entry at index chapter, updates the name and path, and stamps that
	 * path's time for the list. An out-of-range index throws a JSONException that is caught here,
	 * leaving the name and path unchanged.
	 */
	void loadData() {
		try {
			String dataStr = getBookCatalog();
			if (!TextUtils.isEmpty(dataStr)) {
				JSONObject jo = new JSONObject(dataStr);
				JSONArray jarray = jo.getJSONArray("catalog");
				JSONObject jchapter = jarray.getJSONObject(chapter);
				chapterName = jchapter.getString("name");
				path = jchapter.getString("path");
				SharedPreferences.Editor editor=sharedPreferences.edit();
				editor.putLong(path, System.currentTimeMillis());
				editor.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Finishes without confirmation. onPause then saves the position.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Both clean-up calls run before super.onDestroy, while the adsMogoLayout field is still
		// set.
		AdsMogoLayout.clear();
		adsMogoLayout.clearThread();
		super.onDestroy();
	}
	
}
