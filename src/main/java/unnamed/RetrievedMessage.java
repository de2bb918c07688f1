package unnamed;

/**
 * An MMS message with its subject, sender and body of parts.
 */
public final class RetrievedMessage extends PduMessageInfo {

    private final EncodedStringValue subject;
    private final EncodedStringValue from;
    public final PduBody body;

    public RetrievedMessage(int messageType, EncodedStringValue subject, EncodedStringValue from, PduBody body) {
        super(messageType);
        this.subject = subject;
        this.from = from;
        this.body = body;
    }

    public EncodedStringValue getSubject() {
        return subject;
    }

    public EncodedStringValue getFrom() {
        return from;
    }
}
