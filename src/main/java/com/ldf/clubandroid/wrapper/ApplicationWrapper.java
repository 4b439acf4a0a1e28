/*
 * Wraps one item view and exposes its image, title and selection children; each getter searches
 * the view tree by id only while its cached field is still null.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.clubdocti.view.R;

public class ApplicationWrapper
{
	private View		baseView	= null;

	private View		selView		= null;
	private ImageView	imageView	= null;
	private TextView	titleView	= null;

	public ApplicationWrapper(View base)
	{
		baseView = base;
	}

	public ImageView getImageView()
	{
		if (imageView == null)
		{
			// The cast throws ClassCastException if the layout puts a view other than an ImageView
			// under this id.
			imageView = (ImageView) baseView.findViewById(R.id.imageApp);
		}
		return imageView;
	}

	public View getSelView()
	{
		if (selView == null)
		{
			selView = baseView.findViewById(R.id.selView);
		}
		return selView;
	}

	public TextView getTitleView()
	{
		if (titleView == null)
		{
			titleView = (TextView) baseView.findViewById(R.id.titleApp);
		}
		return titleView;
	}
}
