package unnamed;

/**
 * Tells the kinds of MMS part apart.
 */
public final class PartTypeChecker {

    private PartTypeChecker() {
    }

    /** True for a text part (text/plain, text/html, ...), which is read out; SMIL layout is not. */
    public static boolean isTextType(String contentType) {
        return contentType != null && contentType.toLowerCase().startsWith("text/");
    }
}
