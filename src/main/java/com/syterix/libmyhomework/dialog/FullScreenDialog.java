package com.syterix.libmyhomework.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog without title or frame that covers the whole screen over a see-through background; the
 * subclasses lay their content out on it.
 */
public class FullScreenDialog extends Dialog {

	public FullScreenDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
}
