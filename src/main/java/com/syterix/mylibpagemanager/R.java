package com.syterix.mylibpagemanager;

public final class R {
	private R() {};
};
