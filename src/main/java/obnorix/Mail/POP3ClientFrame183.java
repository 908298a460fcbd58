package obnorix.Mail;

import app.crypto.support.NestedVariables;

/**
 * Holds a single TElPOP3Client reference and has no logic.
 */
final class POP3ClientFrame183 extends NestedVariables
{
	public TElPOP3Client client;

	public POP3ClientFrame183()
	{
	}
}
