/*
 * Wraps one gallery thumbnail view, returning its root directly and its picture and selection
 * overlay images through lazy, cached lookups.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;

import com.ldf.clubdocti.view.R;

public class GalleryThumbWrapper
{
	private View		mBaseView			= null;

	private ImageView	mImage				= null;
	private ImageView	mImageSelection		= null;

	public GalleryThumbWrapper(View base)
	{
		mBaseView = base;
	}

	public View getBaseView()
	{
		return mBaseView;
	}

	public ImageView getMImage()
	{
		if (mImage == null)
		{
			mImage = (ImageView) mBaseView.findViewById(R.id.imageLayout);
		}
		return mImage;
	}

	public ImageView getMImageSelection()
	{
		if (mImageSelection == null)
		{
			// The two images are separate ImageViews, imageLayout and imageSelection, inside the
			// same root.
			mImageSelection = (ImageView) mBaseView.findViewById(R.id.imageSelection);
		}
		return mImageSelection;
	}
}
