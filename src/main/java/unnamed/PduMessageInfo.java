package unnamed;

/**
 * An MMS message as the MMS store keeps it: its message type (m_type, 132 for a retrieved
 * message, 128 for one this phone sends).
 */
public class PduMessageInfo {

    private final int messageType;

    public PduMessageInfo(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }
}
