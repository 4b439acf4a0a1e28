// Stands in for the pull-to-refresh library's actionbarcompat extra
// (uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat), not served: the attacher a host
// activity makes with get(activity).
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.app.Activity;

public class PullToRefreshAttacher extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher {

    protected PullToRefreshAttacher(Activity activity) {
        super(activity);
    }

    public static PullToRefreshAttacher get(Activity activity) {
        return new PullToRefreshAttacher(activity);
    }
}
