package com.syterix.mylibbase;

import android.content.Context;
import android.content.Intent;

import com.syterix.mylibprintlog.Logger;

/**
 * A broadcast Intent marked as sent by this application: it is delivered only inside this
 * application's package and carries the package name, which isCurrentApplictionNotice checks on
 * the receiving side.
 */
public class BroadcastNotice extends Intent {
	public static Logger Log = Logger.getLogger(BroadcastNotice.class);
	private static final String EXTRA_SENDER_PACKAGE = "com.syterix.mylibbase.BroadcastNotice.senderPackage";

	public BroadcastNotice(Context context) {
		super();
		setPackage(context.getPackageName());
		putExtra(EXTRA_SENDER_PACKAGE, context.getPackageName());
	}

	public static boolean isCurrentApplictionNotice(Context context, Intent intent) {
		if (context == null || intent == null)
			return false;
		String sender = intent.getStringExtra(EXTRA_SENDER_PACKAGE);
		return context.getPackageName().equals(sender);
	}
}
