package com.syterix.myrabbitmq;

public final class R {
	private R(){}
}
