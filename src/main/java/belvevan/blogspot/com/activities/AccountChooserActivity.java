package belvevan.blogspot.com.activities;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import unnamed.CallerPrefs;

/**
 * A list of accounts to tick: each ticked account is stored as true under the chooser's key
 * prefix followed by the account's name.
 */
public abstract class AccountChooserActivity extends ListActivity {

    private String[] accounts;

    /** The accounts to choose from. */
    protected abstract String[] loadAccounts();

    /** The key prefix of an account's "chosen" preference. */
    protected abstract String keyPrefix();

    static boolean isChosen(Context context, String keyPrefix, String account) {
        return account != null
                && CallerPrefs.getPreferences(context).getBoolean(keyPrefix + account.trim(), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accounts = loadAccounts();
        if (accounts == null) {
            accounts = new String[0];
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, accounts));
        ListView list = getListView();
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        for (int i = 0; i < accounts.length; i++) {
            list.setItemChecked(i, isChosen(this, keyPrefix(), accounts[i]));
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        CallerPrefs.getPreferences(this).edit()
                .putBoolean(keyPrefix() + accounts[position].trim(), list.isItemChecked(position))
                .apply();
    }
}
