package com.syterix.mylibxhr;

public final class R {
	private R() {
	}
}
