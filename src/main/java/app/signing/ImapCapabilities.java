/*
 * Captures an IMAP client's advertised capabilities in three copyable fields: a space-joined
 * capability string, a comma-joined list of the AUTH= mechanisms, and a bit set of two server
 * flags. readCapabilities rebuilds all three from a client, reset clears them, and copyFrom copies
 * them from another instance.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Mail.TElIMAPClient;

/*
 * Snapshot of IMAP CAPABILITY data: the capability list, the AUTH
 * mechanisms, and the login-disabled / idle-supported flags.
 */
public final class ImapCapabilities extends CloneableState {

    /**
     * Bit 0x1 is set when the client reports login disabled, and bit 0x2 when it reports IDLE
     * support.
     */
    public long flags;

    public String authMechanisms;

    public String capabilities;

    @Override
    public final CloneableState newInstance() {
        return new ImapCapabilities();
    }

    @Override
    public final void copyFrom(final CloneableState source) {
        // A null source clears this instance instead of copying, and a source of another type goes
        // to throwInvalidCast.
        if (source == null)
            reset();
        else {
            if (!(source instanceof ImapCapabilities)) {
                ValueUtils.throwInvalidCast();
                return;
            }
            final ImapCapabilities src = (ImapCapabilities) source;
            this.capabilities = src.capabilities;
            this.flags = src.flags;
            this.authMechanisms = src.authMechanisms;
        }
    }

    public final void readCapabilities(final TElIMAPClient client) {
        // Resetting first keeps a repeated read from appending to earlier results. For example,
        // IMAP4rev1, AUTH=PLAIN and IDLE give "IMAP4rev1 AUTH=PLAIN IDLE" and the mechanisms
        // "PLAIN".
        reset();
        if (client == null)
            return;
        final int count = client.getCapabilities().getCount() - 1;
        for (int i = 0; i <= count; ++i) {
            final String capability = client.getCapabilities().getString(i);
            if (ValueUtils.isNullOrEmpty(this.capabilities))
                this.capabilities = capability;
            else
                this.capabilities += " " + (capability != null ? capability : "");
            if (SBStrUtils.stringStartsWith(capability, "AUTH=", true)) {
                // Index 5 skips the five characters of the AUTH= prefix, leaving only the
                // mechanism name.
                final String authMech = SBStrUtils.stringSubstring(capability, 5);
                if (ValueUtils.isNullOrEmpty(this.authMechanisms))
                    this.authMechanisms = authMech;
                else
                    this.authMechanisms += ("," + (authMech != null ? authMech : ""));
            }
        }
        if (client.getLoginDisabled())
            this.flags |= 0x1;
        if (client.getIdleSupported())
            this.flags |= 0x2;
    }

    public ImapCapabilities() {
        reset();
    }

    public final void reset() {
        this.capabilities = "";
        this.flags = 0;
        this.authMechanisms = "";
    }

}
