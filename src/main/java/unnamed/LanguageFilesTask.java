/*
 * Background task that rebuilds per-language files in a directory from bundled raw resources. For
 * each boolean array passed to execute, it deletes every language file and recopies those whose
 * flag is true. onPreExecute shows a cancellable progress dialog on the main thread. onPostExecute
 * and onCancelled dismiss it, and subclasses get onSuccess only when the run was not cancelled. A
 * flag array, RAW_RESOURCE_IDS and LANGUAGE_CODES are matched by index, so position i in each
 * refers to the same language.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;

import belvevan.blogspot.com.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class LanguageFilesTask extends AsyncTask<boolean[], Void, Integer> {
	/**
	 * Matched to LANGUAGE_CODES by index, with 26 entries in each array; reordering one array
	 * without the other copies the wrong resource into a file.
	 */
	private static final int[] RAW_RESOURCE_IDS
		= { R.raw.ar, R.raw.cs, R.raw.da, R.raw.de, R.raw.el, R.raw.en,
			R.raw.es, R.raw.fi, R.raw.fr, R.raw.hu, R.raw.it, R.raw.ja, R.raw.ko, R.raw.nl, R.raw.no,
			R.raw.pl, R.raw.pt, R.raw.ru, R.raw.sk, R.raw.sv, R.raw.tr, R.raw.zh_cn, R.raw.zh_tw,
			R.raw.ro, R.raw.vi, R.raw.fa };

	/**
	 * These are also the file names written inside the directory; for example, index 21 copies
	 * R.raw.zh_cn into a file named zh-cn.
	 */
	public static final String[] LANGUAGE_CODES
		= new String[] { "ar", "cs", "da", "de", "el", "en", "es", "fi", "fr", "hu", "it", "ja", "ko", "nl", "no",
			"pl", "pt", "ru", "sk", "sv", "tr", "zh-cn", "zh-tw", "ro", "vi", "fa" };

	private File directory = null;
	private ProgressDialog progressDialog;
	public Context context;

	public LanguageFilesTask(Activity activity, File directory) {
		context = activity;
		this.directory = directory;
	}

	@Override
	protected Integer doInBackground(boolean[]... booleans) {

		// Each flag array needs at least LANGUAGE_CODES.length entries, or whichOnes[i] throws; a
		// language whose flag is false ends up with no file at all, because it was deleted just
		// above.
		for(boolean[] whichOnes: booleans) {
			for(int i = 0; i < LANGUAGE_CODES.length; i++) {
				//make sure the files are deleted
				try {
					String language = LANGUAGE_CODES[i];
					File file = new File(directory, language);
					if(file.exists()) {
						boolean deleted = file.delete();
						Logger.debug("deleting " + language + " success: " + deleted);
					}
				} catch(Exception e) {}

				if(whichOnes[i]) {
					//copy it into the directory
					File file = new File(directory, LANGUAGE_CODES[i]);
					if((!file.exists()) && (!file.exists())) {
						try {
							// An empty file is created first, and copyRawResource deletes it again
							// if the copy fails.
							file.createNewFile();
							copyRawResource(context, RAW_RESOURCE_IDS[i], file);
						} catch(IOException e) {
							Logger.error("Couldn't create a new file '" + file.getAbsolutePath() + "'!", e);
						}
					}
				}
			}
		}

		// The result is always 1, and onPostExecute does not use it.
		return 1;
	}

	/**
	 * Copies in 4 KB chunks. A read or write error is logged and the partial file deleted.
	 */
	private static void copyRawResource(Context context, int resourceId, File outputFile) {
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;

		try {
			inputStream = new BufferedInputStream(context.getResources().openRawResource(resourceId));
			outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
			byte[] buffer = new byte[4096];
			while(true) {
				int bytesRead = inputStream.read(buffer);
				// A return of -1 marks the end of the stream; only bytesRead bytes are written, so
				// a short final read does not copy stale bytes from the previous chunk.
				if(bytesRead == -1) break;
				outputStream.write(buffer, 0, bytesRead);
			}
		} catch(IOException e) {
			Logger.error("Couldn't copy into '" + outputFile.getAbsolutePath() + "'!", e);
			outputFile.delete();
		} finally {
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch(IOException __) {}
			}
			if(outputStream != null) {
				try {
					outputStream.close();
				} catch(IOException __) {}
			}
		}
	}

	abstract public void onSuccess();
	
	final public void showProgress(){
		// The dialog is only built on the main thread; otherwise progressDialog stays null, which
		// dismissProgress allows for.
		if(Looper.getMainLooper().equals(Looper.myLooper())) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.indeterminate_progress_bar_load_msg));
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog calls cancel(true) on the task, which routes
					// completion to onCancelled and so skips onSuccess.
					cancel(true);
				}
			});
		}
	}

	public final void dismissProgress(){
		try {
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

		}catch(RuntimeException e) {
			// the dialog may no longer be attached to its window
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		dismissProgress();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		dismissProgress();
		// This check keeps onSuccess from running after the task has been cancelled.
		if(!isCancelled()) onSuccess();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showProgress();
	}

}
