/*
 * Holds one item view and returns its avatar, text and selection children; each child is found by
 * id on its first request and then reused from a field.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.TextView;

import com.ldf.clubandroid.custom.AvatarView;
import com.ldf.clubdocti.view.R;

public class AmiWrapper
{
	private View				baseView	= null;

	private AvatarView			amiView	= null;
	private View				selView		= null;
	private TextView			amiText	= null;

	public AmiWrapper(View base)
	{
		baseView = base;
	}

	public TextView getAmiText()
	{
		// A null field means the lookup has not happened yet. If the id is missing, the field
		// stays null and the search repeats on the next call.
		if (amiText == null)
		{
			amiText = (TextView) baseView.findViewById(R.id.ami_text);
		}
		return amiText;
	}

	public AvatarView getAmiView()
	{
		if (amiView == null)
		{
			amiView = (AvatarView) baseView.findViewById(R.id.ami_view);
		}
		return amiView;
	}

	public View getSelView()
	{
		if (selView == null)
		{
			selView = baseView.findViewById(R.id.ami_sel_view);
		}
		return selView;
	}
}
