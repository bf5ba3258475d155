/*
 * Shows one percentage progress dialog at a time, kept in static fields so any caller can update
 * or close it. showProgressDialog builds the dialog and its text label and must run before
 * setProgressDialogProgress, which writes to that label without a null check. dismissDialog closes
 * the dialog if it is showing.
 */
package com.syterix.mytools;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class HentaiRotaryPercentageProgressDialog
{
	private static Dialog progressDialog = null;
	private static TextView progressTextView = null;

	public static void showProgressDialog(Context _context)
	{
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.my_tools_hentai_rotary_percentage_progress_dialog, null);

		// Each call creates a new dialog and replaces the shared reference, so only the most
		// recent dialog can be dismissed through this class.
		progressDialog = new Dialog(_context, R.style.myToolsHentaiRotaryPercentageProgressDialogStyle);
		// Cancelable, so the user can close it with back; the static reference still points at it
		// until dismissDialog runs.
		progressDialog.setCancelable(true);
		progressDialog.setContentView(view);

		progressTextView = (TextView) view.findViewById(R.id.progressTextView);
		progressTextView.setText("0%");
		progressDialog.show();
	}

	public static void setProgressDialogProgress(int _progress)
	{
		// The value is shown as given, with no clamping: 42 shows "42%", 150 shows "150%".
		progressTextView.setText(_progress + "%");
	}

	public static void dismissDialog()
	{
		if (null != progressDialog && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so repeated calls are harmless.
		progressDialog = null;
	}
}
