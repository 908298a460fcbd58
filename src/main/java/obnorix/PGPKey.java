/*
 * Presents a PgpKeyHolder as a PGP key whose properties come back as plain ints, booleans and
 * strings. Most getters read the holder's customSecretKey first, fall back to customPublicKey, and
 * return 0, false or "" when neither is set. getPrimaryKeyID reads the holder's secretKey and
 * publicKey fields instead, and several getters pass straight through to the holder. The holder is
 * shared by reference through the PgpKeyHolder constructor and getKeyData, so changes made through
 * either side show on both, while clone gives the copy a holder of its own.
 */
package obnorix;

import java.util.Date;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.PgpAlgorithmUtils;
import app.signing.PgpKeyHolder;
import app.signing.ValueUtils;

import obnorix.Base.SBDateUtils;
import obnorix.PGP.SBPGPUtils;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PGP.TSBPGPProtectionType;

public class PGPKey implements Cloneable {
    /**
     * Named int protection levels, the same int type that getProtection returns from
     * PgpAlgorithmUtils.protectionToLevel.
     */
    public static final int pptNone = 0;
    public static final int pptLow = 1;
    public static final int pptNormal = 2;
    public static final int pptHigh = 3;
    /**
     * Only the constructors assign this holder, and every accessor reads it.
     */
    private PgpKeyHolder keyData;

    public PGPKey() {
        keyData = new PgpKeyHolder();
    }

    @Override
    public Object clone() {
        // newInstance plus copyFrom builds a separate holder, so the clone does not share this
        // key's holder object; the cast assumes newInstance yields a PgpKeyHolder.
        CloneableState instance = this.keyData.newInstance();
        instance.copyFrom(this.keyData);
        return new PGPKey((PgpKeyHolder) instance);
    }

    /**
     * The secret key is checked first, so when the holder carries both keys the secret key's value
     * wins; 0 means no key is loaded.
     */
    public int getBitsInKey() {
        if (keyData.customSecretKey != null) {
            return keyData.customSecretKey.getBitsInKey();
        } else if (keyData.customPublicKey != null) {
            return keyData.customPublicKey.getBitsInKey();
        } else {
            return 0;
        }
    }

    public boolean getCanEncrypt() {
        if (keyData.customSecretKey != null) {
            return keyData.customSecretKey.isEncryptingKey(true);
        } else if (keyData.customPublicKey != null) {
            return keyData.customPublicKey.isEncryptingKey(true);
        } else {
            return false;
        }
    }

    public boolean getCanSign() {
        if (keyData.customSecretKey != null) {
            return keyData.customSecretKey.isSigningKey(true);
        } else if (keyData.customPublicKey != null) {
            return keyData.customPublicKey.isSigningKey(true);
        } else {
            return false;
        }
    }

    public String getCurve() {
        // The initial 0 is never mapped, because the no-key branch returns "" before the curve
        // name lookup.
        int curve = 0;
        if (keyData.customSecretKey != null) {
            curve = keyData.customSecretKey.getCurve();
        } else if (keyData.customPublicKey != null) {
            curve = keyData.customPublicKey.getCurve();
        } else {
            return "";
        }

        return PgpAlgorithmUtils.curveIdToName(curve);
    }

    public boolean getEnabled() {
        if (keyData.customSecretKey != null) {
            return keyData.customSecretKey.getEnabled();
        } else if (keyData.customPublicKey != null) {
            return keyData.customPublicKey.getEnabled();
        } else {
            return false;
        }
    }

    public String getEncryptionAlgorithm() {
        // Only the secret key supplies this, so a key with just a public part yields "".
        return keyData.customSecretKey != null ? PgpAlgorithmUtils.symAlgToName(keyData.customSecretKey.getEncryptionAlgorithm()) : "";
    }

    public boolean getIsPublic() {
        // True whenever any key is loaded, including a holder that has only a secret key.
        return keyData.customPublicKey != null || keyData.customSecretKey != null;
    }

    public String getKeyFP() {
        if (keyData.customSecretKey != null) {
            return SBPGPUtils.keyFP2Str(keyData.customSecretKey.keyFP());
        } else if (keyData.customPublicKey != null) {
            return SBPGPUtils.keyFP2Str(keyData.customPublicKey.keyFP());
        } else {
            return "";
        }
    }

    public boolean getPassphraseValid() {
        // Without a secret key there is nothing to check, so this reports false.
        return keyData.customSecretKey != null ? keyData.customSecretKey.passphraseValid() : false;
    }

    public String getPrimaryKeyID() {
        // Unlike the other getters this uses secretKey and publicKey rather than the custom
        // fields, and with neither present it gives the same string as getKeyID.
        if (keyData.secretKey != null) {
            return SBPGPUtils.keyID2Str(keyData.secretKey.keyID(), true);
        } else if (keyData.publicKey != null) {
            return SBPGPUtils.keyID2Str(keyData.publicKey.keyID(), true);
        } else {
            return keyData.getKeyId();
        }

    }

