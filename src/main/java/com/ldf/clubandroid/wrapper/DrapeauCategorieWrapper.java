/*
 * Keeps a flag view and lazily finds and caches its categorie_text child.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.TextView;

import com.ldf.clubdocti.view.R;

/**
 * Wrapper du drapeau catégorie permettant de free la view
 */
public class DrapeauCategorieWrapper
{
	private View		baseView		= null;

	private TextView	categorieView	= null;

	public DrapeauCategorieWrapper(View base)
	{
		baseView = base;
	}

	/**
	 * Returns the categorie_text view, searching the tree only while the cached field is null.
	 */
	public TextView getSujetText()
	{
		if (categorieView == null)
		{
			categorieView = (TextView) baseView.findViewById(R.id.categorie_text);
		}
		return categorieView;
	}
}
