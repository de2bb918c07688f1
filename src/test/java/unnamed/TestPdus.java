package unnamed;

import java.io.ByteArrayOutputStream;

/** SMS-DELIVER PDUs (GSM, 7-bit default alphabet, ASCII letters only) for tests. */
final class TestPdus {

    private TestPdus() {
    }

    static byte[] deliver(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER, no more messages waiting
        boolean international = from.startsWith("+");
        String digits = international ? from.substring(1) : from;
        pdu.write(digits.length());
        pdu.write(international ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
            pdu.write((high << 4) | low);
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x00); // 7-bit default alphabet
        byte[] timestamp = {0x62, 0x21, 0x31, 0x21, 0x43, 0x65, 0x00};
        pdu.write(timestamp, 0, timestamp.length);
        pdu.write(text.length());
        int bits = 0;
        int bitCount = 0;
        for (int i = 0; i < text.length(); i++) {
            bits |= (text.charAt(i) & 0x7F) << bitCount;
            bitCount += 7;
            while (bitCount >= 8) {
                pdu.write(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }
        if (bitCount > 0) {
            pdu.write(bits & 0xFF);
        }
        return pdu.toByteArray();
    }
}
