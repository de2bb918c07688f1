/*
 * Shows a short "Shaking detected!" toast when a shake starts; does nothing when it stops.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public final class ShakeToastListener implements ShakeDetector.ShakeListener {

	private Context context;

	public ShakeToastListener(Context context){
		this.context = context;
	}
	
	@Override
	public final void onShakeStart() {
		Toast.makeText(context, "Shaking detected!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onShakeStop() {
		
	}

}