    public int getProtection() {
        // A key without a secret part keeps ptNone, so its level is whatever protectionToLevel
        // maps ptNone to.
        TSBPGPProtectionType protection = TSBPGPProtectionType.ptNone;
        if (keyData.customSecretKey != null) {
            protection = keyData.customSecretKey.getProtection();
        }
        return PgpAlgorithmUtils.protectionToLevel(protection);
    }

    public String getPublicKeyAlgorithm() {
        int algorithm = 0;
        if (keyData.customSecretKey != null) {
            algorithm = keyData.customSecretKey.getPublicKeyAlgorithm();
        } else if (keyData.customPublicKey != null) {
            algorithm = keyData.customPublicKey.getPublicKeyAlgorithm();
        } else {
            return "";
        }

        return PgpAlgorithmUtils.publicKeyAlgToName(algorithm);
    }

    public int getQBits() {
        if (keyData.customSecretKey != null) {
            return keyData.customSecretKey.getQBits();
        } else if (keyData.customPublicKey != null) {
            return keyData.customPublicKey.getQBits();
        } else {
            return 0;
        }
    }

    public String getTimestamp() {
        Date timeStamp = null;
        if (keyData.customSecretKey != null) {
            timeStamp = keyData.customSecretKey.getTimeStamp();
        } else if (keyData.customPublicKey != null) {
            timeStamp = keyData.customPublicKey.getTimeStamp();
        } else {
            return "";
        }

        return ValueUtils.formatDateTime(timeStamp);
    }

    public String getValidTo() {
        Date validTo;
        // ts stays "" when no key is loaded, which routes to the 100-year default below.
        String ts = "";
        if (keyData.customSecretKey != null) {
            ts = ValueUtils.formatDateTime(keyData.customSecretKey.getTimeStamp());
        } else if (keyData.customPublicKey != null) {
            ts = ValueUtils.formatDateTime(keyData.customPublicKey.getTimeStamp());
        }

        // With no key, or with expires at 0 or below, the key counts as valid until now plus 100
        // years; otherwise, for example, expires 30 gives the key timestamp plus 30 days.
        if (ValueUtils.isNullOrEmpty(ts) || keyData.getExpires() <= 0) {
            validTo = SBDateUtils.dateTimeAddYears(SBDateUtils.dateTimeUtcNow(), 100);
        } else {
            if (keyData.customSecretKey != null) {
                ts = ValueUtils.formatDateTime(keyData.customSecretKey.getTimeStamp());
            } else if (keyData.customPublicKey != null) {
                ts = ValueUtils.formatDateTime(keyData.customPublicKey.getTimeStamp());
            }
            // The timestamp is formatted and then parsed back, so the result keeps only the
            // precision that ValueUtils formatting keeps.
            validTo = SBDateUtils.dateTimeAddDays(ValueUtils.parseDateTime(ts), keyData.getExpires());
        }
        return ValueUtils.formatDateTime(validTo);
    }

    public int getVersion() {
        if (keyData.customSecretKey != null) {
            return keyData.customSecretKey.getVersion();
        } else if (keyData.customPublicKey != null) {
            return keyData.customPublicKey.getVersion();
        } else {
            return 0;
        }
    }

    /**
     * This does nothing when neither key is present. Holder failures are rethrown as
     * ObnoRixException.
     */
    public void setEnabled(boolean value) throws ObnoRixException {
        try {
            // Only one key receives the flag: the secret key when present, otherwise the public
            // key.
            if (keyData.customSecretKey != null) {
                keyData.customSecretKey.setEnabled(value);
            } else if (keyData.customPublicKey != null) {
                keyData.customPublicKey.setEnabled(value);
            }
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public PGPKey(String data) throws ObnoRixException {
        keyData = null;
        try {
            // If parsing fails, the wrapped exception propagates, so no PGPKey is returned with a
            // null holder.
            keyData = new PgpKeyHolder(data);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public PGPKey(PgpKeyHolder keyData) {
        // The given holder is stored as is; PGPKeyList.wrapKey builds its items through this
        // constructor.
        this.keyData = keyData;
    }

    public PgpKeyHolder getKeyData() {
        // Returns the live holder, so changes to it show through this key.
        return keyData;
    }

    public boolean getIsSecret() {
        return keyData.hasSecretKey();
    }

    public boolean getIsSubkey() {
        return keyData.isSubkey();
    }

    public String getKeyID() {
        return keyData.getKeyId();
    }

    public String getPassphrase() {
        return keyData.getPassphrase();
    }

    public String getUsername() {
        return keyData.getUserName();
    }

    public void setPassphrase(String value) throws ObnoRixException {
        try {
            // Holder failures are rethrown as ObnoRixException, as in setEnabled.
            keyData.setPassphrase(value);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }
}
