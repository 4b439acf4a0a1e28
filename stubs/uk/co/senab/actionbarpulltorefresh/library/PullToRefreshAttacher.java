// Stands in for the pull-to-refresh library (uk.co.senab.actionbarpulltorefresh.library), whose
// actionbarcompat extra is not served: a pull down (touch down, move down at least DISTANCE_DP,
// up) on a registered view that cannot scroll up starts the refresh and calls its listener;
// setRefreshComplete ends it.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class PullToRefreshAttacher implements View.OnTouchListener {

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    private static final int DISTANCE_DP = 80;

    private final float distance;
    private final Map<View, OnRefreshListener> vues = new HashMap<>();
    private boolean refreshing = false;
    private float debutY = -1;

    protected PullToRefreshAttacher(Activity activity) {
        distance = DISTANCE_DP * activity.getResources().getDisplayMetrics().density;
    }

    public void addRefreshableView(View view, OnRefreshListener listener) {
        vues.put(view, listener);
        view.setOnTouchListener(this);
    }

    public void removeRefreshableView(View view) {
        if (vues.remove(view) != null)
            view.setOnTouchListener(null);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Only clears the flag; unlike the library, which shows a refresh header in the action bar,
     * nothing is drawn or hidden.
     */
    public void setRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Le tirage part du premier point vu avec la vue en haut (une ligne cliquable
                // garde le down pour elle)
                if (debutY < 0 && !view.canScrollVertically(-1))
                    debutY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (debutY >= 0 && event.getY() - debutY >= distance && !refreshing) {
                    refreshing = true;
                    vues.get(view).onRefreshStarted(view);
                }
                debutY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                debutY = -1;
                break;
        }
        return false;
    }
}
