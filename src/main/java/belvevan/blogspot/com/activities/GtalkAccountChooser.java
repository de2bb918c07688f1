package belvevan.blogspot.com.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import unnamed.ContactLookup;
import unnamed.GtalkAccountHandler;

/**
 * The Google accounts whose chat messages are read (signed in with an OAuth token). A tick or an
 * untick tells the running service's GtalkAccountHandler to add or remove the account.
 */
public class GtalkAccountChooser extends AccountChooserActivity {

    @Override
    protected String[] loadAccounts() {
        return ContactLookup.getGoogleAccountNames(this);
    }

    @Override
    protected String keyPrefix() {
        return "enabled-gtalk-oauth-";
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        super.onListItemClick(list, view, position, id);
        sendBroadcast(new Intent(list.isItemChecked(position)
                ? GtalkAccountHandler.addAccountAction : GtalkAccountHandler.removeAccountAction)
                .setPackage(getPackageName())
                .putExtra(GtalkAccountHandler.accountExtra, (String) list.getItemAtPosition(position)));
    }
}
