/*
 * SentinelBase subclass with no fields; its byte argument is unused.
 */
package unnamed;

final class EmptySentinel extends SentinelBase {

    private EmptySentinel() {
        super((byte) 0);
    }

    EmptySentinel(byte marker) {
        this();
    }
}
