/*
 * Holds a mailbox's status counters and flags as plain fields. The fields are filled from a
 * TElIMAPMailBoxState by loadFromState, copied field by field by copyFrom, and zeroed by reset.
 */
package app.signing;

import obnorix.Mail.TElIMAPMailBoxState;

public final class MailboxState extends app.signing.CloneableState
{
    public int flags;
    public String name;
    public int nextUID;
    public int permanentFlags;
    public boolean readOnly;
    public int recentMessages;
    public int totalMessages;
    public int uidValidity;
    public int extra;

    /**
     * name is set here only, because reset leaves name alone.
     */
    public MailboxState()
    {
        this.name = "";
        this.reset();
    }

    @Override
    public app.signing.CloneableState newInstance()
    {
        return new MailboxState();
    }

    @Override
    public void copyFrom(app.signing.CloneableState x)
    {
        // A null source resets the numbers and flags but keeps the current name.
        if (x == null)
        {
            this.reset();
        }
        else if (x instanceof app.signing.MailboxState)
        {
            this.flags = ((app.signing.MailboxState)x).flags;
            this.name = ((app.signing.MailboxState)x).name;
            this.nextUID = ((app.signing.MailboxState)x).nextUID;
            this.permanentFlags = ((app.signing.MailboxState)x).permanentFlags;
            this.readOnly = ((app.signing.MailboxState)x).readOnly;
            this.recentMessages = ((app.signing.MailboxState)x).recentMessages;
            this.totalMessages = ((app.signing.MailboxState)x).totalMessages;
            this.uidValidity = ((app.signing.MailboxState)x).uidValidity;
            this.extra = ((app.signing.MailboxState)x).extra;
        }
        else
        {
            // Any type other than MailboxState is rejected.
            throw app.signing.ValueUtils.exInvalidCloneableType();
        }
    }

    /**
     * Copies the library state's values but leaves name and extra untouched; a null state resets
     * them instead.
     */
    public void loadFromState(TElIMAPMailBoxState state)
    {
        if (state == null)
        {
            this.reset();
        }
        else
        {
            // Each flags value goes through a short cast and the helper before being stored as an
            // int.
            this.flags = app.signing.ObnoRixHelper.toIntFlags((short)state.getFlags());
            this.nextUID = state.getNextUID();
            this.permanentFlags = app.signing.ObnoRixHelper.toIntFlags((short)state.getPermanentFlags());
            // readOnly is the inverse of the state's read-write flag.
            this.readOnly = !state.getReadWrite();
            this.recentMessages = state.getRecentMessages();
            this.totalMessages = state.getTotalMessages();
            this.uidValidity = state.getUIDValidity();
        }
    }

    public void reset()
    {
        this.flags = 0;
        this.nextUID = 0;
        this.permanentFlags = 0;
        this.readOnly = false;
        this.recentMessages = 0;
        this.totalMessages = 0;
        this.uidValidity = 0;
        this.extra = 0;
    }
}
