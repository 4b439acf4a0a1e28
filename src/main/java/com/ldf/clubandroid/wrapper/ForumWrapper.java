/*
 * Wraps one forum row view and exposes its color container, icon image, two texts and selection
 * child. Each is resolved with findViewById the first time its getter runs and reused from a field
 * after that.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.clubdocti.view.R;

public class ForumWrapper
{
	private View		baseView		= null;

	private ImageView	forumView		= null;
	private TextView	menuViewText	= null;
	private View		selView			= null;
	private TextView	forumText		= null;
	/**
	 * This field has no initializer, but it still defaults to null, which the lazy lookup relies
	 * on.
	 */
	private View		colorView;

	public ForumWrapper(View base)
	{
		baseView = base;
	}

	public View getColorView()
	{
		if (colorView == null)
		{
			colorView = baseView.findViewById(R.id.conteneurColor);
		}
		return colorView;
	}

	public TextView getForumText()
	{
		if (forumText == null)
		{
			forumText = (TextView) baseView.findViewById(R.id.forum_text);
		}
		return forumText;
	}

	public ImageView getForumView()
	{
		if (forumView == null)
		{
			forumView = (ImageView) baseView.findViewById(R.id.forum_view);
		}
		return forumView;
	}

	public TextView getMenuViewText()
	{
		if (menuViewText == null)
		{
			// The menu text is the forum_text_image view, separate from forum_text.
			menuViewText = (TextView) baseView.findViewById(R.id.forum_text_image);
		}
		return menuViewText;
	}

	public View getSelView()
	{
		if (selView == null)
		{
			selView = baseView.findViewById(R.id.forum_sel_view);
		}
		return selView;
	}
}
