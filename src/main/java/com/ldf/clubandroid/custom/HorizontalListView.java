/*
 * Lays out every adapter view side by side in one LinearLayout inside a horizontal scroll, without
 * recycling: remplir drops all children and asks the adapter for a fresh view per position. The
 * observer registered in setAdapter calls remplir on each data change, and every view gets click
 * and long-click handlers that forward to whichever listeners are stored when the touch happens.
 */
package com.ldf.clubandroid.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Liste horizontale d'un ListAdapter : une vue par élément, refaites à chaque changement des
 * données. Les listeners reçoivent un parent null, la vue et la position
 */
public class HorizontalListView extends HorizontalScrollView {

    private LinearLayout ligne;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    /**
     * Any notify from the adapter, change or invalidation, rebuilds the whole row.
     */
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            remplir();
        }

        @Override
        public void onInvalidated() {
            remplir();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ligne = new LinearLayout(context);
        addView(ligne);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the previous adapter stops its changes from rebuilding this view.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        // Rebuilds at once; with a null adapter the row is simply left empty.
        remplir();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    private void remplir() {
        ligne.removeAllViews();
        // The null check sits in the loop condition, so a null adapter adds nothing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            // convertView is always null here, so the adapter creates every view anew.
            final View vue = adapter.getView(i, null, ligne);
            vue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after remplir still applies.
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(null, vue, position, adapter.getItemId(position));
                }
            });
            vue.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns false when no listener is set, so the long press is not consumed.
                    return onItemLongClickListener != null && onItemLongClickListener.onItemLongClick(null, vue, position, adapter.getItemId(position));
                }
            });
            ligne.addView(vue);
        }
    }
}
