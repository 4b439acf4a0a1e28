/*
 * Feeds a RecyclerView with the topics of a result, followed by one loading row while loading is
 * true. Positions below sujets.size() are topics and the one at sujets.size() is the loading row.
 * setLoading only notifies an insertion or removal at that last index, while setItemsObjects
 * replaces the copy, drops the loading row and refreshes everything.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.wrapper.DrapeauCategorieWrapper;
import com.ldf.forummodule.dao.DrapeauxResult;
import com.ldf.forummodule.dao.Sujet;

import java.util.ArrayList;
import java.util.List;

/**
 * Sujets d'un drapeau, puis une ligne de chargement tant que la page suivante est attendue ;
 * le tag de chaque ligne est le lien que son clic ouvre
 */
public class SujetRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SUJET = 0;
    private static final int TYPE_CHARGEMENT = 1;

    private Context mContext;
    private List<Sujet> sujets;
    private View.OnClickListener mClicListener;
    /**
     * getItemCount counts the loading row only while this is true.
     */
    private boolean loading = false;

    public SujetRecyclerAdapter(Context context, DrapeauxResult result, View.OnClickListener clicListener) {
        mContext = context;
        mClicListener = clicListener;
        // copie : le résultat grandit dans la tâche qui charge la page suivante
        sujets = new ArrayList<>(result.getSujets());
    }

    /**
     * Nouvelles pages arrivées : la ligne de chargement s'en va
     */
    public void setItemsObjects(DrapeauxResult result) {
        sujets = new ArrayList<>(result.getSujets());
        loading = false;
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        // A repeated call with the same value would otherwise notify an insertion or removal that
        // did not happen and put the RecyclerView's count out of step.
        if (this.loading == loading)
            return;
        this.loading = loading;
        // The loading row sits just after the last topic: with 20 topics it is inserted or removed
        // at position 20.
        if (loading)
            notifyItemInserted(sujets.size());
        else
            notifyItemRemoved(sujets.size());
    }

    @Override
    public int getItemCount() {
        return sujets.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // With 20 topics and loading on, positions 0 to 19 are TYPE_SUJET and position 20 is
        // TYPE_CHARGEMENT.
        return position < sujets.size() ? TYPE_SUJET : TYPE_CHARGEMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The loading row has nothing to bind, so an anonymous holder with no fields is enough.
        if (viewType == TYPE_CHARGEMENT)
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_chargement, parent, false)) {};
        View vue = inflater.inflate(R.layout.row_sujet, parent, false);
        // One listener serves every topic row; it tells them apart by the tag set in
        // onBindViewHolder.
        vue.setOnClickListener(mClicListener);
        return new SujetHolder(vue);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading holder is skipped: it has nothing to fill.
        if (holder instanceof SujetHolder) {
            Sujet sujet = sujets.get(position);
            // Set on each bind because a holder is reused for other topics as the list scrolls.
            holder.itemView.setTag(sujet.getUrlWeb());
            ((SujetHolder) holder).wrapper.getSujetText().setText(sujet.getTitre());
        }
    }

    private static class SujetHolder extends RecyclerView.ViewHolder {
        private DrapeauCategorieWrapper wrapper;

        SujetHolder(View vue) {
            super(vue);
            wrapper = new DrapeauCategorieWrapper(vue);
        }
    }
}
