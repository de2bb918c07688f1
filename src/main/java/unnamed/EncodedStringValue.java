package unnamed;

/**
 * A text value of an MMS message (its subject, its sender's address).
 */
public final class EncodedStringValue {

    private final String text;

    public EncodedStringValue(String text) {
        this.text = text;
    }

    public String getString() {
        return text;
    }
}
