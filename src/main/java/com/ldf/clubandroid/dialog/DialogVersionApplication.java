package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.ldf.clubdocti.view.R;
import com.ldf.lamosel.version.VersionApplication;

/**
 * Propose la mise a jour de l'application
 */
public class DialogVersionApplication extends DialogFragment
{
	/**
	 * indique si la dialog est affichee
	 */
	private static boolean isShowing = false;

	/**
	 * Constructor
	 */
	public DialogVersionApplication()
	{
	}

	/**
	 * Return une instance de cette classe, ou null si elle est deja affichee
	 * 
	 * @return DialogVersionApplication
	 */
	public static DialogVersionApplication newInstance()
	{
		// Static flag: at most one instance at a time; callers must handle null.
		if (!isShowing)
		{
			return new DialogVersionApplication();
		}
		return null;
	}

	/**
	 * declenche lorsque l'on detruit la vue
	 */
	@Override
	public void onDestroyView()
	{
		// Cleared when the view is destroyed, letting a later newInstance succeed.
		isShowing = false;
		super.onDestroyView();
	}

	/**
	 * return la dialog a afficher
	 */
	@NonNull
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		// Set on creation rather than in newInstance, so an instance never shown does not block
		// others.
		isShowing = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.icon);
		builder.setTitle(VersionApplication.getInstance().getmAlertTitle());
		builder.setMessage(VersionApplication.getInstance().getmAlertText());

		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				// Opens the store link; with no activity to handle it, the dialog just closes.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VersionApplication.getInstance().getmMarketLink()));
				try
				{
					startActivity(intent);
				}
				catch (final ActivityNotFoundException anf)
				{
				}
				DialogVersionApplication.this.dismiss();
			}
		});

		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				DialogVersionApplication.this.dismiss();
			}
		});
		return builder.create();
	}
}
