package com.syterix.mylibpagemanager;

/**
 * A MyActivity for TV screens, hosting lib.SubContentView content areas that it hands the key
 * events to.
 */
public abstract class MyActivityForTV extends MyActivity {

	public MyActivityForTV() {
		super();
	}
}
