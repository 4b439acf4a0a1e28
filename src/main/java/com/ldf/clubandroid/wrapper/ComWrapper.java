/*
 * Wraps one comment item view and returns its avatar, author, date and text children; each is
 * searched by id only on its first request and then served from a field.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.TextView;

import com.ldf.clubandroid.custom.AvatarView;
import com.ldf.clubdocti.view.R;

public class ComWrapper
{
	private View		baseView		= null;

	private AvatarView	avatarView		= null;
	private TextView	userView		= null;
	private TextView	dateView		= null;
	private TextView	descriptionView	= null;

	public ComWrapper(View base)
	{
		baseView = base;
	}

	public AvatarView getAvatarView()
	{
		if (avatarView == null)
		{
			// AvatarView is a custom type, so the layout must declare that class under avatarCom
			// or the cast fails.
			avatarView = (AvatarView) baseView.findViewById(R.id.avatarCom);
		}
		return avatarView;
	}

	public TextView getDateView()
	{
		if (dateView == null)
		{
			dateView = (TextView) baseView.findViewById(R.id.dateCom);
		}
		return dateView;
	}

	public TextView getDescriptionView()
	{
		if (descriptionView == null)
		{
			descriptionView = (TextView) baseView.findViewById(R.id.textCom);
		}
		return descriptionView;
	}

	public TextView getUserView()
	{
		if (userView == null)
		{
			userView = (TextView) baseView.findViewById(R.id.userCom);
		}
		return userView;

	}

}
