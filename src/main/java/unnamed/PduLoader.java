package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads an MMS message from the MMS store: the message row (content://mms/ID), its sender (the
 * address row of type FROM, 137) and its parts (content://mms/ID/part).
 */
public final class PduLoader {

    private static final int FROM = 137;

    private final Context context;

    public PduLoader(Context context) {
        this.context = context;
    }

    public PduMessageInfo load(Uri message) throws IOException {
        String id = message.getLastPathSegment();
        int type = 0;
        String subject = null;
        Cursor row = context.getContentResolver().query(message, new String[] {"m_type", "sub"}, null, null, null);
        try {
            if (row == null || !row.moveToFirst()) {
                return null;
            }
            type = row.getInt(0);
            subject = row.getString(1);
        } finally {
            if (row != null) row.close();
        }

        String from = null;
        Cursor addresses = context.getContentResolver().query(Uri.parse("content://mms/" + id + "/addr"),
                new String[] {"address"}, "type=?", new String[] {String.valueOf(FROM)}, null);
        try {
            if (addresses != null && addresses.moveToFirst()) {
                from = addresses.getString(0);
            }
        } finally {
            if (addresses != null) addresses.close();
        }

        PduBody body = new PduBody();
        Cursor parts = context.getContentResolver().query(Uri.parse("content://mms/" + id + "/part"),
                new String[] {"_id", "ct", "text"}, null, null, null);
        try {
            while (parts != null && parts.moveToNext()) {
                PduPart part = new PduPart();
                String contentType = parts.getString(1);
                part.headers.put(PduPart.CONTENT_TYPE, (contentType == null ? "" : contentType)
                        .getBytes(StandardCharsets.UTF_8));
                if (!parts.isNull(2)) {
                    part.setData(parts.getString(2).getBytes(StandardCharsets.UTF_8));
                } else if (PartTypeChecker.isTextType(contentType)) {
                    part.setData(read(Uri.parse("content://mms/part/" + parts.getLong(0))));
                }
                body.parts.add(part);
            }
        } finally {
            if (parts != null) parts.close();
        }
        return new RetrievedMessage(type, subject == null ? null : new EncodedStringValue(subject),
                from == null ? null : new EncodedStringValue(from), body);
    }

    private byte[] read(Uri part) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(part);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
