/*
 * Supplies the whitespace and punctuation delimiter set that subclasses split text on.
 */
package unnamed;

public abstract class DelimiterBase extends SerializableEnumeration {
	protected String delimiters = " \r\n\t.,;:'\"()?![]<>";

	public final String getDelimiters() {
		return delimiters;
	}
}
