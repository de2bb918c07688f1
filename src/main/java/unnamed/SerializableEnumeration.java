/*
 * Combines Enumeration and Serializable into one abstract base with no behaviour of its own.
 */
package unnamed;

import java.io.Serializable;
import java.util.Enumeration;

public abstract class SerializableEnumeration implements Serializable,
		Enumeration {
}
