/*
 * Shows the comments held by this ArrayAdapter as rows with avatar, author and text, reusing
 * recycled rows through a ComWrapper tag.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.wrapper.ComWrapper;
import com.ldf.forummodule.dao.MessagePrive;

/**
 * Commentaires d'une photo ou d'un article : avatar, auteur, texte
 */
public class CommentaireAdapter extends ArrayAdapter<MessagePrive> {

    public CommentaireAdapter(Context context) {
        super(context, R.layout.row_com);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_com, parent, false);
            // The wrapper is attached once, at inflation; recycled rows reuse it.
            convertView.setTag(new ComWrapper(convertView));
        }
        ComWrapper wrapper = (ComWrapper) convertView.getTag();
        // setAvatar(null) takes the empty-address branch of AvatarView, so every comment row shows
        // the default avatar and a recycled row never keeps an earlier image.
        wrapper.getAvatarView().setAvatar(null);
        wrapper.getUserView().setText(getItem(position).getAuteur());
        wrapper.getDescriptionView().setText(getItem(position).getContenu());
        return convertView;
    }
}
