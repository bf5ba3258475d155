package com.syterix.mylibimagecache;

public final class R {
	private R() {};
};
