package com.obvalio;

import android.content.DialogInterface;

/**
 * <p>
 * If the dialog gets dismissed, the dismiss time gets recorded.
 */
final class DismissTimeListener implements DialogInterface.OnDismissListener
{
	private KDLauncherActivity activity;

	/**
	 * Creates a {@link DismissTimeListener} for the given activity.
	 * 
	 * @param parent the activity hosting the dialog that is listened to by the 
	 * {@link DismissTimeListener}.
	 */
	DismissTimeListener(KDLauncherActivity parent)
	{
		activity = parent;
	}

	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		// Wall-clock milliseconds, set on every dismissal however it was triggered; it shifts if
		// the device clock is changed.
		activity.dialogDismissTime = System.currentTimeMillis();
	}
}
