package com.syterix.mydatatopicwork;

public final class R {
	/**
	 * 防止实例化
	 */
	private R() {}
}
