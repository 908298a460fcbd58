/*
 * Fixed error message texts, looked up by their position.
 */
package app.signing;

public abstract class FtpErrorMessages
{
	public static final String[] messages =
	{
		"Unsupported file operation",
	};
}
