package com.syterix.mylibstbngb;

public final class R {
	private R() {}
}
