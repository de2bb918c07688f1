package unnamed;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds a context and a focus flag. Focus changes are not acted on, so hasFocus stays at whatever
 * value was last assigned to it.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener  {
	//framework variable
	public Context context;
	
	//state variable
	public boolean hasFocus = false;


    /**
     * Initializes a new instance of this class.
     * 
     * @param context
     * 	the context 
     */
	public AudioFocusListener(Context context) {
		// The context is stored as given and is not checked for null.
		this.context = context;
	}
	
    /**
     * Audio focus changes are ignored.
     * 
     * @param focusChange
     * 	the change in audio focus
     */
    @Override
	public final void onAudioFocusChange(int focusChange) {
	}

}
