package com.syterix.mydatatif;

/* Should not be instantiated. */
public final class R {
	private R(){}
}
