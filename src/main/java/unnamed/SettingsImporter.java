package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import belvevan.blogspot.com.db.BabelProvider;
import belvevan.blogspot.com.db.EmailWhitelistProvider;
import belvevan.blogspot.com.db.ScreeningContactProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class SettingsImporter {

	public SettingsImporter() {
	}

	/**
	 * The header ids are kept as int constants. unknown is skipped when the lists are
	 * preallocated, so a section's list index is its id minus 2.
	 */
	static final class Section {
		public static final int
		unknown = 1,
		preferences = 2,
		shorthand = 3,
		screened = 4,
		emailWhitelist = 5,
		emailBlacklist = 6,
		babel = 7,
		accessibility=8,
		calendarBlacklist=9,
		escapeSequences=10;
		private static final int[] all = {
			unknown,
			preferences,
			shorthand,
			screened,
			emailWhitelist,
			emailBlacklist,
			babel,
			accessibility,
			calendarBlacklist,
			escapeSequences
		};

		public static int[] getSectionIds() {
			return (int[]) all.clone();
		}

	}

	/**
	 * Returns nine lists, indexed in this order: preferences, shorthand, screened, email
	 * whitelist, email blacklist, babel, accessibility, calendar blacklist, escape sequences.
	 * importSettings depends on this ordering.
	 */
	public static ArrayList<ArrayList<String>> readSections(InputStreamReader in) {
		ArrayList<ArrayList<String>> retSections = new ArrayList<ArrayList<String>>();

		// preallocate max no of array lists for sections and add them to the list
		for (int section : Section.getSectionIds()) {
			if (section == Section.unknown) {
				continue;
			} else {
				retSections.add(new ArrayList<String>());
			}
		}

		BufferedReader reader = new BufferedReader(in);
		String currentLine = "";
		boolean inSection = false;
		int currentSection = Section.unknown;
		while (true) {
			try {
				currentLine = reader.readLine();
				if (currentLine == null) {
					break;
				}

				// check if we are reading a line from a section
				if (true == currentLine.startsWith("[")
						&& true == currentLine.endsWith("]")) {
					// we a new section if we are here, unrecognised headers start an unknown section
					currentSection = (currentLine.trim().equals("[PREFERENCES]")) ? Section.preferences : Section.unknown;
					// Each assignment keeps the earlier result unless its own header matches. A
					// header that matches none of them stays unknown, and the lines under it are
					// dropped.
					currentSection = (currentLine.trim().equals("[SHORTHAND]")) ? Section.shorthand: currentSection;
					currentSection = (currentLine.trim().equals("[SCREENED]")) ? Section.screened: currentSection;
					currentSection = (currentLine.trim().equals("[EMAIL_WHITELIST]")) ? Section.emailWhitelist: currentSection;
					currentSection = (currentLine.trim().equals("[EMAIL_BLACKLIST]")) ? Section.emailBlacklist: currentSection;
					currentSection = (currentLine.trim().equals("[BABEL]")) ? Section.babel: currentSection;
					currentSection = (currentLine.trim().equals("[CALENDAR_BLACKLIST]")) ? Section.calendarBlacklist: currentSection;
					currentSection = (currentLine.trim().equals("[ACCESSIBILITY]")) ? Section.accessibility: currentSection;
					currentSection = (currentLine.trim().equals("[ESCAPE_SEQUENCES]")) ? Section.escapeSequences: currentSection;

					inSection = true;

					//skip to next line
					continue;
				} else {
					// Lines starting with "#" are treated as comments anywhere, both before and
					// inside sections.
					if (true == currentLine.startsWith("#")) {
						// we are reading a comment line, go to next line
						continue;
					}

					// Lines that come before the first header are ignored.
					if (false == inSection) {
						// we are not inside a section, go to next line
						continue;
					}


					if (currentSection == Section.unknown) {
						// we are inside unknown section, don't read any line
						continue;
					} else {
						// store all values in the global lookup hash
						if (currentSection == Section.preferences) {
							retSections.get(0).add(currentLine);
						} else if (currentSection == Section.shorthand) {
							// store all values in the backup shorthand hash
							// and we where in a shorthand section
							retSections.get(1).add(currentLine);
						} else if (currentSection == Section.screened) {
							// store the line in the screened contacts list
							retSections.get(2).add(currentLine);
						} else if (currentSection == Section.emailWhitelist) {
							// store the line in the email whitelist  list
							retSections.get(3).add(currentLine);
						} else if (currentSection == Section.emailBlacklist) {
							// store the line in the email blacklist 
							retSections.get(4).add(currentLine);
						} else if (currentSection == Section.babel) {
							// store the line in the babel
							retSections.get(5).add(currentLine);
						} else if (currentSection == Section.accessibility) {
							// store the line in the accessibility filter
							retSections.get(6).add(currentLine);
						} else if (currentSection == Section.calendarBlacklist) {
							// store the line in the calendar blacklist filter
							retSections.get(7).add(currentLine);
						} else if (currentSection == Section.escapeSequences) {
							// store the line in the escape sequence filters
							retSections.get(8).add(currentLine);
						}
					}
				}
			} catch (IOException e) {
				// we had an IO exception reading the file
				// let whatever we read, just go to caller
				Logger.error("", e);
				// On a read error the lists are returned as they are, holding whatever had been
				// read so far.
				break;
			}
		}

		// we are at the end of the file.
		// return whatever we have read so for
		return retSections;
	}
	/**
	 * Expects a line that is either "filter" or "filter,acct". Any other number of parts leaves
	 * the filter empty, so nothing is inserted.
	 */
	private static void insertEmailRule(Context ctx, String line, String isBlackListed, String isEscaped ) {
		if (!StringUtils2.isEmpty(line)) {
			// split line into its parts
			String[] parts = line.split(",");
			String filter ="";
			String acct="";
			if(parts.length==1) {
				filter = new String(Base64Codec.decode(line)).trim();
			} else if(parts.length == 2) {
				filter = ((StringUtils2.isEmpty(parts[0])) ?"":new String(Base64Codec.decode(parts[0])).trim());
				acct= ((StringUtils2.isEmpty(parts[1])) ?"":new String(Base64Codec.decode(parts[1])).trim());
			}

			if(!StringUtils2.isEmpty(filter)) {
				ContentValues values = new ContentValues();
				values.put("is_blacklisting", isBlackListed);
				values.put("is_escape", isEscaped);
				values.put("email_filter_string", filter);
				values.put("acct", acct);
				ctx.getContentResolver().insert(EmailWhitelistProvider.EmailUris.CONTENT_URI, values);
			}
		}
	}

	/**
	 * Replaces the provider tables with the imported data. Preferences are overwritten key by key,
	 * not cleared first. Returns false only when the sections are null.
	 */
	public static boolean importSettings(Context ctx, ArrayList<ArrayList<String>> retSections)  {
		Analytics.trackEvent(ctx, "PREFERENCES", "IMPORT", "IMPORT");

		if(null==retSections) {
			return false;
		}
		// create the editor to modify the preferences
		SharedPreferences.Editor e = CallerPrefs.getPreferences(ctx).edit();
		// These calls run before any put, so the editor is applied empty here. The imported values
		// are applied further down.
		CallerPrefs.getObfuscator(ctx);
		CallerPrefs.applyEditor(e);

		/*
		 * import all the preferences
		 */
		for (String currentLine : retSections.get(0)) {
			String[] parts = currentLine
					.split(",");

			if (parts == null) {
				continue;
			}
			// A line needs at least type, key and value. Any extra fields are ignored.
			if (parts.length < 3) {
				continue;
			}

			String prefType =(parts[0] == null) ? "": parts[0].trim();
			String prefKey= (parts[1] == null) ?"": parts[1];
			String prefVal= (parts[2] == null) ?"":parts[2];

			// decode the pref key  and values (we don't decode the type)
			prefKey = new String(Base64Codec.decode(prefKey)).trim();
			prefVal= new String(Base64Codec.decode(prefVal)).trim();

			// import the preference dynamically based on type
			try {
				// If a value cannot be parsed, only that key is skipped.
				if(prefType.equals("boolean")) {
					e.putBoolean(prefKey, Boolean.parseBoolean(prefVal));
				} else if(prefType.equals("integer")) {
					e.putInt(prefKey, Integer.parseInt(prefVal));
				} else if(prefType.equals("float")) {
					e.putFloat(prefKey, Float.parseFloat(prefVal));
				} else if(prefType.equals("long")) {
					e.putLong(prefKey, Long.parseLong(prefVal));
				} else {
					/*
					 * default is a string and will not result in an error at runtime!!!
					 */
					e.putString(prefKey, prefVal);
				}
			} catch (Exception ex) {
				// we did not manage to import a setting.  go to next setting 
				Logger.error("", ex);
			}
		}

		// apply the preferences values now
		try {
			CallerPrefs.applyEditor(e);
		} catch (Exception e1) {
		}

		/*
		 * import all the shorthand notes
		 */
		// reset the shorthand table, we replace instead of overwrite existing values
		ctx.getContentResolver().delete(ShorthandContract.ShorthandTable.CONTENT_URI, null, null);
		// The shorthand table was cleared just above. A line that fails to decode still inserts
		// its row with whatever the decoder returns.
		for (String currentLine: retSections.get(1)) {
			String[] parts = currentLine.split(",");
			if (parts == null) {
				continue;
			}
			if (parts.length < 2) {
				continue;
			}
			
			// get the line parts
			String shortHand = (parts[0] == null) ?"" : parts[0];
			String note = (parts[1] == null) ? "" : parts[1];

			// check if we have the case flag as well
			int caseflag=0;
			// The flag is read only when the line has exactly three parts, so a line with more
			// than three parts gets flag 0.
			if(parts.length==3) {
				try {
					caseflag = (parts[2]!=null) ?Integer.parseInt(parts[2]) : 0;
				} catch (NumberFormatException ne) {
					// we failed to parse out the case flag, by default, make it insensitive
					caseflag = 0;
				}
			}

			// decode the values
			shortHand = new String(Base64Codec.decode(shortHand)).trim();
			note = new  String(Base64Codec.decode(note)).trim();

			// insert the row 
			ContentValues values = new ContentValues();
			values.put("title", shortHand);
			values.put("note", note);
			values.put("case_sensitive", caseflag);
			ctx.getContentResolver().insert(ShorthandContract.ShorthandTable.CONTENT_URI, values);
		}


		/*
		 * import all the screened contacts
		 */
		ctx.getContentResolver().delete(ScreeningContactProvider.ContactUris.CONTENT_URI,null,null);
		for (String currentLine: retSections.get(2)) {
			String[] parts = currentLine.split(",");
			if (parts == null) {
				continue;
			}
			// number, name, type and mute flag are read below; a shorter line is skipped.
			if (parts.length < 4) {
				continue;
			}

			// get the line parts
			String number = (parts[2] == null) ? "":parts[2];
			String dispName =(parts[1] == null) ?"":parts[1];
			String contactType =(parts[0] == null) ?"":parts[0];
			int muteRing= Integer.parseInt((parts[3]==null) ? "0":parts[3]);
			// When a line has only four fields, the contact defaults to blacklisting, which is 1.
			int isBlacklisting = (parts.length>=5) ?Integer.parseInt((parts[4]==null) ? "1":parts[4]) : 1;

			// decode the values
			number = new String(Base64Codec.decode(number)).trim();
			dispName = new  String(Base64Codec.decode(dispName)).trim();
			contactType = new String(Base64Codec.decode(contactType)).trim();

			// insert the row 
			ContentValues values = new ContentValues();
			values.put("contact_number", number);
			values.put("contact_display_name", dispName);
			values.put("contact_type", contactType);
			values.put("mute_ringer", muteRing);
			values.put("is_blacklisting", isBlacklisting);
			ctx.getContentResolver().insert(ScreeningContactProvider.ContactUris.CONTENT_URI, values);
		}

		/*
		 * Import the email whitelist
		 */
		ctx.getContentResolver().delete(EmailWhitelistProvider.EmailUris.CONTENT_URI,null,null);
		// The email table is cleared once, before the whitelist. The blacklist, calendar and
		// escape rows that follow are added after that single reset.
		for(String line:retSections.get(3)) {
			insertEmailRule(ctx,line, "0","0");
		}


		/*
		 * Import the email blacklist
		 */
		for(String line:retSections.get(4)) {
			// The helper has no calendar argument, so the is_calendar column is not set here.
			insertEmailRule(ctx, line,"1", "0");
		}

		/*
		 * Import the babel data
		 */
		ctx.getContentResolver().delete(BabelProvider.BabelUris.CONTENT_URI,null,null);
		for(String currentLine: retSections.get(5)) {
			// skip empty lines
			if(StringUtils2.isEmpty(currentLine)) {
				continue;
			}

			//split on , to check which type of line it is
			String[] parts = currentLine.split(",");
			if (parts == null) {
				continue;
			}
			if (parts.length < 3) {
				continue;
			}

			// get the line parts
			String uri = (parts[2] == null) ? "" : parts[2];
			String dispName= (parts[1] == null) ?"" : parts[1];
			String lang= (parts[0] == null) ?"" : parts[0];

			// decode the values
			uri = new  String(Base64Codec.decode(uri)).trim();
			dispName = new String(Base64Codec.decode(dispName)).trim();
			lang = new String(Base64Codec.decode(lang)).trim();

			/*
			 * If uri or lang is empty, or uri does not start with "content:",
			 * assume the two columns were swapped and exchange them.
			 */
			if(StringUtils2.isEmpty(uri)||StringUtils2.isEmpty(lang)||(!uri.startsWith("content:"))) {
				String tmp = uri;
				uri =lang;
				lang =tmp;
			}

			// insert the row 
			ContentValues values = new ContentValues();
			values.put("contact_language", lang);
			values.put("contact_name", dispName);
			values.put("contact_uri", uri);
			ctx.getContentResolver().insert(BabelProvider.BabelUris.CONTENT_URI, values);
		}


		/*
		 * import all the accessibility filters
		 */
		// reset the accessibility table, we replace instead of overwrite existing values
		ctx.getContentResolver().delete(AccessFilterContract.AccessFilterTable.CONTENT_URI, null, null);
		for (String currentLine: retSections.get(6)) {
			String[] parts = currentLine.split(",");
			if (parts == null) {
				continue;
			}
			if (parts.length < 2) {
				continue;
			}
			
			// get the line parts
			String note = (parts[0] == null) ? "" : parts[0];

			// check if we have the case flag as well
			int caseflag=0;
			// The flag is read only when the line has exactly two parts, so a line with three or
			// more parts gets flag 0.
			if(parts.length==2) {
				try {
					caseflag = (parts[1]!=null) ?Integer.parseInt(parts[1]) : 0;
				} catch (NumberFormatException ne) {
					// we failed to parse out the case flag, by default, make it insensitive
					caseflag = 0;
				}
			}

			// decode the values
			note = new  String(Base64Codec.decode(note)).trim();

			// insert the row 
			ContentValues values = new ContentValues();
			values.put("note", note);
			values.put("case_sensitive", caseflag);
			ctx.getContentResolver().insert(AccessFilterContract.AccessFilterTable.CONTENT_URI, values);
		}

		
		/*
		 * import the calendar blacklist filters
		 */
		for(String line:retSections.get(7)) {
			// skip empty lines
			if(StringUtils2.isEmpty(line)) {
				continue;
			}

			// Each calendar line is a single encoded filter with no account.
			String filter= new String(Base64Codec.decode(line)).trim();

			if(!StringUtils2.isEmpty(filter)) {
				ContentValues values = new ContentValues();
				values.put("is_blacklisting", "1");
				values.put("is_calendar", "1");
				values.put("email_filter_string", filter);
				ctx.getContentResolver().insert(EmailWhitelistProvider.EmailUris.CONTENT_URI, values);
			}
		}

		
		
		/*
		 * Import the escape sequences
		 */
		for(String line:retSections.get(8)) {
			insertEmailRule(ctx,line, "1","1");
		}

		
		// all the values have been imported fine
		return true;
	}

}
