/*
 * Splits the string given to setInput into tokens, returning delimiters as tokens too; call
 * setInput first, since tokenizer starts null.
 */
package unnamed;

import java.util.StringTokenizer;

public final class DelimitedTokenEnumeration extends DelimiterBase {

	protected transient StringTokenizer tokenizer;

	/**
	 * @param in
	 *            string to tokenize
	 */
	public final void setInput(String in) {
		tokenizer = new StringTokenizer(in, getDelimiters(), true);
	}

	@Override
	public final boolean hasMoreElements() {
		return tokenizer.hasMoreElements();
	}

	@Override
	public final Object nextElement() {
		return tokenizer.nextElement();
	}
}
