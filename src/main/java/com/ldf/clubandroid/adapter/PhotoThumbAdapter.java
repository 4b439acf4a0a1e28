/*
 * Shows the photos of an album as thumbnails, loading each image through AQuery with a default
 * picture, and frames the one at the selected position. setSelection stores that position and
 * rebinds every row, so only the matching row shows its frame.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.ldf.clubandroid.R;
import com.ldf.clubandroid.wrapper.GalleryThumbWrapper;
import com.ldf.forummodule.dao.Photo;

import java.util.List;

/**
 * Vignettes des photos d'un album ; celle de la position choisie est encadrée
 */
public class PhotoThumbAdapter extends BaseAdapter {

    private Context context;
    private List<Photo> photos;
    /**
     * -1 matches no position, so no thumbnail is framed until setSelection is called.
     */
    private int selection = -1;

    public PhotoThumbAdapter(Context context, List<Photo> photos) {
        this.context = context;
        this.photos = photos;
    }

    public void setSelection(int selection) {
        this.selection = selection;
        // Rebinding all rows hides the old frame and shows the new one.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Photo getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_thumb, parent, false);
            convertView.setTag(new GalleryThumbWrapper(convertView));
        }
        GalleryThumbWrapper wrapper = (GalleryThumbWrapper) convertView.getTag();
        // policy : cache par défaut (AQuery ne la met pas avant un premier appel)
        new AQuery(wrapper.getMImage()).policy(0).image(getItem(position).getImage(), true, true, 0, R.drawable.photo_defaut);
        // The explicit GONE matters because a recycled row may still show the frame from the
        // position it had before.
        wrapper.getMImageSelection().setVisibility(position == selection ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
