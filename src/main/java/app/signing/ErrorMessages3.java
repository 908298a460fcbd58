package app.signing;

public abstract class ErrorMessages3
{
	/**
	 * Holds one message text, at index 0.
	 */
	public static final String[] messages =
	{
		"Unsupported file operation",
	};
}
