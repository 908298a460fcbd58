/*
 * Holds a static table of error message texts that callers pick by array position.
 */
package app.signing;

/**
 * Error message strings.
 */
public abstract class XmlErrorMessages {
	/**
	 * Order matters, because each index selects one message.
	 */
	public static final String[] messages = { "The input file does not exist", "Data file does not exist", "",
			"Unsupported hash algorithm", "Unsupported key type", "", "Unsupported encryption algorithm",
			"XML element not found", "XML element has no ID" };
}
