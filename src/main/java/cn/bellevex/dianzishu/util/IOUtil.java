/*
 * Stream and asset helpers, plus pressHtmlbook, which cuts text into pages made of whole lines.
 */
package cn.bellevex.dianzishu.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class IOUtil {
	
	/**
	 * Reads the stream to its end and returns all its bytes.
	 */
	public static byte[] copy(InputStream is) throws IOException {
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		byte[] buffer=new byte[4096];
		int n;
		// Loops until read reports -1, writing only the n bytes each read filled.
		while ((n = is.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
	
	/**
	 * Opens an asset. Returns null if it can't be opened.
	 */
	public static InputStream getAssetFile(Context context, String name) {
		try {
			return context.getAssets().open(name);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failure is only printed, so callers must check for null.
		return null;
	}
	
	/**
	 * Splits the text into pages of whole lines, each line keeping its '\n'. A page gathers
	 * lines until it holds at least size characters; what is left is the last page.
	 */
	public static Vector<String> pressHtmlbook(String text, int size) {
		Vector<String> pages=new Vector<String>();
		StringBuilder page=new StringBuilder();
		// The lookbehind splits after each '\n', so every line keeps it; empty text yields no
		// page.
		for (String line : text.split("(?<=\n)")) {
			page.append(line);
			// A line that reaches size by itself becomes its own page, longer than size.
			if (page.length() >= size) {
				pages.add(page.toString());
				page.setLength(0);
			}
		}
		if (page.length() > 0)
			pages.add(page.toString());
		return pages;
	}
}
