package belvevan.blogspot.com.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.vending.licensing.PreferenceObfuscator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.services.ImapWakefulService;
import unnamed.CallerPrefs;
import unnamed.ContactLookup;
import unnamed.GmailImapMonitor;
import unnamed.ImapFolderListTask;
import unnamed.StringUtils2;

/**
 * The Google accounts whose Gmail is checked over IMAP: a ticked account signs in with an OAuth
 * token of the account ("enabled-oauth-ACCOUNT", the token kept as "oauth-ACCOUNT"); a long press
 * sets an app password instead ("gmail-imap-usepass-ACCOUNT", the password kept under the account).
 * Both are kept in the obfuscated preferences. While SHOW_FILTER_BY_LABEL_WHITELIST is on, leaving
 * the list offers the checked accounts' labels to choose from, kept per account as
 * ImapWakefulService.LABELS_KEY + ACCOUNT.
 */
public class ImapGoogleAccountChooser extends AccountChooserActivity {

    static final String MAIL_SCOPE = "oauth2:https://mail.google.com/";

    @Override
    protected String[] loadAccounts() {
        return ContactLookup.getGoogleAccountNames(this);
    }

    @Override
    protected String keyPrefix() {
        return "enabled-oauth-";
    }

    private PreferenceObfuscator secrets() {
        return CallerPrefs.createObfuscator(this, CallerPrefs.getFallbackSecret(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                askAppPassword((String) parent.getItemAtPosition(position));
                return true;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        super.onListItemClick(list, view, position, id);
        if (list.isItemChecked(position)) {
            final String account = (String) list.getItemAtPosition(position);
            AccountManager.get(this).getAuthToken(new Account(account, "com.google"), MAIL_SCOPE, null, this,
                    new android.accounts.AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            try {
                                String token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                                if (token != null) {
                                    PreferenceObfuscator secrets = secrets();
                                    secrets.putString("oauth-" + account, token);
                                    secrets.commit();
                                }
                            } catch (Exception e) {
                                unnamed.Logger.error("No mail token for " + account, e);
                            }
                        }
                    }, null);
        }
    }

    /** Asks for the account's app password; an empty one stops its use. */
    void askAppPassword(final String account) {
        final EditText password = new EditText(this);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle(account)
                .setView(password)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = password.getText().toString().trim();
                        PreferenceObfuscator secrets = secrets();
                        secrets.putString(account, value);
                        secrets.commit();
                        CallerPrefs.getPreferences(ImapGoogleAccountChooser.this).edit()
                                .putBoolean("gmail-imap-usepass-" + account, !StringUtils2.isEmpty(value))
                                .apply();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onBackPressed() {
        if (!CallerPrefs.getPreferences(this).getBoolean(getString(R.string.SHOW_FILTER_BY_LABEL_WHITELIST), false)) {
            super.onBackPressed();
            return;
        }
        final List<String> accounts = GmailImapMonitor.getEnabledAccounts(this);
        new ImapFolderListTask(this, accounts.toArray(new String[accounts.size()])) {
            @Override
            public void onFoldersLoaded(String[] labels) {
                chooseLabels(accounts, labels);
            }
        }.execute();
    }

    /** A multi-choice list of the labels; OK keeps the chosen ones for each of the accounts. */
    void chooseLabels(final List<String> accounts, final String[] labels) {
        SharedPreferences prefs = CallerPrefs.getPreferences(this);
        final Set<String> chosen = new HashSet<String>();
        for (String account : accounts) {
            chosen.addAll(prefs.getStringSet(ImapWakefulService.LABELS_KEY + account, new HashSet<String>()));
        }
        chosen.retainAll(Arrays.asList(labels));
        boolean[] ticks = new boolean[labels.length];
        for (int i = 0; i < labels.length; i++) {
            ticks[i] = chosen.contains(labels[i]);
        }
        new AlertDialog.Builder(this)
                .setMultiChoiceItems(labels, ticks, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            chosen.add(labels[which]);
                        } else {
                            chosen.remove(labels[which]);
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = CallerPrefs.getPreferences(ImapGoogleAccountChooser.this).edit();
                        for (String account : accounts) {
                            editor.putStringSet(ImapWakefulService.LABELS_KEY + account, chosen);
                        }
                        editor.apply();
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
