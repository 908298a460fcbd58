/*
 * Package-private NestedVariables subclass holding just one field, self, a TElPOP3Client
 * reference.
 */
package obnorix.Mail;

import app.crypto.support.NestedVariables;

final class MessageSizeScope extends NestedVariables
{
	public TElPOP3Client self;

	public MessageSizeScope()
	{
	}
}
