/*
 * Wraps a list footer: the constructor colors its layoutColor layer at once, and the loading
 * indicator and plusCom text are found on demand and cached.
 */
package com.ldf.clubandroid.wrapper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ldf.clubdocti.view.R;
import com.ldf.forummodule.manager.ColorManager;

public class FooterWrapper
{
	private View		baseView	= null;

	private TextView	plusView	= null;
	private View		loadView	= null;

	public FooterWrapper(View base, Context context)
	{
		baseView = base;
		// This runs at construction, so layoutColor must already exist in the view.
		base.findViewById(R.id.layoutColor).setBackgroundDrawable(ColorManager.getStateListMain(context));
	}

	public View getBaseView()
	{
		return baseView;
	}

	public View getLoadingView()
	{
		if (loadView == null)
		{
			loadView = baseView.findViewById(R.id.chargementCom);
		}
		return loadView;
	}

	public TextView getPlusView()
	{
		if (plusView == null)
		{
			plusView = (TextView) baseView.findViewById(R.id.plusCom);
		}
		return plusView;
	}
}
