/*
 * Package-private NestedVariables subclass whose single field $self refers to a TElSMTPClient.
 */
package obnorix.Mail;

import app.crypto.support.NestedVariables;

final class SMTPClientGenerateEnvidNestedVars extends NestedVariables
{
	public TElSMTPClient $self;

	public SMTPClientGenerateEnvidNestedVars()
	{
	}
}
