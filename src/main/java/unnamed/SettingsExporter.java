package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import belvevan.blogspot.com.db.BabelProvider;
import belvevan.blogspot.com.db.EmailWhitelistProvider;
import belvevan.blogspot.com.db.ScreeningContactProvider;
import belvevan.blogspot.com.services.EnchancedCallerIDService;

import java.util.HashMap;
import java.util.Map;

public final class SettingsExporter {
	public SettingsExporter() {
	}

	/**
	 * Writes every exportable setting into dataToWrite as text sections. Each section starts with
	 * a "[NAME]" header line, followed by one comma-separated line per entry. Text fields are
	 * Base64 encoded so the comma separator cannot occur inside them. The section names and field
	 * order must match what SettingsImporter.readSections and importSettings expect.
	 */
	public static final void exportSettings(Context ctx, StringBuilder dataToWrite) {
		String[] proj =  null;
		String[] args =  null;
		String separator = ",";
		Cursor cur=null;
		Map<String, ?> settings;

		Analytics.trackEvent(ctx, "PREFERENCES", "EXPORT", "EXPORT");

		// create the preferences
		SharedPreferences prefs = CallerPrefs.getPreferences(ctx);
		// If getAll fails with a null pointer, the preferences section is still written, but it is
		// empty.
		try {
			// get the preferences
			settings = prefs.getAll();
		} catch (NullPointerException e) {
			// fall back to an empty map
			settings = new HashMap<String, Object>();
		}
		dataToWrite.append("[PREFERENCES]\n");
		// Each line has the form type,key,value, with key and value encoded. For example, a
		// boolean true is written as "boolean,<b64 key>,<b64 "true">". The importer reads the
		// first field as plain text, so the type word is not encoded.
		for (String key : settings.keySet()) {
			Object value = settings.get(key);

			// Only the boolean, integer, float and long values are typed here. Every other value,
			// including string sets, falls through to the "string" branch and is written with
			// String.valueOf.
			if (value instanceof Boolean) {
				dataToWrite.append(
						String.format("boolean%s%s%s%s\n", 
								separator, 
								Base64Codec.encode(key.getBytes()), 
								separator, 
								Base64Codec.encode(String.valueOf(value).getBytes())));
			} else if (value instanceof Integer) {
				dataToWrite.append(
						String.format("integer%s%s%s%s\n", 
								separator, 
								Base64Codec.encode(key.getBytes()), 
								separator, 
								Base64Codec.encode(String.valueOf(value).getBytes())));

			} else if (value instanceof Float) {
				dataToWrite.append(
						String.format("float%s%s%s%s\n", 
								separator, 
								Base64Codec.encode(key.getBytes()), 
								separator, 
								Base64Codec.encode(String.valueOf(value).getBytes())));

			} else if (value instanceof Long) {
				dataToWrite.append(
						String.format("long%s%s%s%s\n", 
								separator, 
								Base64Codec.encode(key.getBytes()), 
								separator, 
								Base64Codec.encode(String.valueOf(value).getBytes())));
			} else {
				/*
				 * skip the keys that must not be exported
				 */
				if(true==StringUtils2.contains(EnchancedCallerIDService.internalPrefKey, key) || true==StringUtils2.contains(EnchancedCallerIDService.privatePrefKey, key)) {
					// The internal and private keys are filtered out only in the string branch. A
					// key of any other type is exported even if it appears in those lists.
					continue;
				}

				dataToWrite.append(
						String.format("string%s%s%s%s\n", 
								separator,
								Base64Codec.encode(key.getBytes()), 
								separator, 
								Base64Codec.encode(String.valueOf(value).getBytes())));
			}
		} 

		// process the shorthand notes from content provider
		dataToWrite.append("[SHORTHAND]\n");
		// The layout is title,note,flag, where the flag is a plain int. The importer reads the
		// third field only when a line splits into exactly three parts.
		proj = new String[]{"title", "note", "case_sensitive"};
		try {
			cur = ctx.getContentResolver().query(
					ShorthandContract.ShorthandTable.CONTENT_URI, 
					proj, 
					null, 
					null , 
					ShorthandContract.ShorthandTable.SORT_ORDER);

			// This is the only loop that checks for a null cursor. The later sections call
			// moveToNext directly, so a null cursor there throws, the exception is swallowed, and
			// that section is left with only its header.
			while (cur!=null && cur.moveToNext()) {
				String title = cur.getString(0);
				String note = cur.getString(1);
				// Providers without the case_sensitive column export 0, which the importer treats
				// as case-insensitive.
				int caseflag = (cur.getColumnIndex("case_sensitive") == -1) ? 0 : cur.getInt(2);
				
				if (null!=title && null!=note) {
					dataToWrite.append(
							String.format("%s%s%s%s%s\n",
									Base64Codec.encode(title.getBytes()), separator,
									Base64Codec.encode(note.getBytes()), separator,
									caseflag));
				}
			}

		} catch (Exception e) {
			// ingore any errors, let whatever data we have to go
		} finally {
			// close the cursor if it was opened
			if(null!=cur) {
				cur.close();
			}
		}


		// process screened contacts from content provider
		dataToWrite.append("[SCREENED]\n");
		// The order is type,name,number,mute,blacklist. The importer reads the fields by these
		// same positions.
		proj = new String[]{"contact_type", "contact_display_name", "contact_number", "mute_ringer", "is_blacklisting"};
		try {
			cur = ctx.getContentResolver().query(
					ScreeningContactProvider.ContactUris.CONTENT_URI, 
					proj, 
					null, 
					null , 
					ScreeningContactProvider.ContactUris.SORT_ORDER);

			// If a row throws partway through, the loop stops and the lines already appended are
			// kept. The rest of that section is lost, but the later sections are still written.
			while (cur.moveToNext()) {
				String screenType = cur.getString(0);
				String dispName = cur.getString(1);
				String number= cur.getString(2);
				int muteRinger= cur.getInt(3);
				int isBlacklisting = cur.getInt(4);

				if (null==dispName || null==number || null==screenType) {
					// skip any invalid contacts
					continue;
				}
				dataToWrite.append(
						String.format("%s%s%s%s%s%s%s%s%s\n",
								Base64Codec.encode(screenType.getBytes()), separator,
								Base64Codec.encode(dispName.getBytes()), separator,
								Base64Codec.encode(number.getBytes()), separator,
								muteRinger, separator, isBlacklisting
								));
			}

		} catch (Exception e) {
			// ingore any errors, let whatever data we have to go
		} finally {
			//close the cursor if it was opened
			if(null!=cur) {
				cur.close();
			}
		}


		// gather the data for the email whitelist
		dataToWrite.append("[EMAIL_WHITELIST]\n");
		proj =new String[]{"email_filter_string", "acct"};
		// The three arguments line up with is_blacklisting, is_calendar and is_escape. The
		// sections select these flags: 0,0,0 for the whitelist, 1,0,0 for the blacklist, 1,1,0 for
		// the calendar blacklist and 1,0,1 for escape sequences.
		args=new String[]{"0","0","0"};
		try {
			cur = ctx.getContentResolver().query(
					EmailWhitelistProvider.EmailUris.CONTENT_URI, 
					proj, 
					String.format("%s=? and %s=? and %s=?", "is_blacklisting", "is_calendar", "is_escape"), args, 
					EmailWhitelistProvider.EmailUris.SORT_ORDER);


			while (cur.moveToNext()) {
				String filter = cur.getString(0);
				String acct= cur.getString(1);

				if(StringUtils2.isEmpty(filter)) {
					// skip any invalid filters
					continue;
				}

				// If acct is empty, the line holds just the filter. The importer tells the two
				// forms apart by how many comma-separated parts the line has.
				dataToWrite.append(
						(StringUtils2.isEmpty(acct)) ?String.format("%s\n",Base64Codec.encode(filter.getBytes()))
								:String.format("%s%s%s\n",
										Base64Codec.encode(filter.getBytes()), separator,
										Base64Codec.encode(acct.getBytes())
										));
			}

		} catch(Exception e) {
			// ingore any errors, let whatever data we have to go
		} finally {
			//close the cursor if it was opened
			if(null!=cur) {
				cur.close();
			}
		}


		// gather the data for the email blacklist
		dataToWrite.append("[EMAIL_BLACKLIST]\n");
		proj =new String[]{"email_filter_string", "acct"};
		args=new String[]{"1","0","0"};
		try {
			cur = ctx.getContentResolver().query(
					EmailWhitelistProvider.EmailUris.CONTENT_URI, 
					proj, 
					String.format("%s=? and %s=? and %s=?", "is_blacklisting", "is_calendar", "is_escape"), args, 
					EmailWhitelistProvider.EmailUris.SORT_ORDER);

			while (cur.moveToNext()) {
				String filter = cur.getString(0);
				String acct= cur.getString(1);

				if(StringUtils2.isEmpty(filter)) {
					// skip any invalid filters
					continue;
				}

				dataToWrite.append(
						(StringUtils2.isEmpty(acct)) ?String.format("%s\n",Base64Codec.encode(filter.getBytes()))
								:String.format("%s%s%s\n",
										Base64Codec.encode(filter.getBytes()), separator,
										Base64Codec.encode(acct.getBytes())
										));
			}

		} catch(Exception e) {
			// ingore any errors, let whatever data we have to go
		} finally {
			//close the cursor if it was opened
			if(null!=cur) {
				cur.close();
			}
		}


		// gather the data for the calendar blacklist
		dataToWrite.append("[CALENDAR_BLACKLIST]\n");
		// Calendar lines never carry an account, and the importer decodes each whole line as a
		// filter.
		proj =new String[]{"email_filter_string"};
		args=new String[]{"1","1","0"};
		try {
			cur = ctx.getContentResolver().query(
					EmailWhitelistProvider.EmailUris.CONTENT_URI, 
					proj, 
					String.format("%s=? and %s=? and %s=?", "is_blacklisting", "is_calendar", "is_escape"),
					args,
					EmailWhitelistProvider.EmailUris.SORT_ORDER);

			while (cur.moveToNext()) {
				String filter = cur.getString(0);

				// This checks only for null, so an empty filter still produces an empty line. The
				// importer skips empty lines.
				if(null==filter) {
					// skip any invalid filters
					continue;
				}

				dataToWrite.append(String.format("%s\n",Base64Codec.encode(filter.getBytes())));
			}

		} catch(Exception e) {
			// ingore any errors, let whatever data we have to go
		} finally {
			//close the cursor if it was opened
			if(null!=cur) {
				cur.close();
			}
		}


		// gather the data for the escape sequences 
		dataToWrite.append("[ESCAPE_SEQUENCES]\n");
		proj =new String[]{"email_filter_string", "acct"};
		args=new String[]{"1","0","1"};
		try {
			cur = ctx.getContentResolver().query(
					EmailWhitelistProvider.EmailUris.CONTENT_URI, 
					proj, 
					String.format("%s=? and %s=? and %s=?", "is_blacklisting", "is_calendar", "is_escape"),
					args, 
					EmailWhitelistProvider.EmailUris.SORT_ORDER);

			while (cur.moveToNext()) {
				String filter = cur.getString(0);
				String acct= cur.getString(1);

				if(StringUtils2.isEmpty(filter)) {
					// skip any invalid filters
					continue;
				}

				dataToWrite.append(
						(StringUtils2.isEmpty(acct)) ?String.format("%s\n",Base64Codec.encode(filter.getBytes()))
								:String.format("%s%s%s\n",
										Base64Codec.encode(filter.getBytes()), separator,
										Base64Codec.encode(acct.getBytes())
										));
			}

		} catch(Exception e) {
			// ingore any errors, let whatever data we have to go
		} finally {
			//close the cursor if it was opened
			if(null!=cur) {
				cur.close();
			}
		}


		// process babel from content provider
		dataToWrite.append("[BABEL]\n");
		// The order is language,name,uri. The importer swaps language and uri when the uri does
		// not start with "content:".
		proj = new String[]{"contact_language", "contact_name", "contact_uri"};
		try {
			cur = ctx.getContentResolver().query(BabelProvider.BabelUris.CONTENT_URI, 
					proj,
					null,
					null, BabelProvider.BabelUris.SORT_ORDER);

			while (cur.moveToNext()) {
				String lang= cur.getString(0);
				String dispName = cur.getString(1);
				String uri = cur.getString(2);

				if (StringUtils2.isEmpty(dispName) || StringUtils2.isEmpty(lang)||StringUtils2.isEmpty(uri)) {
					// skip any invalid contacts
					continue;
				}
				
				dataToWrite.append(
						String.format("%s%s%s%s%s\n", 
								Base64Codec.encode(lang.getBytes()), separator,
								Base64Codec.encode(dispName.getBytes()), separator,
								Base64Codec.encode(uri.getBytes())
								));
			}

		} catch (Exception e) {
			// ingore any errors, let whatever data we have to go
		} finally {
			//close the cursor if it was opened
			if(null!=cur) {
				cur.close();
			}
		}
		
		// process the access filter notes from content provider
		dataToWrite.append("[ACCESSIBILITY]\n");
		proj = new String[]{"note", "case_sensitive"};
		try {
			cur = ctx.getContentResolver().query(
					AccessFilterContract.AccessFilterTable.CONTENT_URI, 
					proj, 
					null, 
					null , 
					AccessFilterContract.AccessFilterTable.SORT_ORDER);

			while (cur.moveToNext()) {
				String note = cur.getString(0);
				// The layout is note,flag. The importer reads the flag only when a line splits
				// into exactly two parts.
				int caseflag= (cur.getColumnIndex("case_sensitive") == -1) ? 0 : cur.getInt(1);
				
				if (null!=note) {
					dataToWrite.append(
							String.format("%s%s%s\n",
									Base64Codec.encode(note.getBytes()), separator,
									caseflag));
				}
			}

		} catch (Exception e) {
			// ingore any errors, let whatever data we have to go
		} finally {
			// close the cursor if it was opened
			if(null!=cur) {
				cur.close();
			}
		}
	}
}
