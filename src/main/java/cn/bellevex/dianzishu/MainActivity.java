/*
 * Lists the book's chapters, parsed from a gzip-compressed, GBK-encoded JSON raw resource, and
 * labels each row with how long ago it was last opened. Tapping a row stores the current time in
 * the "lastread" preferences under the chapter path, then opens ViewBook on that chapter. On a
 * launch without the "isback" extra, it reopens the saved chapter, page and scroll offset at once.
 * The "lastread" preferences are shared with ViewBook: this class writes "total" and per-path
 * times, and ViewBook writes the resume position. Back asks for confirmation before finishing.
 */
package cn.bellevex.dianzishu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bellevex.dianzishu.data.Book;
import cn.bellevex.dianzishu.data.Chapter;
import cn.bellevex.dianzishu.hunzhuanjianshen.R;
import cn.bellevex.dianzishu.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	static final String TAG=MainActivity.class.getSimpleName();
	TextView bookTitle;
	ListView booklist;
	/**
	 * Filled only by loadData. It must be populated before the adapter is attached, because
	 * getCount reads chapterList directly.
	 */
	Book book=new Book();
	ChapterAdapter chapterAdapter;
	/**
	 * The "lastread" file maps each chapter path to a last-open time in milliseconds. It also
	 * holds "total" and the resume keys that ViewBook saves.
	 */
	SharedPreferences sharedPreferences;
	int curChapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = getSharedPreferences("lastread", MODE_PRIVATE);
		setContentView(R.layout.main);
		// When this extra is true, the auto-resume block below is skipped. It defaults to false.
		boolean isBack=getIntent().getBooleanExtra("isback", false);
		bookTitle = findViewById(R.id.book_title);
		booklist = findViewById(R.id.book_list);
		// Must run before the title is set and the adapter is created, since both read the book.
		loadData();
		bookTitle.setText(book.title);
		chapterAdapter = new ChapterAdapter();
		booklist.setAdapter(chapterAdapter);
		booklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Chapter chapter=book.chapterList.get(position);
				SharedPreferences.Editor editor=sharedPreferences.edit();
				// The commit is followed by notifyDataSetChanged, so the tapped row immediately
				// shows the "just now" label before the reader opens.
				editor.putLong(chapter.path, System.currentTimeMillis());
				editor.commit();
				chapterAdapter.notifyDataSetChanged();
				Intent i = new Intent(MainActivity.this, ViewBook.class);
				i.putExtra("chapter", position);
				i.putExtra("chaptername", chapter.name);
				i.putExtra("path", chapter.path);
				startActivity(i);
			}
		});
		if (!isBack) {
			int chapter = sharedPreferences.getInt("chapter", -1);
			int curpage = sharedPreferences.getInt("curpage", 1);
			String path = sharedPreferences.getString("path", null);
			String chaptername = sharedPreferences.getString("chaptername",null);
			int scrollX = sharedPreferences.getInt("scrollX", 0);
			int scrollY = sharedPreferences.getInt("scrollY", 0);
			// Resumes only with a complete saved position. On a first run the defaults (-1, null)
			// fail this test, so the list is simply shown.
			if (chapter > -1 && (curpage > 0)&&!TextUtils.isEmpty(path) && !TextUtils.isEmpty(chaptername)) {
				// Positions the list on the resumed chapter, so it is visible when the user
				// returns from the reader.
				booklist.setSelection(chapter);
				Intent i = new Intent(this, ViewBook.class);
				i.putExtra("chapter", chapter);
				i.putExtra("curpage", curpage);
				i.putExtra("chaptername", chaptername);
				i.putExtra("path", path);
				i.putExtra("userinput", false);
				i.putExtra("scrollX", scrollX);
				i.putExtra("scrollY", scrollY);
				startActivity(i);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the rows so the relative times are recomputed and any times written by the
		// reader appear.
		chapterAdapter.notifyDataSetChanged();
	}
	
	class ChapterAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return book.chapterList.size();
		}

		@Override
		public Object getItem(int position) {
			return book.chapterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChapterHolder holder;
			// Recycled rows carry their holder in the tag, which avoids repeated findViewById
			// calls.
			if (convertView != null)
				holder = (ChapterHolder) convertView.getTag();
			else {
				convertView = View.inflate(MainActivity.this, R.layout.chapter_item, null);
				holder = new ChapterHolder();
				holder.name = convertView.findViewById(R.id.name);
				holder.readTime = convertView.findViewById(R.id.readtime);
				convertView.setTag(holder);
			}
			Chapter chapter=book.chapterList.get(position);
			holder.name.setText(chapter.name);
			holder.readTime.setText(getReadTime(chapter.path));
			// Picks the background by position. With 5 chapters, row 0 gets first_item, row 4 gets
			// last_item and rows 1–3 get item. A single chapter gets one_item.
			if (getCount() == 1)
				convertView.setBackgroundResource(R.drawable.one_item);
			else if (position == 0) 
				convertView.setBackgroundResource(R.drawable.first_item);
			else if (position == getCount() - 1)
				convertView.setBackgroundResource(R.drawable.last_item);
			else
				convertView.setBackgroundResource(R.drawable.item);
			return convertView;
		}
		
		/**
		 * Buckets the seconds elapsed since the stored time. For example, 125 s gives "2分钟前"
		 * (minutes ago) and 7300 s gives 2 hours. From 86400 s onward it shows the month and day
		 * of the last read. A missing or non-positive time shows "未读" (unread).
		 */
		String getReadTime(String path) {
			String info="上次阅读：";
			String readTimeString=null;
			long lastReadTime=sharedPreferences.getLong(path, 0);
			if (lastReadTime <= 0) {
				readTimeString = "未读";
			} else {
				long delt = (System.currentTimeMillis() - lastReadTime) / 1000;
				if (delt < 60)
					readTimeString = String.format("%s%s", info, "刚刚");
				else if (delt < 60 * 60)
					readTimeString = String.format("%s%d%s", info, delt / 60, "分钟前");
				else if (delt < 60 * 60 * 24)
					readTimeString = String.format("%s%d%s", info, delt / 3600,
							"小时前");
				else {
					// The same Date is passed twice because %tm and %td each consume their own
					// argument.
					readTimeString = String.format("%s%s", info, String
							.format("%tm-%td", new Date(lastReadTime),
									new Date(lastReadTime)));
				}
			}
			return readTimeString;
		}
		
	}
	
	class ChapterHolder {
		public TextView name;
		public TextView readTime;
	}

	/**
	 * The positive button finishes the activity, and the negative button only dismisses the
	 * dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.exit_alert_info);
		builder.setPositiveButton(R.string.exit_alert_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton(R.string.exit_alert_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held back key opens the dialog only once. Returning true
		// stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Gunzips the whole raw resource and decodes it as GBK. Returns null on an IOException, and
	 * the stream is closed in the finally block in either case.
	 */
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
	 * Chapters are appended in catalog order, so a list position equals the catalog index that
	 * ViewBook uses as its chapter number. A null or empty catalog leaves the book empty and the
	 * title unset. A JSON error keeps the chapters parsed so far and skips writing "total".
	 */
	void loadData() {
		try {
			String dataStr = getBookCatalog();
			if (!TextUtils.isEmpty(dataStr)) {
				JSONObject jo = new JSONObject(dataStr);
				book.title = getString(R.string.app_name);
				JSONArray jarray = jo.getJSONArray("catalog");
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jchapter = jarray.getJSONObject(i);
					Chapter chapter=new Chapter();
					chapter.name=jchapter.getString("name");
					chapter.path=jchapter.getString("path");
					book.addChapter(chapter);
				}
				SharedPreferences.Editor editor=sharedPreferences.edit();
				// ViewBook reads "total" as the upper bound when advancing to the next chapter.
				editor.putInt("total", jarray.length());
				editor.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
