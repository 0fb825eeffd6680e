/*
 * Holds one chapter's name and text path as public fields, with no checks.
 */
package cn.bellevex.dianzishu.data;

/**
 * One catalog entry: the chapter's name and its text's path under assets/content.
 */
public class Chapter {
	public String name;
	public String path;
}
