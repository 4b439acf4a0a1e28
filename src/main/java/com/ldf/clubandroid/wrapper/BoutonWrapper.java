/*
 * Wraps a comment button view. The constructor tints its color layer right away, while the comment
 * count text and the clickable layout are found lazily and cached.
 */
package com.ldf.clubandroid.wrapper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ldf.clubdocti.view.R;
import com.ldf.forummodule.manager.ColorManager;

public class BoutonWrapper
{
	private View		baseView	= null;

	private View		selView		= null;
	private TextView	comView		= null;

	public BoutonWrapper(View base, Context context)
	{
		baseView = base;
		// This runs eagerly, so the base view must already contain layoutAddCom_color; otherwise
		// findViewById returns null and this call throws.
		baseView.findViewById(R.id.layoutAddCom_color).setBackgroundDrawable(ColorManager.getStateListMain(context));
	}

	public TextView getNbComView()
	{
		if (comView == null)
		{
			comView = (TextView) baseView.findViewById(R.id.nbCom);
		}
		return comView;
	}

	public View getSelView()
	{
		if (selView == null)
		{
			selView = baseView.findViewById(R.id.layoutAddCom);
		}
		return selView;
	}
}
