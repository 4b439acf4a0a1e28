/*
 * Wraps one blog entry view and serves eight children: the selection and category containers, the
 * letter, title, date, description and category texts, and a logo image. Each getter looks its
 * child up by id once, stores it, and returns the stored reference after that; the wrapper itself
 * never changes the views.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.clubdocti.view.R;

public class BlogWrapper
{
	/**
	 * Every getter searches from this root view, which is set once in the constructor.
	 */
	private View		baseView			= null;

	private View		selView				= null;
	private View		categorieView		= null;

	private TextView	letterView			= null;
	private TextView	titleView			= null;
	private TextView	dateView			= null;
	private TextView	descriptionView		= null;
	private TextView	forumView			= null;

	private ImageView	logoView			= null;

	public BlogWrapper(View base)
	{
		baseView = base;
	}

	public View getCategorieView()
	{
		if (categorieView == null)
		{
			categorieView = baseView.findViewById(R.id.categorieView);
		}
		return categorieView;
	}

	public TextView getDateView()
	{
		if (dateView == null)
		{
			dateView = (TextView) baseView.findViewById(R.id.blog_date);
		}
		return dateView;
	}

	public TextView getDescriptionView()
	{
		if (descriptionView == null)
		{
			descriptionView = (TextView) baseView.findViewById(R.id.blog_description);
		}
		return descriptionView;
	}

	public TextView getForumView()
	{
		if (forumView == null)
		{
			// The text comes from the blog_category id.
			forumView = (TextView) baseView.findViewById(R.id.blog_category);
		}
		return forumView;
	}

	public TextView getLetterView()
	{
		if (letterView == null)
		{
			// The letter text sits under the categorieLogoText id.
			letterView = (TextView) baseView.findViewById(R.id.categorieLogoText);
		}
		return letterView;
	}

	public ImageView getLogoView()
	{
		if (logoView == null)
		{
			logoView = (ImageView) baseView.findViewById(R.id.logoPost);
		}
		return logoView;
	}

	public View getSelView()
	{
		if (selView == null)
		{
			selView = baseView.findViewById(R.id.blogSelView);
		}
		return selView;
	}

	public TextView getTitleView()
	{
		if (titleView == null)
		{
			titleView = (TextView) baseView.findViewById(R.id.blog_titre);
		}
		return titleView;
	}

}
