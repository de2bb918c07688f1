/*
 * Concatenates two arrays into a new array whose component type comes from the first array.
 */
package unnamed;

import java.lang.reflect.Array;

public final class ArrayHelper {

    public static <T> T[] concat(T[] first, T[] second) {
        int firstLen = first.length;
        int secondLen = second.length;

        // When either side is empty, the other array itself is returned, not a copy.
        if (firstLen == 0) return second;
        else if (secondLen == 0) return first;

        @SuppressWarnings("unchecked")
        T[] result = (T[]) Array.newInstance(first.getClass().getComponentType(), firstLen + secondLen);
        System.arraycopy(first, 0, result, 0, firstLen);
        System.arraycopy(second, 0, result, firstLen, secondLen);
        return result;
    }
}
