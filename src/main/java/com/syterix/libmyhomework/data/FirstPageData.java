package com.syterix.libmyhomework.data;

/**
 * One row of the homework list: viewType selects the row layout (0 is a homework card), and data
 * carries that row's content.
 */
public class FirstPageData {
	private int viewType = -1;
	private Object data = null;

	public FirstPageData(int viewType, Object data) {
		this.viewType = viewType;
		this.data = data;
	}

	public int getViewType() {
		return viewType;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
