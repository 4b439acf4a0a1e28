/*
 * Wraps one category row view and exposes its container, label, logo text, image and selection
 * children. Each getter fills its field from findViewById the first time it is called and returns
 * that same object afterwards, with every lookup running against the constructor's view.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.clubdocti.view.R;

public class CategorieWrapper
{
	private View		baseView			= null;

	private View		categorieView		= null;
	private TextView	categorieText		= null;
	private TextView	logoText			= null;
	private ImageView	categorieImageView	= null;
	/**
	 * Unlike its sibling fields, this one has no explicit initializer, but Java still starts it at
	 * null, so the lazy check works the same way.
	 */
	private View selView;

	public CategorieWrapper(View base)
	{
		baseView = base;
	}

	public ImageView getCategorieImageView()
	{
		if (categorieImageView == null)
		{
			categorieImageView = (ImageView) baseView.findViewById(R.id.categorie_image_view);
		}
		return categorieImageView;
	}

	public TextView getCategorieLogoText()
	{
		if (logoText == null)
		{
			logoText = (TextView) baseView.findViewById(R.id.categorie_logo_view);
		}
		return logoText;
	}

	public TextView getCategorieText()
	{
		if (categorieText == null)
		{
			categorieText = (TextView) baseView.findViewById(R.id.categorie_text);
		}
		return categorieText;
	}

	public View getCategorieView()
	{
		if (categorieView == null)
		{
			categorieView = baseView.findViewById(R.id.categorie_view);
		}
		return categorieView;
	}

	public View getSelView()
	{
		if (selView == null)
		{
			selView = baseView.findViewById(R.id.categorie_sel_view);
		}
		return selView;
	}
}
