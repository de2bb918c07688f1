package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Intents;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.db.EmailWhitelistProvider;
import belvevan.blogspot.com.db.ScreeningContactProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContactLookup {
    
    public final static class ScreeningMatch {
        public boolean muteRinger = false;
        public boolean matched = false;
        public boolean listed = false;
    }
    
    public static ScreeningMatch findScreenedContact(Context context, String number, String type) {
         
        if (number != null && !number.trim().equals("")) {
             
            Cursor cursor = null;
             
            try {
                String[] projections = { 
                        "_id", 
                        "contact_type", 
                        "contact_display_name", 
                        "contact_number", 
                        "mute_ringer", 
                        "is_blacklisting" };
                 
                // lookup only if it is in the black list!
                String filterSelection = String.format("%s=? and %s=?", "contact_type", "is_blacklisting");
                // Only blacklist rows ("1") of the given contact type are considered. The first
                // matching number decides the result.
                String[] filterArgs = new String[] { type, "1" };
                 
                cursor = context.getContentResolver().query(ScreeningContactProvider.ContactUris.CONTENT_URI, projections, filterSelection, filterArgs, null);
                 
                while ( cursor.moveToNext() ) {
                     
                    String address = cursor.getString(3);
                     
                    // PhoneNumberUtils.compare matches numbers loosely, ignoring formatting. An
                    // entry stored as "(555) 123-4567" can match "5551234567".
                    if (!PhoneNumberUtils.compare(address, number)) {
                        continue;
                    }
                     
                    ScreeningMatch match = new ScreeningMatch();
                     
                    match.matched = true;
                    // mute_ringer is true only for exactly 1; any other stored value means ring
                    // normally.
                    match.muteRinger =  cursor.getInt(4) == 1 ? true : false;
                    match.listed = true;
                     
                    return match;
                }
                 
                 
            } catch (Exception e) {
                // ignore this
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
         
        // This is also returned on a blank number, no match, or a query error: all flags false,
        // meaning "not screened".
        return new ScreeningMatch();
    }
    
    /**
     * Creates an intent to add a new item to the Contacts app.
     * 
     * @return the intent, or null if neither name nor phone is given
     */
    public static Intent createInsertContactIntent(String name, String phone, String postal) {
        
        Intent intent = new Intent(Intents.Insert.ACTION);
        
        // The intent is built first but discarded when there is neither a name nor a phone, so
        // callers must handle null.
        if (StringUtils2.isEmpty(name) && StringUtils2.isEmpty(phone)) {
            return null;
        }
        
        intent.setType(Contacts.CONTENT_TYPE);
        intent.putExtra(Intents.Insert.NAME, name);
        intent.putExtra(Intents.Insert.PHONE, phone);
        
        if (!StringUtils2.isEmpty(postal)) {
            intent.putExtra(Intents.Insert.POSTAL, postal);
        }
        
        return intent;
        
    }

    /**
     * get display name from a given Uri
     * 
     * @param context The context of the application
     * @param contactUri Uri to search for
     * @return The name of the contact
     */
    public static String getDisplayNameFromUri(Context context, Uri contactUri) {
        
        if (context == null) {
            // Without a context the system's own resources give the fallback name.
            return Resources.getSystem().getString(android.R.string.unknownName);
        }
        
        Cursor cur = null;
        String[] projection = new String[] { Contacts.DISPLAY_NAME };

        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        try {
            
            cur = context.getContentResolver().query(contactUri, projection, selection, selectionArgs, sortOrder); 

            // Rows are scanned until one has a non-empty name; empty names are skipped.
            while (cur.moveToNext()) {               
                String displayName = cur.getString(0);
                
                if (!StringUtils2.isEmpty(displayName))
                    return displayName;                
            } 
            
        } catch (Exception e) {
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        
        // This fallback is used when there are no rows, every name is empty, or the query fails.
        // context is known to be non-null here.
        return context.getString(android.R.string.unknownName);
            
    }
    
    /**
     * Look up the contact name by phone number.
     * 
     * @return Name of the contact, or the phone number if none is found.
     */    
    public static String lookupContactNameByPhone(Context context, String number) {
        
        if (context == null || StringUtils2.isEmpty(number)) {
            return number;
        }
        
        Cursor cursor = null;
        
        try {
            
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = { PhoneLookup._ID, PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME };
            cursor = context.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null) {
            
                if (cursor.moveToFirst()) {
                    // The first PhoneLookup row wins even when several contacts share the number.
                    return cursor.getString(2);
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
  
        return number;
       
    }

    private static String getFullName(Context context, String address, boolean lastFirst) {

        if (context == null)
            return address;

        String name = lookupContactNameByPhone(context, address);

        if (name == null)
            return address;

        if (name.equals(address))
            return address;

        // getContactIdByName returns the name itself when no ID is found. Equality with the name
        // is the "not found" signal, and the name is returned.
        String contactID = getContactIdByName(context, name);

        if (contactID.equals(name))
            return contactID;

        String[] names = new String[] { StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME,
                StructuredName.MIDDLE_NAME, StructuredName.DISPLAY_NAME };

        Cursor cursor = null;
        
        String fullName = null;

        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    names,
                    String.format("%s=? AND %s=?", Data.CONTACT_ID,
                            ContactsContract.Data.MIMETYPE),
                    new String[] { contactID, StructuredName.CONTENT_ITEM_TYPE }, null);

            while (cursor.moveToNext()) {

                String first = cursor.getString(0);
                String last = cursor.getString(1);
                String middle = cursor.getString(2);
                String display = cursor.getString(3); // can contain name
                                                      // prefix
                                                      // and/or--sometimes--can
                                                      // contain
                                                      // "last, first"

                first = (first == null) ? "" : first;
                middle = (middle == null) ? "" : middle;
                last = (last == null) ? "" : last;
                display = (display == null) ? "" : display;

                // Rows without a given name are skipped. If none has one, the display name from
                // the phone lookup is returned.
                if (StringUtils2.isEmpty(first))
                    continue;

                // first found is preferred! break on this one!
                Logger.debug(String.format("full name found %s - %s - %s - %s", first, middle,
                        last, display));

                // names displayed in last, first format
                if (lastFirst) {
                    // The format puts last, first, then middle. Empty parts leave extra spaces,
                    // which trim and the collapse of repeated spaces remove. For example, "Doe
                    // John ".
                    fullName = String.format("%2$s %1$s %3$s", first, last, middle).trim()
                            .replaceAll(" +", " ");
                    return fullName;
                }

                // name is usually displayed first, last

                fullName = String.format("%1$s %3$s %2$s", first, last, middle).trim()
                        .replaceAll(" +", " ");
                return fullName;

            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        // fullName is set only right before a return, so this always yields the phone-lookup name.
        return fullName == null ? name : fullName;

    }
    
    /**
     * Returns Google contact name. If a nickname or first name is requested, that is looked up
     * instead of the full name.
     * 
     * @see #getFullName(Context, String, boolean)
     * 
     * @return Name of the contact, or the phone number if none is found.
     */
    public static String getGoogleContactName(Context context, String number, boolean displayLastNameFirst, 
            boolean useFirstName, boolean useNickname, String defaultName) {
        
        Logger.info(String.format("Look up Google contact for %s", number));
        
        String name = getFullName(context, number, displayLastNameFirst);
        boolean foundNickname = false;
        
        if (useNickname) {
            
            Logger.info(String.format("Look up nickname contact for %s", number));
            
            defaultName = getNickname(context, number);
            
            // getNickname returns the contact name or the number when there is no nickname. An
            // exact match with the full name therefore counts as "no nickname".
            foundNickname = !StringUtils2.equals(defaultName, name);
        }
        
        String result;
        
        // The first name replaces the nickname only when no distinct nickname was found.
        // getNickname falls back to the full name or the number, so "found" means the result
        // differs from getFullName's result.
        if (useFirstName && (!useNickname || !foundNickname)) {
            
            Logger.info(String.format("Look up contact's first name for %s", number));
            
            result = getFirstName(context, number);
        } else {
            result = defaultName;
        }
        
        // With neither option set, the full name wins, and defaultName is ignored even when a
        // caller passed one.
        if (!useFirstName && !useNickname) {
            return name;
        }
             
        return result;
    }
    
    /**
     * Parse out the display name from the name & address String.
     *   
     * Example(s):
     * 
     * <blockquote><pre>
     * Input             Returns
     * -----------       ------------------------
     * John              "John"  
     * John Doe          "John Doe"          
     * "John Doe"        "John Doe"
     * John A. Doe       "John A. Doe"
     * "John A. Doe"     "John A. Doe"
     * Mr. John A. Doe   "Mr. John A. Doe"
     * "Doe, John"       "Doe, John"
     * </pre></blockquote>
     * 
     * @param input String to parse display name from
     * @return Display name portion of the input string
     */
    public static String parseDisplayName(String input) {
        
        try {
            Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(input);
            
            if (tokens != null && tokens.length > 0) {
                
                for (Rfc822Token token : tokens) {
                    String name = token.getName();
                    
                    if (name != null && !name.trim().equals("")) {
                        return name.trim();
                    }
                }
            }
        } catch (Exception e) {
            // no name found ...move on! e.g. a bare address has no name
        }
        
        // 1] Pattern to search for ...something in quotes
        Matcher m1 = quotedNamePattern.matcher(input);
        
        if (m1.find()) {
            String displayName = m1.group(1);
            
            if (displayName.length() > 0) {
                return displayName;
            } else {
                // An empty quoted pair ("") gives no name. The text after the quotes is searched
                // for an address instead.
                input = input.substring(m1.end(), input.length());
            }
        }
        
        // 2] pattern to search for the name before the @ of an address
        Matcher m2 = angleEmailPattern.matcher(input);
        
        if (m2.find()) {
            return m2.group(1);
        }
        
        return input;
    }
    
    /** Matches text in double quotes */
    private static final Pattern quotedNamePattern = Pattern.compile("\"(.*)\""); 
    /** Matches the text before the @ of an address, without a leading &lt; */
    private static final Pattern angleEmailPattern = Pattern.compile("([^<]+)@");
    
    /**
     * This is the shared whitelist/blacklist email check. It returns false on a null context, an
     * empty address, no rows, or any query error.
     */
    private static boolean matchesEmailFilter(Context context, String address, String accountName, boolean currentMask) {
        if (context == null) {
            return false;
        }
        
        if (StringUtils2.isEmpty(address)) {
            return false;
        }
        
        String emailAddress = extractEmailAddress(address);
        
        if (StringUtils2.isEmpty(emailAddress)) {
            return false;
        }
        
        // Both the entry and the address are lower-cased and trimmed, so matching ignores case and
        // surrounding spaces.
        String lookup = emailAddress.trim().toLowerCase();
        
        Cursor cursor = null;
        
        try {
            
            String projections[] = { 
                    "email_filter_string",
                    "acct"
            };
            
            String selection = String.format("%s=? and %s=? and %s=?", 
                    "is_blacklisting", 
                    "is_calendar", 
                    "is_escape");
            // currentMask picks the blacklist ("1") or the whitelist ("0"). Calendar and escape
            // rows are always excluded.
            String[] selectionArgs = {currentMask ? "1" : "0", "0", "0"}; // exclude calendar entries and escapes
            
            cursor = context.getContentResolver().query(EmailWhitelistProvider.EmailUris.CONTENT_URI, projections, selection, selectionArgs, null);
            
            while (cursor.moveToNext()) {
                
                String filterString = cursor.getString(0);
                String account = cursor.getString(1);
                
                if (!StringUtils2.isEmpty(filterString)) {
                    String filterStringLower = filterString.trim().toLowerCase();
                    
                    if (!StringUtils2.isEmpty(account)) {
                        account = account.trim().toLowerCase();
                    }
                    
                    String type = currentMask ? "IsBlacklistEmail-> hit ..." : "IsWhitelistEmail-> hit ...";
                    
                    if (StringUtils2.equals(filterStringLower, lookup)) {
                        Logger.info(type);
                        
                        if (StringUtils2.isEmpty(account)) {
                            Logger.info("applies since no account specified!");
                            return true;
                        }
                        
                        // optional parameter of account
                        if (StringUtils2.equalsIgnoreCase(account, accountName.trim())) {
                            Logger.info("accounts match!");
                            return true;
                        }
                        
                        Logger.info("account didn't match!");
                    }
                    
                    // The suffix test lets a domain entry such as "@example.com" or "example.com"
                    // match any address ending with it; a full address matches itself only. An
                    // exact match that failed on account still falls through to here, so the
                    // account rule is applied twice for it.
                    if (lookup.endsWith(filterStringLower)
                            && (filterStringLower.startsWith("@") || !filterStringLower.contains("@"))) {
                        Logger.info(type);
                        
                        if (StringUtils2.isEmpty(account)) {
                            Logger.info("applies since no account specified!");
                            return true;
                        }
                        
                        // optional parameter of account
                        if (StringUtils2.equalsIgnoreCase(account, accountName.trim())) {
                            Logger.info("accounts match!");
                            return true;
                        }
                        
                        Logger.info("account didn't match!");
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return false;
    }
    
    /**
     * Returns a flat list of the currently-valid gmail accounts.
     */
    public static String[] getGoogleAccountNames(Context context) {
        // The account names
        List<String> result = new ArrayList<String>();

        try {
            
            // Get the list of accounts
            AccountManager manager = AccountManager.get(context);
            // Only accounts of type "com.google" are listed. A runtime failure gives an empty
            // array, not null.
            Account[] accounts = manager.getAccountsByType("com.google");

            for (Account account : accounts) {
                result.add(account.name);
            }
            
        } catch (RuntimeException e) {
            Logger.error("Error looking up gmail accounts! ", e);
        }

        return result.toArray(new String[result.size()]);
    }

    public static Bitmap loadContactPhoto(Context context, Uri contactUri) {
        if (contactUri == null) {
            return null;
        }
        
        try {
        	// The stream is never closed, and a decode failure returns null.
        	InputStream is = Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);

	        if (is == null) {
	            return null;
	        }
	        
       	    return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            
        }
        
        return null;
    }
    
    /* contains a pattern that should catch all email addresses */
    public final static Pattern EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    
    /**
     * Return the label of a phone type
     */
    public static String getPhoneTypeLabel(Context context, String phone) {     

        if (context != null && !StringUtils2.isEmpty(phone)) {
            Cursor cursor = null;
        
            try {

                Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
                
                String projection[] = {
                		PhoneLookup._ID,
                		PhoneLookup.NUMBER,
                		PhoneLookup.TYPE
                };
                
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                
                if (cursor.moveToFirst()) {
                	// getTypeLabel returns a CharSequence. The cast assumes it is a String.
                	return (String) Phone.getTypeLabel(
                			context.getResources(), 
                			cursor.getInt(2), 
                			context.getString(R.string.unknown));
                }
                
            } catch (Exception e) {
                // ignore & move on
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        
        
        // This is reached on no match or error, and also when context is null, in which case the
        // system's resources are used. The fallback is the home type label with an empty custom
        // label.
        return (String) Phone.getTypeLabel(context == null ? Resources.getSystem() : context.getResources(),
                Phone.TYPE_HOME, "");
    }
    
    public static String extractEmailAddress(String address) {
    	
    	// Only the first match is kept. Input with no match is returned unchanged, and null input
    	// throws from matcher().
    	Matcher m = EMAIL_PATTERN.matcher(address);
    	
    	if (m.find()) {
    		address = address.substring(m.start(), m.end());
    	}
    	
    	return address;
    }
    
    /**
     * Return whether or not the calling number is in the whitelist.
     * 
     * @return <code>true</code> if callingNumber is whitelisted, <code>false</code> if not.
     */
    public static boolean isWhitelistedNumber(Context context, String callingNumber, String providerUri) {
        // context is not null-checked. A null context throws inside the try and gives false.
        if (callingNumber == null)
              return false;
        
        // a blank number is never whitelisted
        if (callingNumber.trim().equals(""))
            return false;

        Cursor cursor = null;
        
        try {

            String projections[] = {
                "_id", 
                "contact_type", 
                "contact_display_name", 
                "contact_number", 
                "mute_ringer", 
                "is_blacklisting" 
            };

            String filterSelection = String.format("%s=? and %s=?", "contact_type", "is_blacklisting");
            // providerUri is matched against contact_type, and "0" limits the search to whitelist
            // rows.
            String[] filterArgs = new String[] { providerUri, "0" };

            cursor = context.getContentResolver().query(ScreeningContactProvider.ContactUris.CONTENT_URI, projections, filterSelection, filterArgs, null);

            while (cursor.moveToNext()) {

                String number = cursor.getString(3);

                if (!PhoneNumberUtils.compare(number, callingNumber)) {
                    continue;
                }

                return true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return false;
    }

    /**
     * Look up the contact nickname by phone number.
     * 
     * @return Nickname of the contact, the contact name if none is found, or the phone number if both.
     */
    public static String getNickname(Context context, String number) {
        
        if (context == null)
            return number;

        String name = lookupContactNameByPhone(context, number);

        if (name == null)
            return number;

        if (name.equals(number))
            return number;

        String contactID = getContactIdByName(context, name);

        // Same sentinel as in the other lookups: the contact ID equals the name when no Phone row
        // matched that display name.
        if (contactID.equals(name))
            return contactID;

        Cursor cursor = null;

        String nickname = null;
        
        String[] names = new String[] { Nickname.NAME };

        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    names,
                    String.format("%s=? AND %s=?", Data.CONTACT_ID,
                            ContactsContract.Data.MIMETYPE),
                    new String[] { contactID, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE }, null);

            while (cursor.moveToNext()) {

                nickname = cursor.getString(0);

                nickname = (nickname == null) ? "" : nickname;

                if (StringUtils2.isEmpty(nickname))
                    continue;

                // nickname found is preferred! break on this one!
                Logger.debug(String.format("nickname found %s", cursor.getString(0)));
                
                return nickname;

            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return name;

    }
    
    /**
     * Look up the contact name by phone number.
     * 
     * @return Name of the contact, phone number if none is found.
     */
    public static String getContactName(Context context, String number) {
        return getFullName(context, number, false);
    }
    
    /**
    * Check to see if there are screening entries of the given type.
    * 
    * @param context The context of the application
    * @param type contact type to look for
    * 
    * @return Whether any entry of this type is in the screening list
    */
    public static boolean isInScreeningList(Context context, String type) {
         
        if (context == null)
            return false;
         
        // type must be non-null, because trim() runs outside the try and would throw before it.
        if (type.trim().equals(""))
            return false;
         
        boolean inContacts = false;
         
        Cursor cursor = null;
         
        try {
            cursor = context.getContentResolver().query(
                    ScreeningContactProvider.ContactUris.CONTENT_URI,
                    new String[] { "_id" }, 
                    String.format("%s=?", "contact_type"),
                    new String[] { type }, null);
             
            // getCount() reports any row of this type, blacklist or whitelist alike.
            inContacts = ( cursor != null && cursor.getCount() != 0 );
             
        } catch (Exception e) {
             
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
         
        return inContacts;
    }
    
    /**
     * Return whether or not there are whitelist entries for the given provider.
     *
     * @return <code>true</code> if there are whitelist entries, <code>false</code> if not.
     */
    public static boolean hasWhitelistEntries(Context context, String providerUri) {
        if (context == null)
              return false;

        // providerUri must be non-null, because trim() throws before the try is reached.
        if (providerUri.trim().equals(""))
            return false;

        boolean hasEntries = false;

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query( 
                      ScreeningContactProvider.ContactUris.CONTENT_URI, 
                      new String[] { "_id" }, 
                      String.format("%s=? and %s=?", "contact_type", "is_blacklisting"),
                      new String[] { providerUri, "0" }, 
                      null);
            
            // Only whitelist rows ("0") for this provider are counted.
            hasEntries = ( cursor != null && cursor.getCount() != 0 );
                        
        } catch (Exception e) {
        } finally {
              if (cursor != null) {
                  cursor.close();
              }
        }

        return hasEntries;
    }
    
    /**
     * Returns the contact ID for the contact with the given phone number, null if none could be found.
     */
     public static String getContactId(Context context, String phone) {

        String contactId = null;
        
        Cursor cursor = null;
        
        String[] projection = { PhoneLookup._ID }; 

        if (context == null || StringUtils2.isEmpty(phone)) {
            return null;
        }
        
        try {
            
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone.trim()));
            
            cursor = context.getContentResolver().query(
                    uri,
                    projection, 
                    null, null, null);

            if (cursor != null) {

                // This loop body always returns, so it runs at most once. It works like a single
                // if on moveToFirst.
                while (cursor.moveToFirst()) {

                    return cursor.getString(0);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return contactId;
    }
     
    /**
     * Do we have an entry in our address book for the given email address?
     * @param context The context to use
     * @param email the email address to lookup (can be NULL)
     * @return True if this address is in our contacts, false otherwise
     */
    public static boolean hasEmailContact(Context context, String email) {

        Cursor cursor = null;
        String fullEmail;

        try {
            
            if (context == null || email == null)
                return false;
    
            fullEmail = email.trim();
    
            Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                    Uri.encode(extractEmailAddress(fullEmail)));
    
            // A null cursor throws on moveToNext, and the catch turns that into false.
            cursor = context.getContentResolver().query(uri, new String[] { Email.CONTACT_ID }, null, null, null);
    
            while (cursor.moveToNext()) {
                
                String id = cursor.getString(0);
                    
                if (id != null) {
                    return true;
                }
            } 
            
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Given an email address, returns the corresponding contact's Google contact ID, or the email
     * address if it couldn't be found.
     */
    public static String lookupContactIdByEmail(Context context, String email) {
        if (context == null || email == null)
            return email;
        
        Cursor cursor = null;

        try {
            
            Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                    Uri.encode(extractEmailAddress(email.trim())));
    
            cursor = context.getContentResolver().query(uri, new String[] { Email.CONTACT_ID }, null, null, null);

            while (cursor.moveToNext()) {
                String id = cursor.getString(0);

                if (id == null) {
                    continue;
                }

                // XXX just get the first one!
                return id;
            } 
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Returning the input email means "not found". Callers compare the result with the email
        // to detect this.
        return email;
    }
    
    /**
     * Returns the given and family name for the given email address if a Google contact exists for it,
     * otherwise returns the email address.
     * @return Google contact name if found, the contact id if the contact has no name, or the provided email address.
     */
    public static String getEmailDisplayName(Context context, String email) {

        String contactId = lookupContactIdByEmail(context, email);

        if (contactId == null)
            return email;

        // An equal result means no contact was found for the email.
        if (contactId.equals(email)) {
            return email;
        }

        Cursor cursor = null;

        try {

            String[] projection = new String[] { StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME };

            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    projection, 
                    String.format("%s=? AND %s=?", Data.CONTACT_ID, ContactsContract.Data.MIMETYPE),
                    new String[] { contactId, StructuredName.CONTENT_ITEM_TYPE }, null);

            while (cursor.moveToNext()) {

                String first = cursor.getString(0);
                String last = cursor.getString(1);

                if (StringUtils2.isEmpty(first)) {
                    continue;
                }
                
                // A missing family name leaves a trailing space, for example "John ".
                return String.format("%s %s", first, (last == null) ? "" : last);
            }
        } catch (Exception e) {
            // ignore any exception here and just use the contact id
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return contactId;
    }
    
    /**
     * Returns the first name for the given email address if a Google contact exists for it.
     * @return Google contact name if found or the provided email address.
     */
    public static String getFirstNameByEmail(Context context, String email) {

        String contactId = lookupContactIdByEmail(context, email);

        if (contactId == null)
            return email;

        if (contactId.equals(email)) {
            return email;
        }

        Cursor cursor = null;

        try {

            String[] names = new String[] { StructuredName.GIVEN_NAME };

            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    names, 
                    String.format("%s=? AND %s=?", Data.CONTACT_ID, ContactsContract.Data.MIMETYPE),
                    new String[] { contactId, StructuredName.CONTENT_ITEM_TYPE }, null);

            while (cursor.moveToNext()) {

                String first = cursor.getString(0);

                if (StringUtils2.isEmpty(first))
                    continue;

                Logger.info(email + " -- " + first);
                
                // first found is preferred! break on this one!
                return first;
            }
        } catch (Exception e) {
            // ignore any exception here and just use the email address
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
  
        return email;
    }
    
    /**
     * Returns the display name for the given email address if a Google contact exists for it.
     * @return Google contact name if found, the contact id if the contact has no name, or the provided email address.
     */
    public static String getDisplayNameByEmail(Context context, String email) {

        if (context == null) {
            return email;
        }
        
        String contactId = lookupContactIdByEmail(context, email);

        if (contactId == null)
            return email;

        if (contactId.equals(email)) {
            return email;
        }

        Cursor cursor = null;

        try {

            String[] displayNames = new String[] { StructuredName.DISPLAY_NAME };

            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    displayNames, 
                    String.format("%s=? AND %s=?", Data.CONTACT_ID, ContactsContract.Data.MIMETYPE),
                    new String[] { contactId, StructuredName.CONTENT_ITEM_TYPE }, null);

            while (cursor.moveToNext()) {

                String name = cursor.getString(0);

                if (StringUtils2.isEmpty(name)) {
                    continue;
                }
                
                return name;                
            }
        } catch (Exception e) {
            // ignore any exception here and just use the contact id
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return contactId;
    }
    
    /**
     * Returns the nickname for the given email address if a Google contact exists for it.
     * @return Google contact nickname if found or the provided email address.
     */
    public static String getNicknameByEmail(Context context, String email) {

        if (context == null)
            return email;
        
        String contactId = lookupContactIdByEmail(context, email);

        if (contactId == null)
            return email;

        if (contactId.equals(email)) {
            return email;
        }

        Cursor cursor = null;

        try {

            String[] names = new String[] { Nickname.NAME };

            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    names, 
                    String.format("%s=? AND %s=?", Data.CONTACT_ID, ContactsContract.Data.MIMETYPE),
                    new String[] { contactId, Nickname.CONTENT_ITEM_TYPE }, null);

            while (cursor.moveToNext()) {

                String name = cursor.getString(0);

                if (StringUtils2.isEmpty(name))
                    continue;

                return name;

            }
        } catch (Exception e) {
            // ignore any exception here and just use the email address
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return email;
    }
    
    /**
     * Look up the contact's first name by phone number.
     * 
     * @return First name of the contact, the contact name if none is found, or the phone number if no contact is found.
     */
    public static String getFirstName(Context context, String number) {
        
        if (context == null)
            return number;

        String name = lookupContactNameByPhone(context, number);

        if (name == null)
            return number;

        if (name.equals(number))
            return number;

        String contactID = getContactIdByName(context, name);

        // Same sentinel: an ID equal to the name means no Phone row had that display name, so the
        // name is returned instead of a given name.
        if (contactID.equals(name))
            return contactID;

        String[] names = new String[] { StructuredName.GIVEN_NAME };

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    names,
                    String.format("%s=? AND %s=?", Data.CONTACT_ID,
                            ContactsContract.Data.MIMETYPE),
                    new String[] { contactID, StructuredName.CONTENT_ITEM_TYPE }, null);

            while (cursor.moveToNext()) {

                String first = cursor.getString(0);

                if (StringUtils2.isEmpty(first))
                    continue;

                // first found is preferred! break on this one!
                Logger.debug(String.format("first name found %s", cursor.getString(0)));

                return first;
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return name;

    }
    
    public static boolean isWhitelistedEmail(Context context, String address, String accountname) {
        return matchesEmailFilter(context, address, accountname, false);
    }
    
    public static boolean isBlacklistedEmail(Context context, String address, String accountname) {
        return matchesEmailFilter(context, address, accountname, true);
    }  
    
    /**
     * Checks to see if a contact has a custom ringtone associated with it. 
     * 
     * @return <code>true</code> if the contact for callingNumber has a custom ringtone, <code>false</code> if not.
     */
    public static boolean hasCustomRingtone(Context context, String callingNumber) {
        
        if (context == null)
            return false;
        
        String name = lookupContactNameByPhone(context, callingNumber);

        if (name == null)
            return false;

        if (name.equals(callingNumber))
            return false;

        String contactID = getContactIdByName(context, name);
        
        // getContactIdByName never returns null in the shown code, but this guard keeps the equals
        // call below from throwing if that changes.
        if (contactID == null) {
        	return false;
        }

        if (contactID.equals(name))
            return false;

        String[] projection = new String[] { 
        		ContactsContract.Data.DATA1, 
        		Phone.CUSTOM_RINGTONE };

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    projection,
                    String.format("%s=?", Data.CONTACT_ID),
                    new String[] { contactID }, null);

            while (cursor.moveToNext()) {
            	// The column is found by name, because the projection also carries DATA1 at index
            	// 0.
            	String ringtoneURI = cursor.getString(cursor.getColumnIndex(Phone.CUSTOM_RINGTONE));
            	
                if (StringUtils2.isEmpty(ringtoneURI)) {
                	continue;
                }

                // first found is preferred! break on this one!
                Logger.debug(String.format("ringtone for %s found: %s", callingNumber, cursor.getString(1)));

                return true;
             }
        } catch (Exception e) {
        	Logger.error("Error checking for ringtone", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return false;
    }
      
    /**
    * Returns Google account associated with the account name (null if
    * not found).
    * 
    * @param context The context of the application
    * @param accountName Name of the account
    * 
    * @return Account object or null
    */
    public static Account findGoogleAccount(Context context, String accountName) {
        AccountManager manager = AccountManager.get(context);

        for (Account account : manager.getAccountsByType("com.google")) {
            // The comparison ignores case, and the first matching account is returned.
            if (StringUtils2.equalsIgnoreCase(account.name, accountName)) {
                return account;
            }
        }

        return null;
    }       

    /**
     * Returns the contact id for a given contact name.  Note this only
     * finds the first contact id associated with that name and may return 
     * the wrong contact id if there are multiple contacts with the same
     * name.
     * 
     * @return String containing the contact's id, or the given name if none is found.
     */
    private static String getContactIdByName(Context context, String displayName) {

        String contactId = null;

        if (context != null) {
        
            String[] projection = new String[] { Data.CONTACT_ID };
    
            Uri uri = Phone.CONTENT_URI;
    
            try {
    
                Cursor cursor = context.getContentResolver().query(uri, projection,
                                String.format("%s=?", Phone.DISPLAY_NAME), new String[] { displayName }, null);
    
                try {
                    if (cursor.moveToFirst()) {
                        String id = cursor.getString(0);
                        // A null CONTACT_ID falls back to the display name, so callers can rely on
                        // the "ID equals name" check and never see null.
                        contactId = (id == null) ? displayName : id;
                    }
                } catch (Exception e) {
                    Logger.error("error getting contactID(1)", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
    
            } catch (Exception e) {
                 Logger.error("error getting contactID", e);
            }
        }

        // The fallback is the display name, not null, both when no row matches and when the query
        // throws. For example, "Jane Roe" with no Phone row comes back as "Jane Roe".
        return (contactId == null) ? displayName : contactId;

    }
}
