package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's SearchView: the framework's android.widget.SearchView,
 * with the listener type under the support library's name.
 */
public class SearchView extends android.widget.SearchView {
    /**
     * The support library's SearchView does not extend android.widget.SearchView, and its listener
     * does not extend the framework's; here both do.
     */
    public SearchView(Context context) {
        super(context);
    }

    public interface OnQueryTextListener extends android.widget.SearchView.OnQueryTextListener {
    }
}
