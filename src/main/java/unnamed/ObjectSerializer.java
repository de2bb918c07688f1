/*
 * Turns a SmsItem into a Base64 string through Java object serialization so it can be kept as a
 * preference value, and back. Each direction returns null instead of throwing when it fails.
 */
package unnamed;

import belvevan.blogspot.com.SmsItem;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serialize and deserialize an object to a string to save in preferences
 * 
 */
public final class ObjectSerializer {
    /**
     * Returns null on bad Base64 input, on a stream that cannot be read, or when the stored object
     * is not a SmsItem.
     */
    public static SmsItem deserialize(final String serialized) {
        try {
          
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64Codec.decode(serialized)));
            // Reads exactly one object; anything else left in the stream is ignored.
            Object o = ois.readObject();
            ois.close();
            // An object of another class is dropped, and the method falls through to return null.
            if (o instanceof SmsItem) {
              return (SmsItem) o;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("IOException deserializing data!!", e);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            Logger.error("Class not found!!", e1);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Logger.error("NPE deserializing item:",  e);
        }
       
        return null;
    }

    public static String serialize(final SmsItem item) {
        // A null item fails this check, so serialize(null) returns null without touching a stream.
        if (item instanceof Serializable) {
          try {
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              ObjectOutputStream oos = new ObjectOutputStream(baos);
              oos.writeObject(item);
              // Closing flushes the object stream's buffered bytes into baos. Calling toByteArray
              // before this could return a truncated stream.
              oos.close();
              return Base64Codec.encode(baos.toByteArray());
          } catch (IOException e1) {
              e1.printStackTrace();
              Logger.error("IOException serializing data!!", e1);
          }
        }
      
      return null;
    }
}
