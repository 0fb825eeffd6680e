/*
 * With size 5, "aaa\n" (4 characters) waits for "bb\n" to reach 7, the 7-character line stands
 * alone, and leftovers form a last page.
 */
package cn.bellevex.dianzishu;

import static org.junit.Assert.assertEquals;

import cn.bellevex.dianzishu.util.IOUtil;

import java.util.Arrays;

import org.junit.Test;

public class IOUtilTest {
	@Test
	public void pagesGatherWholeLinesUpToTheSize() {
		assertEquals(Arrays.asList("aaa\nbb\n", "cccccc\n", "d\n"), IOUtil.pressHtmlbook("aaa\nbb\ncccccc\nd\n", 5));
		assertEquals(Arrays.asList("ab\ncd"), IOUtil.pressHtmlbook("ab\ncd", 10));
	}
}
