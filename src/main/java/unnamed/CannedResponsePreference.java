/*
 * Edits three linked values in one dialog: a reply text, an on/off flag and a hot word. Opening
 * the dialog loads them from CallerPrefs and from the preference's own persisted string. Pressing
 * OK writes them back under getKey(), getKey()+"_enabled" and getKey()+"_hot", then notifies the
 * change listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import belvevan.blogspot.com.R;

public final class CannedResponsePreference extends DialogPreference {

	protected CannedResponsePreference() {
		super(null);
	}

	public CannedResponsePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The layout must hold views with the ids enable, hot_word and canned_response, because
		// onBindDialogView looks them up.
		setDialogLayoutResource(R.layout.canned_response);
	}
	
	/**
	 * The context the preference was inflated in, for the CallerPrefs lookups.
	 */
	private Context context;

	/** What a response reads as before one is saved: nothing. */
	private String responseKey = "";

	private EditText responseEdit;
	private CheckBox enableCheckBox;
	private EditText hotWordEdit;

	
	private String getPersistedResponse() {
		return getPersistedString(responseKey);
	}

	@Override
	protected final void onBindDialogView(View view) {
        
		enableCheckBox = (CheckBox) view.findViewById(R.id.enable);
		hotWordEdit = (EditText) view.findViewById(R.id.hot_word);
		responseEdit = (EditText) view.findViewById(R.id.canned_response);
		
		SharedPreferences sharedPrefs = CallerPrefs.getPreferences(context);
		enableCheckBox.setChecked(sharedPrefs.getBoolean(getKey() + "_enabled", false));
		// A hot word that was never saved starts out as the saved reply text.
		hotWordEdit.setText(sharedPrefs.getString(getKey() + "_hot", getPersistedResponse()));
		responseEdit.setText(getPersistedResponse());
		
		super.onBindDialogView(view);
	}

	@Override
	protected final void onBindView(View view) {
		super.onBindView(view);

		int titleId = -1;
		try {
			// Reads the platform's internal title id by reflection. If that fails, titleId stays
			// -1, and the title is left unchanged when no view is found.
			titleId = (Integer) Class.forName("com.android.internal.R$id").getField("title").get(null);
		}
		catch (Exception e) {
			// not a real problem
		}
		
		TextView titleView = (TextView) view.findViewById(titleId);
		// Lets a long title wrap over several lines instead of being cut to one.
		if (titleView != null)
			titleView.setSingleLine(false);
	}

	@Override
	protected final void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// Nothing is saved when the dialog is cancelled or the preference does not persist.
		if (positiveResult && shouldPersist()) {
			Analytics.trackEvent(getContext(), "Canned Response Config", "Canned Response Config", "Canned Response Config", 1L);
			persistString(responseEdit.getText().toString());

			SharedPreferences.Editor editor = CallerPrefs.getPreferences(context).edit();
			// The reply is stored twice: once through persistString above, and once under the same
			// key in CallerPrefs, along with the flag and the hot word.
			editor.putString(getKey(), responseEdit.getText().toString());
			editor.putBoolean(getKey() + "_enabled", enableCheckBox.isChecked());
			editor.putString(getKey() + "_hot", hotWordEdit.getText().toString());
			CallerPrefs.applyEditor(editor);
			callChangeListener(responseEdit.getText().toString());
		}
	}

	@Override
	protected final void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		builder.setTitle(R.string.respond_via_sms_edittext_dialog_title);
		super.onPrepareDialogBuilder(builder);
	}
}
