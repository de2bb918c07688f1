/*
 * Holds one field of a protocol message: either a decoded value with its descriptor, or a list of
 * raw tag-and-bytes entries. Only the raw list can be measured and written, since computeSize and
 * writeTo throw NoSuchMethodError once value is set. toByteArray builds on those two, and equals
 * and hashCode fall back on it. clone makes per-element copies of array values.
 */
package unnamed;

import com.google.android.gms.internal.drive.zzip;
import com.google.android.gms.internal.drive.zziq;
import com.google.android.gms.internal.drive.zzis;
import com.google.android.gms.internal.drive.zzix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A field value of a protocol message. The value may either be an extension value
 * for a single key, or a list of unparsed tagged bytes.
 */
public final class ExtensionValue implements Cloneable {
    /**
     * Compared by identity in equals; its zzmx tells whether value is an array.
     */
    public zzis<?, ?> descriptor;
    public Object value;
    /**
     * A new list per instance; copy sets it to null when the source's list is null.
     */
    public List<TaggedBytes> unknownFields = new ArrayList<>();

    private final byte[] toByteArray() throws zziq {
        // The buffer is sized exactly by computeSize, so writeTo must emit the same byte count.
        byte[] result = new byte[computeSize()];
        writeTo(zzip.zzb(result));
        return result;
    }

    /**
     * Makes a new instance that shares descriptor and gets its own list of the same TaggedBytes
     * entries. Array values are copied element by element.
     */
    private final ExtensionValue copy() {
        ExtensionValue cloned = new ExtensionValue();
        try {
            cloned.descriptor = descriptor;
            if (unknownFields == null) {
                cloned.unknownFields = null;
            } else {
                // The list is new but its TaggedBytes entries are the same objects.
                cloned.unknownFields.addAll(unknownFields);
            }
            if (this.value != null) {
                Object clonedValue;
                if (this.value instanceof zzix) {
                    clonedValue = (zzix) ((zzix) this.value).clone();
                    cloned.value = clonedValue;
                } else if (this.value instanceof byte[]) {
                    clonedValue = ((byte[]) this.value).clone();
                    cloned.value = clonedValue;
                } else if (this.value instanceof byte[][]) {
                    // Two-dimensional byte arrays are copied row by row, so no row is shared with
                    // the source.
                    byte[][] srcData2D = (byte[][]) this.value;
                    byte[][] copy2D = new byte[srcData2D.length][];
                    cloned.value = copy2D;
                    for (int i = 0; i < srcData2D.length; i++) {
                        copy2D[i] = (byte[]) srcData2D[i].clone();
                    }
                } else if (this.value instanceof boolean[]) {
                    clonedValue = ((boolean[]) this.value).clone();
                    cloned.value = clonedValue;
                } else if (this.value instanceof int[]) {
                    clonedValue = ((int[]) this.value).clone();
                    cloned.value = clonedValue;
                } else if (this.value instanceof long[]) {
                    clonedValue = ((long[]) this.value).clone();
                    cloned.value = clonedValue;
                    } else if (this.value instanceof float[]) {
                        clonedValue = ((float[]) this.value).clone();
                        cloned.value = clonedValue;
                    } else if (this.value instanceof double[]) {
                        clonedValue = ((double[]) this.value).clone();
                        cloned.value = clonedValue;
                    } else if (this.value instanceof zzix[]) {
                    // Each message element is cloned, not just the array holding them.
                    zzix[] srcData = (zzix[]) this.value;
                    zzix[] copy = new zzix[srcData.length];
                    cloned.value = copy;
                    for (int i = 0; i < srcData.length; i++) {
                        copy[i] = (zzix) srcData[i].clone();
                    }
                }
            }
            return cloned;
        } catch (CloneNotSupportedException e) {
            // The checked exception from zzix.clone is rethrown as AssertionError.
            throw new AssertionError(e);
        }
    }

    /**
     * Computes the serialized size of the unknown fields.
     *
     * @return the number of bytes required to serialize these fields.
     */
    public final int computeSize() {
        if (value != null) {
            throw new NoSuchMethodError();
        }
        // Each entry adds the size zzip.zzq reports for its tag plus its raw data length. An entry
        // with 3 data bytes adds zzq(tag) + 3, and an empty list gives 0.
        int size = 0;
        for (TaggedBytes field : unknownFields) {
            size += zzip.zzq(field.tag) + field.data.length;
        }
        return size;
    }

    /**
     * Writes the unknown fields to an output stream.
     *
     * @param output the output stream.
     * @throws zziq Signals that an I/O exception has occurred.
     */
    public final void writeTo(zzip output) throws zziq {
        if (value != null) {
            throw new NoSuchMethodError();
        }
        // Tag then data, in list order, matching what computeSize counted.
        for (TaggedBytes field : unknownFields) {
            output.zzp(field.tag);
            output.zzc(field.data);
        }
    }

    /**
     * Creates a copy of this object.
     *
     * @return the copy.
     */
    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ExtensionValue)) {
            return false;
        }

        ExtensionValue other = (ExtensionValue) obj;
        // With both values set, the descriptors must be the same object. Non-array types use the
        // value's own equals, primitive arrays use the matching Arrays.equals, and other arrays
        // fall to deepEquals.
        if (value != null && other.value != null) {
            if (descriptor != other.descriptor) {
                return false;
            }
            if (!descriptor.zzmx.isArray()) {
                return value.equals(other.value);
            }
            if (value instanceof byte[]) {
                return Arrays.equals((byte[]) value, (byte[]) other.value);
            }
            if (value instanceof int[]) {
                return Arrays.equals((int[]) value, (int[]) other.value);
            }
            if (value instanceof long[]) {
                return Arrays.equals((long[]) value, (long[]) other.value);
            }
            if (value instanceof float[]) {
                return Arrays.equals((float[]) value, (float[]) other.value);
            }
            if (value instanceof double[]) {
                return Arrays.equals((double[]) value, (double[]) other.value);
            }
            if (value instanceof boolean[]) {
                return Arrays.equals((boolean[]) value, (boolean[]) other.value);
            }
            return Arrays.deepEquals((Object[]) value, (Object[]) other.value);
        }
        // Reached when at least one value is null; the raw lists are compared element by element
        // through TaggedBytes.equals.
        if (unknownFields != null && other.unknownFields != null) {
            return unknownFields.equals(other.unknownFields);
        }
        // Last resort: compares the serialized bytes. A zziq from writing, caught as IOException,
        // becomes IllegalStateException.
        try {
            return Arrays.equals(toByteArray(), other.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final int hashCode() {
        int i = 17;
        try {
            // The hash is 527 plus Arrays.hashCode of the serialized bytes. With no entries the
            // bytes are empty, hashCode gives 1, and the result is 528.
            i = (17 * 31) + Arrays.hashCode(toByteArray());
            return i;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
