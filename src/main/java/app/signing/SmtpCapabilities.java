/*
 * Captures which SMTP extensions a connected client reported, as plain fields that can be copied
 * between instances through CloneableState. readFrom always clears the fields first and then fills
 * them from the client, folding the extension flags into a single bit mask.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Mail.TElSMTPClient;

public final class SmtpCapabilities extends CloneableState {
    public boolean ehloSupported;
    /**
     * Bit mask set by readFrom: 1 AUTH LOGIN, 2 AUTH PLAIN, 4 BINARY, 8 CHUNKING, 16 DSN, 32 SASL,
     * 64 SIZE, 128 status codes. For example, a server offering AUTH PLAIN and SIZE gives 2 | 64 =
     * 66.
     */
    public long extensionFlags;
    public int maxMessageSize;
    public String saslMechanisms;

    @Override
    public final CloneableState newInstance() {
        return new SmtpCapabilities();
    }

    @Override
    public final void copyFrom(CloneableState other) {
        // A null source clears this instance. A source of any other type is rejected by
        // throwInvalidObjectType before any field is copied.
        if (other == null) {
            this.reset();
        } else {
            if (!(other instanceof SmtpCapabilities)) {
                ValueUtils.throwInvalidObjectType();
            }

            this.ehloSupported = (other instanceof SmtpCapabilities ? (SmtpCapabilities) other : null).ehloSupported;
            this.extensionFlags = (other instanceof SmtpCapabilities ? (SmtpCapabilities) other : null).extensionFlags;
            this.maxMessageSize = (other instanceof SmtpCapabilities ? (SmtpCapabilities) other : null).maxMessageSize;
            this.saslMechanisms = (other instanceof SmtpCapabilities ? (SmtpCapabilities) other : null).saslMechanisms;
        }
    }

    public final void readFrom(TElSMTPClient client) {
        this.reset();
        if (client != null) {
            this.ehloSupported = client.getExtensionEHLOSupported();
            // Extensions and the size limit are read only when EHLO is supported. Otherwise they
            // stay at zero and empty, as set by reset.
            if (this.ehloSupported) {
                if (client.getExtensionAuthLoginSupported()) {
                    this.extensionFlags |= 1L;
                }

                if (client.getExtensionAuthPlainSupported()) {
                    this.extensionFlags |= 2L;
                }

                if (client.getExtensionBinarySupported()) {
                    this.extensionFlags |= 4L;
                }

                if (client.getExtensionChunkingSupported()) {
                    this.extensionFlags |= 8L;
                }

                if (client.getExtensionDSNSupported()) {
                    this.extensionFlags |= 16L;
                }

                if (client.getExtensionSASLLoginSupported()) {
                    this.extensionFlags |= 32L;
                    // The mechanism list is joined with commas, and only when the SASL flag is
                    // set.
                    this.saslMechanisms = SBStrUtils.stringJoin(',', client.getExtSASLMechanisms());
                }

                if (client.getExtensionSizeSupported()) {
                    this.extensionFlags |= 64L;
                }

                if (client.getExtensionStatusCodesSupported()) {
                    this.extensionFlags |= 128L;
                }

                this.maxMessageSize = client.getMaxMessageSize();
            }
        }
    }

    public SmtpCapabilities() {
        this.reset();
    }

    public final void reset() {
        this.ehloSupported = false;
        this.extensionFlags = 0L;
        this.maxMessageSize = 0;
        this.saslMechanisms = "";
    }
}
