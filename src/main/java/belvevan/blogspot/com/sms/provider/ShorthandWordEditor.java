/*
 * Edits the title of one content row. onCreate queries the row named by the launching intent's
 * data URI, onResume copies its title into the text field, and onPause writes the field back to
 * the same URI. Pressing OK only finishes the activity, and the save happens in the onPause that
 * follows. Leaving any other way also saves, since nothing discards the edits.
 */
package belvevan.blogspot.com.sms.provider;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import belvevan.blogspot.com.R;

public class ShorthandWordEditor extends Activity implements View.OnClickListener {

    private static final String[] projection = new String[] {
        "_id",
        "title",
        };
    private EditText titleEditor;
	private Uri uri;
	private Cursor cursor;
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.title_editor);

        final Intent intent = getIntent();
        uri = intent.getData();
        cursor = managedQuery(uri, projection, null, null, null);
        
        titleEditor = (EditText) findViewById(R.id.title);
        titleEditor.setOnClickListener(this);

        Button okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(this);
    }

    
    @Override
    protected void onResume() {
        super.onResume();

        if (cursor != null) {
            cursor.moveToFirst();
            // Column 1 is "title" in projection, so the two must change together.
            titleEditor.setText(cursor.getString(1));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        if (cursor != null) {
            // Save the current data to the database
            ContentValues values = new ContentValues();
            values.put("title", titleEditor.getText().toString());
            getContentResolver().update(uri, values, null, null);
        }
    }

	@Override
	public void onClick(View view) {
		// The text field also sends its clicks here, but only the OK button is acted on.
		if (view.getId() == R.id.ok) {
			finish();
		}
	}
}
