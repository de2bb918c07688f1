package unnamed;

import android.os.Environment;

/**
 * 
 * Utility method to verify external storage availability
 * 
 */
public final class StorageUtil {
    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
    	String state = "";

    	try {
    		// An exception here leaves the state empty, so the method reports the storage as not
    		// writable.
    		state = Environment.getExternalStorageState();
    	} catch (NullPointerException e) {
    		Logger.error("doExternalStorageWriteCheck", e);
    	}

    	// Only a fully mounted volume counts as writable.
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    		return true;
    	} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
        // read only storage is not writable
    		return false;
    	}

    	return false;
    }
}
