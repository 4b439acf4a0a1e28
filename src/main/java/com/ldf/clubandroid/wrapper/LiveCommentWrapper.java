/*
 * Exposes the children of a live comment row through lazy getters that share one base view. Unlike
 * the other live wrappers, its feed_live_view lookup casts to a plain ImageView, so the layout may
 * supply any ImageView subclass there.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.clubdocti.view.R;

/**
 * Holds one live comment item view and caches each child after its first lookup.
 */
public class LiveCommentWrapper
{
	/**
	 * This is the root for every findViewById call here; the constructor sets it and nothing
	 * changes it later.
	 */
	private View		baseView				= null;

	private ImageView	feedLiveView			= null;
	private ImageView	feedLivePhoto			= null;
	private ImageView	feedLiveMediaView		= null;

	private TextView	feedLiveText			= null;
	private TextView	feedLiveContentText		= null;
	/**
	 * Without an initializer this defaults to null, which is the value the lazy check tests.
	 */
	private TextView	feedLiveDateText;
	private TextView	feedLiveDescriptionText	= null;

	private View		feedLiveSelView;

	public LiveCommentWrapper(View base)
	{
		baseView = base;
	}

	public TextView getFeedLiveContentText()
	{
		if (feedLiveContentText == null)
		{
			feedLiveContentText = (TextView) baseView.findViewById(R.id.feed_live_content_text);
		}
		return feedLiveContentText;
	}

	public TextView getFeedLiveDateText()
	{
		if (feedLiveDateText == null)
		{
			feedLiveDateText = (TextView) baseView.findViewById(R.id.feed_live_date_text);
		}
		return feedLiveDateText;
	}

	public TextView getFeedLiveDescriptionText()
	{
		if (feedLiveDescriptionText == null)
		{
			// A missing id leaves the field null, so each call searches again and returns null.
			feedLiveDescriptionText = (TextView) baseView.findViewById(R.id.feed_live_description_text);
		}
		return feedLiveDescriptionText;
	}

	public ImageView getFeedLivePhoto()
	{
		if (feedLivePhoto == null)
		{
			// The photo lives under imagePhoto, not a feed_live_ id.
			feedLivePhoto = (ImageView) baseView.findViewById(R.id.imagePhoto);
		}
		return feedLivePhoto;
	}

	public View getFeedLiveSelView()
	{
		if (feedLiveSelView == null)
		{
			feedLiveSelView = baseView.findViewById(R.id.feed_live_sel_view);
		}
		return feedLiveSelView;
	}

	public TextView getFeedLiveText()
	{
		if (feedLiveText == null)
		{
			feedLiveText = (TextView) baseView.findViewById(R.id.feed_live_text);
		}
		return feedLiveText;
	}

	public ImageView getFeedLiveView()
	{
		if (feedLiveView == null)
		{
			feedLiveView = (ImageView) baseView.findViewById(R.id.feed_live_view);
		}
		return feedLiveView;
	}

}
