package unnamed;

/**
 * What a text-to-speech engine tells its owner: it is ready, it failed to start, or it finished
 * speaking an item.
 */
public interface LoaderCallback {

    /** The engine has started and can speak. */
    void onReady();

    /** The engine could not be started. */
    void onError();

    /** The item being spoken is done (spoken, skipped or stopped). */
    void onFinished();
}
