/*
 * Click listener that dismisses the dialog it holds; onPreferenceTreeClick attaches it to a nested
 * screen's toolbar navigation button.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
    final Dialog dialog;
    final ThemedPreferenceActivity activity;

    DialogDismissListener(ThemedPreferenceActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
