package com.obvalio;

import android.content.DialogInterface;

/**
 * <p>
 * Implements a {@link DialogInterface.OnClickListener} that dismisses the dialog when a button is
 * clicked.
 */
final class DismissClickListener implements DialogInterface.OnClickListener
{
	private KDLauncherActivity activity;

	/**
	 * Creates a {@link DismissClickListener} referencing the 'host'.
	 * 
	 * @param parent the activity hosting the dialog.
	 */
	DismissClickListener(KDLauncherActivity parent)
	{
		activity = parent;
	}

	/**
	 * Any button dismisses; which one is not read.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
