/*
 * Abstract AudioRouteController that also listens for finished utterances; concrete subclasses
 * implement onUtteranceCompleted.
 */
package unnamed;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public abstract class SpeechTask extends AudioRouteController implements
			TextToSpeech.OnUtteranceCompletedListener {
	
	public SpeechTask(Context context) {
		super(context);
	}
	
}
