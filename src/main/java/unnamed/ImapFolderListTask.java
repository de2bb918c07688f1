package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.vending.licensing.PreferenceObfuscator;
import com.sun.mail.imap.IMAPFolder;
import javax.mail.AuthenticationFailedException;
import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.gmail.OAuth2Authenticator;

import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Task that opens a pop-up progress dialog while asynchronously fetching label information
 * from Gmail servers
 */
public abstract class ImapFolderListTask extends AsyncTask<Void, Void, String[]> {

    private Context context;
    private ProgressDialog progressDialog;
    private String[] accounts;

    public ImapFolderListTask(Context context, String[] accounts) {
        this.context = context;
        this.accounts = accounts;
    }
    @Override
    protected String[] doInBackground(Void... arg0) {
        // onFoldersLoaded then receives an empty array.
        if (accounts == null)
            return new String[0];

        SharedPreferences prefs = CallerPrefs.getPreferences(context);
        PreferenceObfuscator obfuscator = CallerPrefs.createObfuscator(context,
                CallerPrefs.getFallbackSecret(context));

        // Shared across accounts: names are sorted, and a folder named Work in two accounts is
        // listed once.
        SortedSet<String> foldersOut = new TreeSet<String>();

        for(String email : accounts) {
            if (StringUtils2.isEmpty(email))
                continue;

            email = email.trim();
            // The OAuth flag is checked first, so an account with both flags uses its token; an
            // account with neither flag contributes nothing.
            if (prefs.getBoolean("enabled-oauth-"
                    + email, false)) {
                // OAuth case
                String oauthToken = obfuscator.getString(
                        "oauth-"
                                + email, "");
                collectFolders(email, oauthToken, foldersOut, true);
            } else if (prefs.getBoolean("gmail-imap-usepass-"
                    + email, false)) {

                // 3rd party app password approach
                String imapPass = obfuscator.getString(email.trim(), "");
                // The app password is stored under the bare email key, and the OAuth token under
                // "oauth-" plus the email.
                collectFolders(email, imapPass, foldersOut, false);
            }
        }
        return foldersOut.toArray(new String[foldersOut.size()]);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissDialog();
    }

    @Override
    protected void onPostExecute(String[] result) {
        if(! isCancelled()) {
            // Keeps onFoldersLoaded from receiving null.
            if (result == null) {
                result = new String[0];
            }

            onFoldersLoaded(result);
        }

        dismissDialog();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            progressDialog = new ProgressDialog(context);
            progressDialog
                    .setMessage(context
                            .getString(R.string.indeterminate_progress_bar_load_msg));
            // The user cannot cancel this dialog; a RuntimeException while creating or showing it
            // is ignored, and the task then runs without a dialog.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        catch(RuntimeException e) {}
    }

    public abstract void onFoldersLoaded(String[] labels);

    private void dismissDialog() {
        try {
            if(progressDialog != null && progressDialog.isShowing()) {
                // The field is nulled afterwards, so a second call does nothing.
                progressDialog.cancel();
                progressDialog = null;
            }
        }
        catch(RuntimeException e) {}
    }

    /**
     * Logs in with a plain password over the gimaps protocol. A MessagingException from the login
     * is logged, and the store is returned unconnected instead of the exception being thrown; the
     * store is null only if getStore failed. The later connected-check retry can still throw to
     * the caller.
     */
    private static Store connectImap(String email, String pass) throws MessagingException {
        Store store = null;
        boolean failed = false;
        try {
            Properties props = System.getProperties();
            props.setProperty("mail.store.protocol", "gimaps");
            Session session = Session.getDefaultInstance(props, null);
            session.setDebug(false);

            store = session.getStore("gimaps");
            store.connect("imap.gmail.com", email.trim(), pass.trim());


        } catch (MessagingException e) {
            Logger.info("Password for Gmail is incorrect!");
            failed = true;

        }
        if(! failed && store != null) {
             if (! store.isConnected())
                 store.connect();
        }
        return store;
    }

