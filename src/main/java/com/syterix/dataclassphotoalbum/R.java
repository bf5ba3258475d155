package com.syterix.dataclassphotoalbum;

public final class R {
	private R() {
	}

}
