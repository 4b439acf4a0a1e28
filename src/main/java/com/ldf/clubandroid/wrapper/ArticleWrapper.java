/*
 * Keeps one view and lazily finds, casts and caches its WebView child, so repeated calls avoid
 * another tree search.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.webkit.WebView;

import com.ldf.clubdocti.view.R;

public class ArticleWrapper
{
	private View		baseView	= null;

	private WebView		webView		= null;

	public ArticleWrapper(View base)
	{
		baseView = base;
	}

	public WebView getWebView()
	{
		if (webView == null)
		{
			webView = (WebView) baseView.findViewById(R.id.webviewArticle);
		}
		return webView;
	}
}