    /**
     * Background method to figure out the GMail folder list for the given email
     * using the folder attributes.
     *
     * @param email
     * @param pass
     * @param foldersOut the set were the folder list is stored
     * @param useOAuth
     */
    private void collectFolders(String email, String pass,
                                SortedSet<String> foldersOut, boolean useOAuth) {
        Store store = null;
        try {
            if(useOAuth)
                store = OAuth2Authenticator.connectToImap("imap.gmail.com", 993,
                        email, pass);
            else {
                store = connectImap(email, pass);
            }

            // test if we connected
            if (store != null && !store.isConnected())
                store.connect();

            // A store that is still not connected contributes nothing. A null store is not caught
            // by this check; it fails at getDefaultFolder and lands in the general catch.
            if (store != null && ! store.isConnected())
                return;

            // get all folders
            Folder[] folders = store.getDefaultFolder().list("*");
            for (Folder fld : folders) {
                if ((fld.getType() & IMAPFolder.HOLDS_MESSAGES) != 0) {
                    String[] attrs = ((IMAPFolder) fld).getAttributes();
                    boolean isSpecial = false;
                    boolean added = false;
                    // A special-use attribute such as Sent or All Mail drops the folder. Otherwise
                    // the folder is listed under its name, which can be opened. Example:
                    // attributes {"\HasNoChildren", "\Trash"} add "[Gmail]/Trash".
                    for (String attr : attrs) {
                        // The first decisive attribute wins: {"\HasChildren", "\Sent"} skips the
                        // child marker and then marks the folder special. {"\Noselect"} leaves the
                        // loop with nothing decided, so the folder is added below.
                        if (   StringUtils2.equals(attr, "\\AllMail")
                            || StringUtils2.equals(attr, "\\Sent")
                            || StringUtils2.equals(attr, "\\All")
                            || StringUtils2.equals(attr, "\\All Mail")) {
                            isSpecial = true;
                            break;
                        }

                        //we only want sub-folders ...
                        if (   StringUtils2.equalsIgnoreCase("\\HasNoChildren", attr)
                                || StringUtils2.equalsIgnoreCase("\\HasChildren", attr))
                            continue;
                        //... also not Google's parent/top folder
                        if(StringUtils2.equalsIgnoreCase("\\Noselect", attr))
                            continue;

                        // Any other backslash attribute adds the folder and ends the scan, so a
                        // special-use attribute later in the array is never checked.
                        if (StringUtils2.contains(attr, "\\")) {
                            foldersOut.add(fld.getFullName());
                            added = true;
                            break;
                        }

                    }
                    // Covers folders with no decisive attribute, including an empty attribute
                    // array.
                    if(! added && ! isSpecial && fld.getFullName() != null)
                        foldersOut.add(fld.getFullName());
                }
            }

        } catch (AuthenticationFailedException e) {
            try {
                // a failed OAuth token can happen, let's refresh it
                SharedPreferences prefs = CallerPrefs.getPreferences(context);
                PreferenceObfuscator obfuscator = CallerPrefs.getObfuscator(context);
                // The stored flag, not the useOAuth argument, decides whether a refresh is tried;
                // any failure in this block, such as no matching account, is silently dropped.
                if (prefs.getBoolean("enabled-oauth-"
                        + email.trim(), false)) {
                    Account account = ContactLookup.findGoogleAccount(context,
                            email);
                    AccountManager manager = AccountManager.get(context);
                    Bundle options = new Bundle();
                    // Invalidating the stored token first makes getAuthToken request a new one
                    // instead of returning the cached value.
                    if (obfuscator.getString("oauth-"
                            + account.name, null) != null) {
                        manager.invalidateAuthToken(
                                account.type,
                                obfuscator
                                        .getString(
                                                "oauth-"
                                                        + account.name,
                                                null));
                    }
                    AccountManagerFuture<Bundle> future = manager
                            .getAuthToken(account,
                                    "oauth2:https://mail.google.com/",
                                    options, false, null, null);
                    // Blocks this background thread until the request completes; with
                    // notifyAuthFailure false, no prompt is shown to the user.
                    Bundle authTokenBundle = future.getResult();
                    // fetch a fresh oauth token
                    String token = authTokenBundle.getString(AccountManager.KEY_AUTHTOKEN);
                    // When no token comes back, for example because the account needs user
                    // approval, the old value stands and the retry below is skipped.
                    if(token == null)
                        token = pass;

                    // retry with the new token if it differs from the one that failed
                    if(! StringUtils2.equals(token, pass)) {
                        // The retry adds to the same set; if the new token also fails, this
                        // refresh path runs again inside it.
                        collectFolders(email, token, foldersOut, true);
                    }
                }
            } catch (Exception e1) {
            }
        } catch (Exception e) {
            Logger.error("general exception", e);
        } finally {
            // Closed on every path; a retry closes its own store before this one.
            if (store != null) {
                try {
                    store.close();
                } catch (Exception e) {
                }
            }
        }
    }

}
