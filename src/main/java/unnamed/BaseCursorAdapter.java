package unnamed;

import android.content.Context;
import android.widget.SimpleCursorAdapter;

/**
 * A cursor adapter that starts without a cursor; the owner hands it one with changeCursor once
 * its query has run.
 */
public abstract class BaseCursorAdapter extends SimpleCursorAdapter {

    public BaseCursorAdapter(Context context, int layout, String[] from, int[] to) {
        super(context, layout, null, from, to, 0);
    }
}
