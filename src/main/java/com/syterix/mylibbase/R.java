package com.syterix.mylibbase;

public final class R {
    private R() {
	}
}
