package com.ldf.clubandroid.custom;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Demande la suite (onLoadMore) quand la fin de la liste approche ; une seule demande par
 * nombre de lignes : la suivante attend que ce nombre change
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    // lignes restant sous l'écran quand la suite est demandée
    private static final int SEUIL = 5;

    private LinearLayoutManager layoutManager;
    private int page = 1;
    /**
     * Starts at -1 so the first trigger fires whatever the count.
     */
    private int totalDemande = -1;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int total = layoutManager.getItemCount();
        // Example: 20 rows with row 15 last visible gives 15 + 5 >= 20, so page 2 is asked once;
        // nothing more until the count differs from 20.
        if (total == totalDemande || layoutManager.findLastVisibleItemPosition() + SEUIL < total)
            return;
        // liste repartie du début (rafraîchissement)
        if (total < totalDemande)
            page = 1;
        page++;
        onLoadMore(page, total, view);
        // Read after onLoadMore, so rows it adds synchronously are counted too.
        totalDemande = layoutManager.getItemCount();
    }
}
