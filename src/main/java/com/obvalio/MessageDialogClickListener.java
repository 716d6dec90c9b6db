/*
 * Passes the index of the clicked dialog button to native code, then dismisses the dialog.
 */
package com.obvalio;

import android.content.DialogInterface;

final class MessageDialogClickListener implements DialogInterface.OnClickListener
{
	final ObvaLioActivity nativeActivity;
	
	MessageDialogClickListener(ObvaLioActivity activity)
	{
		nativeActivity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Button values -1, -2 and -3 become 0, 1 and 2.
		nativeActivity.kdShowMessageNative(- (which + 1));
		dialog.dismiss();
	}
}
