package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.db.BabelProvider;
import belvevan.blogspot.com.db.EmailWhitelistProvider;
import belvevan.blogspot.com.db.ScreeningContactProvider;
import belvevan.blogspot.com.sms.provider.ShorthandProvider;
import belvevan.blogspot.com.sms.provider.ShorthandWordEditor;

@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {

    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    private Uri insert(Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        return resolver.insert(uri, values);
    }

    private List<String> rows(Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(uri, columns, null, null, columns[0] + " ASC")) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++) {
                    row.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private static final String[] EMAIL = {"email_filter_string", "acct", "is_blacklisting", "is_calendar", "is_escape"};

    private String snapshot() {
        return rows(ShorthandContract.ShorthandTable.CONTENT_URI, "title", "note", "case_sensitive")
                + "" + rows(ScreeningContactProvider.ContactUris.CONTENT_URI, "contact_type",
                "contact_display_name", "contact_number", "mute_ringer", "is_blacklisting")
                + rows(EmailWhitelistProvider.EmailUris.CONTENT_URI, EMAIL)
                + rows(BabelProvider.BabelUris.CONTENT_URI, "contact_language", "contact_name", "contact_uri")
                + rows(AccessFilterContract.AccessFilterTable.CONTENT_URI, "note", "case_sensitive")
                + CallerPrefs.getPreferences(app).getAll();
    }

    private void importText(String text) {
        ArrayList<ArrayList<String>> sections =
                SettingsImporter.readSections(new InputStreamReader(new ByteArrayInputStream(text.getBytes())));
        assertTrue(SettingsImporter.importSettings(app, sections));
    }

    @Test
    public void exportedSettingsComeBackIntoAnEmptyApp() {
        insert(ShorthandContract.ShorthandTable.CONTENT_URI, "title", "brb", "note", "be right back", "case_sensitive", 0);
        insert(ShorthandContract.ShorthandTable.CONTENT_URI, "title", "ASAP", "note", "as soon as possible", "case_sensitive", 1);
        insert(ScreeningContactProvider.ContactUris.CONTENT_URI, "contact_type", "sms", "contact_display_name", "Spam, Inc.",
                "contact_number", "+15550100", "mute_ringer", 1, "is_blacklisting", 1);
        insert(EmailWhitelistProvider.EmailUris.CONTENT_URI, "email_filter_string", "boss@example.com", "acct", "me@example.com");
        insert(EmailWhitelistProvider.EmailUris.CONTENT_URI, "email_filter_string", "@spam.example", "acct", "", "is_blacklisting", 1);
        insert(EmailWhitelistProvider.EmailUris.CONTENT_URI, "email_filter_string", "Lunch", "is_blacklisting", 1, "is_calendar", 1);
        insert(EmailWhitelistProvider.EmailUris.CONTENT_URI, "email_filter_string", "--", "acct", "", "is_blacklisting", 1, "is_escape", 1);
        insert(BabelProvider.BabelUris.CONTENT_URI, "contact_language", "fr", "contact_name", "Amélie",
                "contact_uri", "content://com.android.contacts/contacts/7");
        insert(AccessFilterContract.AccessFilterTable.CONTENT_URI, "note", "Downloading", "case_sensitive", 1);
        CallerPrefs.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.READ_SMS), true)
                .putInt(app.getString(R.string.CALLER_LOWER_RINGER_VOLUME_LEVEL), 40)
                .putLong("last-check", 1234567890123L)
                .putFloat("speech-rate", 1.5f)
                .putString(app.getString(R.string.SMS_TEXT), "SMS from %1$s, %2$s")
                .commit();
        String before = snapshot();
        StringBuilder exported = new StringBuilder();

        SettingsExporter.exportSettings(app, exported);
        for (Uri uri : new Uri[] {ShorthandContract.ShorthandTable.CONTENT_URI, ScreeningContactProvider.ContactUris.CONTENT_URI,
                EmailWhitelistProvider.EmailUris.CONTENT_URI, BabelProvider.BabelUris.CONTENT_URI,
                AccessFilterContract.AccessFilterTable.CONTENT_URI}) {
            resolver.delete(uri, null, null);
        }
        CallerPrefs.getPreferences(app).edit().clear().commit();
        importText(exported.toString());

        assertEquals(before, snapshot());
    }

    @Test
    public void aMalformedLineIsSkippedAndTheRestImported() {
        String b = "U3BhbQ==";
        importText("[SCREENED]\n" + b + "," + b + "\n"
                + "c21z,U3BhbQ==,KzE1NTUwMTAw,0,1\n"
                + "[SHORTHAND]\nYnJi,YmUgcmlnaHQgYmFjaw==,x\n");

        assertEquals("[sms|Spam|+15550100|0|1]", rows(ScreeningContactProvider.ContactUris.CONTENT_URI,
                "contact_type", "contact_display_name", "contact_number", "mute_ringer", "is_blacklisting").toString());
        assertEquals("[brb|be right back|0]",
                rows(ShorthandContract.ShorthandTable.CONTENT_URI, "title", "note", "case_sensitive").toString());
    }

    @Test
    public void aShorthandIsAddedEditedAndDeleted() {
        Uri row = insert(ShorthandContract.ShorthandTable.CONTENT_URI, "title", "thx", "note", "thanks");
        ActivityController<ShorthandWordEditor> editor = Robolectric.buildActivity(ShorthandWordEditor.class,
                new Intent(Intent.ACTION_EDIT, row)).setup();
        EditText title = editor.get().findViewById(R.id.title);
        assertEquals("thx", title.getText().toString());

        title.performClick();
        assertFalse(editor.get().isFinishing());
        title.setText("tnx");
        editor.get().findViewById(R.id.ok).performClick();
        assertTrue(editor.get().isFinishing());
        editor.pause().stop().destroy();

        List<FilterRule> shorthands = ShorthandProvider.getShorthands(app);
        assertEquals(1, shorthands.size());
        assertEquals("tnx", shorthands.get(0).pattern);
        assertEquals("thanks", shorthands.get(0).label);

        assertEquals(1, resolver.delete(ContentUris.withAppendedId(ShorthandContract.ShorthandTable.CONTENT_URI,
                ContentUris.parseId(row)), null, null));
        assertTrue(ShorthandProvider.getShorthands(app).isEmpty());
    }
}
