package unnamed;

import android.content.Context;
import android.widget.RemoteViews;

/**
 * Base for on/off home screen toggles. The stored preference decides what is drawn and what toggle
 * writes, and subclasses supply the key, the icons and any extra styling.
 */
public abstract class BaseToggleWidget {

  /**
   * Widget state, switched off.
   */
  public static final int STATE_OFF = 0;

  /**
   * Widget state, switched on.
   */
  public static final int STATE_ON = 1;

	/**
	 * The state of button in UI.
	 */
	private Boolean cachedState;

	/**
	 * The state the button was last toggled to.
	 */
	private Boolean pendingState;
	
	/**
	 * Both states start as null, meaning nothing is known until a sync or a toggle.
	 */
	public BaseToggleWidget() {
		cachedState = null;
		pendingState = null;
	}

  /**
   * Read the actual stored value for specific toggable element.
   * @param context
   * @return state
   */
  public abstract int readPreference(final Context context);

  /**
   * Maps widget state to the view resource.
   * @param isOn - state of the element
   * @return resource id
   */
  public abstract int getIconResource(final boolean isOn);

  /**
   * Saves the new value for this widget.
   * @param context
   * @param isOn
   */
  protected abstract void savePreference(final Context context, final boolean isOn);

  /**
   * Hook for extra styling, called after the icon has been set.
   * @param isEnabled
   * @param context
   * @param view
   */
  public void applyStyle(final boolean isEnabled, final Context context, final RemoteViews view) { }

  /**
   * Applies change to the view.
   * @param context
   * @param view
   */
  public final void updateView(final Context context, final RemoteViews view) {
    // The state is read fresh from preferences on every call, not taken from cachedState.
    int viewId = getViewId();
    
    switch (resolveState(context)) {
	    case BaseToggleWidget.STATE_OFF:
		    view.setImageViewResource(viewId, getIconResource(false));
		    // applyStyle runs after the icon, so subclasses can layer on top of it.
		    applyStyle(false, context, view);
		    return;
		case BaseToggleWidget.STATE_ON:
	      	view.setImageViewResource(viewId, getIconResource(true));
		    applyStyle(true, context, view);
	      	return;
		default:
	      	return;
    }	
  }

	/**
	 * Resource id for the widget.
	 * @return id
	 */
	public abstract int getViewId();

	/**
	 * Toggles the value in preferences store.
	 * @param context
	 */
	public final void toggle(final Context context) {
    final boolean oldState;
    
	// Preferences decide the old state. Any value other than ON counts as off, so the first toggle
	// always turns the widget on.
	switch (resolveState(context)) {
	    case BaseToggleWidget.STATE_ON:
	    	// enabled
	    	oldState = true;
	    	break;
	    case BaseToggleWidget.STATE_OFF:
	    	// disabled
	    	oldState = false;
	    	break;
	    default:
	      oldState = false;
	    }

    // The inverse is both remembered and saved. The view changes only on the next updateView.
    pendingState = !oldState;
    savePreference(context, pendingState);
	}

  /**
   * Update internal model using value from preferences.
   * @param context
   */
  public abstract void syncFromPreferences(final Context context);

  /**
   * Resolves initial widget status.
   * @param context
   * @return one of widget statuses.
   */
  private int resolveState(final Context context) {
  	int pref = readPreference(context);
  	
    // Any value other than 0 or 1 is treated as STATE_OFF.
    switch (pref) {
      case BaseToggleWidget.STATE_ON:
        return BaseToggleWidget.STATE_ON;
      case BaseToggleWidget.STATE_OFF:
        return BaseToggleWidget.STATE_OFF;
      default:
        return BaseToggleWidget.STATE_OFF;
    }
  }

	/**
	 * Sets a new state.
	 * @param newState
	 */
	protected final void setState(final int newState) {
		// Values other than STATE_ON and STATE_OFF leave cachedState unchanged.
		switch (newState) {
			case BaseToggleWidget.STATE_ON:
				cachedState = true;
				return;
			case BaseToggleWidget.STATE_OFF:
				cachedState = false;
				return;
		}
	}

}
