/*
 * Plain holder for a mailbox's message count and total size, with no logic of its own.
 */
package obnorix.Mail;

import app.crypto.support.DestructibleObject;

public class TElPOP3MailboxInfo extends DestructibleObject
{
    public int Messages;
    public long TotalSize;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElPOP3MailboxInfo()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
