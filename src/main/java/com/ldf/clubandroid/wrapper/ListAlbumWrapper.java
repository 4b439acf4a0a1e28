/*
 * Wraps one album section view holding a custom horizontal list, a title and a second text under
 * rienView; each child is found by id on first request and kept for later calls.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.TextView;

import com.ldf.clubandroid.custom.HorizontalListView;
import com.ldf.clubdocti.view.R;

public class ListAlbumWrapper
{
	private View					baseView		= null;

	private HorizontalListView		listview		= null;
	private TextView				titleView		= null;
	private TextView				nothingTextView	= null;

	public ListAlbumWrapper(View base)
	{
		baseView = base;
	}

	public HorizontalListView getListView()
	{
		if (listview == null)
		{
			// The cast requires the layout to declare HorizontalListView itself under
			// listViewAlbum.
			listview = (HorizontalListView) baseView.findViewById(R.id.listViewAlbum);
		}
		return listview;
	}

	public TextView getNadaView()
	{
		if (nothingTextView == null)
		{
			nothingTextView = (TextView) baseView.findViewById(R.id.rienView);
		}
		return nothingTextView;
	}

	public TextView getTitleView()
	{
		if (titleView == null)
		{
			titleView = (TextView) baseView.findViewById(R.id.titleViewAlbum);
		}
		return titleView;
	}
}
