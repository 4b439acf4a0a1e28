/*
 * Wraps one private message thread row and exposes its avatar, four text views and selection
 * child. Each child is looked up by id the first time its getter runs and kept in a field
 * afterwards.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.TextView;

import com.ldf.clubandroid.custom.AvatarView;
import com.ldf.clubdocti.view.R;

public class MPThreadWrapper
{
	private View		baseView				= null;

	private AvatarView	mpThreadView			= null;
	private TextView	mpThreadTitreText		= null;
	/**
	 * Without an initializer this starts as null, so the first date getter call does the lookup.
	 */
	private TextView	mpThreadDateText;
	private TextView	mpThreadNBMessageText	= null;
	private TextView	mpThreadContentText		= null;

	/**
	 * This also defaults to null, so getSelView searches once on first use.
	 */
	private View		mpThreadSelView;

	public MPThreadWrapper(View base)
	{
		baseView = base;
	}

	public TextView getMPThreadInterlocutorText()
	{
		// Reads the mp_thread_text view and stores it in the mpThreadContentText field.
		if (mpThreadContentText == null)
		{
			mpThreadContentText = (TextView) baseView.findViewById(R.id.mp_thread_text);
		}
		return mpThreadContentText;
	}

	public TextView getMPThreadNBMessageText()
	{
		if (mpThreadNBMessageText == null)
		{
			mpThreadNBMessageText = (TextView) baseView.findViewById(R.id.mp_thread_nb_message_text);
		}
		return mpThreadNBMessageText;
	}

	public TextView getMPThreadTitreText()
	{
		if (mpThreadTitreText == null)
		{
			// Reads the mp_thread_content_text view into the mpThreadTitreText field.
			mpThreadTitreText = (TextView) baseView.findViewById(R.id.mp_thread_content_text);
		}
		return mpThreadTitreText;
	}

	public AvatarView getMPThreadView()
	{
		if (mpThreadView == null)
		{
			mpThreadView = (AvatarView) baseView.findViewById(R.id.mp_thread_view);
		}
		return mpThreadView;
	}

	public View getSelView()
	{
		if (mpThreadSelView == null)
		{
			mpThreadSelView = baseView.findViewById(R.id.mp_thread_sel_view);
		}
		return mpThreadSelView;
	}

	public TextView getmpThreadDateText()
	{
		if (mpThreadDateText == null)
		{
			mpThreadDateText = (TextView) baseView.findViewById(R.id.mp_thread_date_text);
		}
		return mpThreadDateText;
	}
}
