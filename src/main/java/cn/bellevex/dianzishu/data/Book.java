/*
 * Gathers a title and its chapters; addChapter appends, so the list keeps chapters in the order
 * they were added.
 */
package cn.bellevex.dianzishu.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's title and its chapters, in catalog order.
 */
public class Book {
	public String title;
	public List<Chapter> chapterList=new ArrayList<Chapter>();
	
	public void addChapter(Chapter chapter) {
		chapterList.add(chapter);
	}
}
