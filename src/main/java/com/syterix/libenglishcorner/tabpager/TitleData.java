/*
 * Public mutable pair of an icon resource id and a title.
 */
package com.syterix.libenglishcorner.tabpager;

public class TitleData {
	public int iconRes = 0;
	public String title = null;

	public TitleData(int iconRes, String title) {
		this.iconRes = iconRes;
		this.title = title;
	}
}
