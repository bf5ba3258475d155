package com.syterix.mylibaquapaas;

public final class R {
	private R() {
	}
}
