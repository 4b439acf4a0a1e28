/*
 * Feeds a list view with one row per friend, reusing recycled rows through an AmiWrapper kept in
 * the view tag, so each bind only sets the avatar and the pseudo.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.wrapper.AmiWrapper;
import com.ldf.forummodule.dao.Ami;

import java.util.List;

/**
 * Lignes d'une liste d'amis : avatar et pseudo
 */
public class AmisAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, so the row count follows whatever the caller's list holds at the next
     * getView or notifyDataSetChanged.
     */
    private List<Ami> amis;

    public AmisAdapter(Context context, List<Ami> amis) {
        mContext = context;
        this.amis = amis;
    }

    @Override
    public int getCount() {
        return amis.size();
    }

    @Override
    public Ami getItem(int position) {
        return amis.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to its friend only while the list
        // order does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AmiWrapper wrapper;
        // Only a fresh row is inflated and given a wrapper; a recycled row already carries its
        // wrapper in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_ami, parent, false);
            wrapper = new AmiWrapper(convertView);
            convertView.setTag(wrapper);
        } else {
            wrapper = (AmiWrapper) convertView.getTag();
        }
        Ami ami = getItem(position);
        wrapper.getAmiView().setAvatar(ami.getAvatar());
        wrapper.getAmiText().setText(ami.getPseudo());
        return convertView;
    }
}
