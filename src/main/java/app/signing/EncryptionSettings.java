/*
 * Holds encryption options as public fields, with reset supplying the defaults that the
 * constructor applies, such as AES128, SHA256 and integrity checking on.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.SBDateUtils;

/** Stores encryption settings. */
public final class EncryptionSettings extends CloneableState {
    public int level;
    public Date timestamp;
    public boolean enabled;
    public String cipher;
    public String digest;
    public boolean compressed;
    public int keyLength;
    public boolean checkIntegrity;
    public boolean strict;

    @Override
    public final CloneableState newInstance() {
        return new EncryptionSettings();
    }
    
    public final void reset() {
        level = 0;
        timestamp = ValueUtils.fromOleDate(0);
        enabled = false;
        cipher = "AES128";
        digest = "SHA256";
        compressed = false;
        keyLength = 0;
        checkIntegrity = true;
        strict = false;
    }
    
    @Override
    public final void copyFrom(CloneableState other_) {
        // A null source resets to the defaults instead of failing, so copyFrom(null) behaves like
        // reset().
        if (other_ == null) {
            reset();
            return;
        }
        if (!(other_ instanceof EncryptionSettings)) ValueUtils.throwInvalidObjectType();
        final EncryptionSettings other = (EncryptionSettings)other_;
        level = other.level;
        // The timestamp goes through SBDateUtils.dateTimeClone; every other field is a primitive
        // or an immutable string and is assigned directly.
        timestamp = SBDateUtils.dateTimeClone(other.timestamp);
        enabled = other.enabled;
        cipher = other.cipher;
        digest = other.digest;
        compressed = other.compressed;
        keyLength = other.keyLength;
        checkIntegrity = other.checkIntegrity;
        strict = other.strict;
    }
    
    public EncryptionSettings() {
        super();
        reset();
    }
}
