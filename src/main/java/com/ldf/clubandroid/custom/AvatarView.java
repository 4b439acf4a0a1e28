package com.ldf.clubandroid.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.ldf.clubandroid.R;

/**
 * Avatar d'un membre dans les lignes : l'image de son adresse, l'avatar par défaut sans adresse ou
 * si elle ne se charge pas
 */
public class AvatarView extends ImageView {

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatar(String url) {
        // Null and empty both give the default avatar without any request.
        if (TextUtils.isEmpty(url))
            setImageResource(R.drawable.avatar_defaut);
        else {
            // Memory and file caches avoid a fresh download when rows are bound again while
            // scrolling.
            ImageOptions options = new ImageOptions();
            options.memCache = true;
            options.fileCache = true;
            options.fallback = R.drawable.avatar_defaut;
            new AQuery(this).image(url, options);
        }
    }
}
