package com.syterix.aqua;

/**
 * Outcome of an older-style aqua request: ret tells whether it succeeded, code holds the HTTP
 * status of the last response (0 when none arrived).
 */
public class result {
	public boolean ret = false;
	public int code = 0;
}
