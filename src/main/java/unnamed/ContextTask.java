/*
 * Abstract base that only hands its Context to AudioRouteController.
 */
package unnamed;

import android.content.Context;

public abstract class ContextTask extends AudioRouteController {
	
	public ContextTask(Context context) {
		super(context);
	}

}
