/*
 * SentinelBase subclass with no instance state and an unused byte argument. Its static field holds
 * the runtime class of Collections.unmodifiableList's wrapper, taken once when the class loads.
 */
package unnamed;

import java.util.Collections;

final class UnmodifiableListSentinel extends SentinelBase {
    /**
     * Runtime class of an unmodifiable list.
     */
    private static final Class<?> unmodifiableListClass =
            Collections.unmodifiableList(Collections.emptyList()).getClass();

    private UnmodifiableListSentinel() {
        super((byte) 0);
    }

    UnmodifiableListSentinel(byte marker) {
        this();
    }
}
