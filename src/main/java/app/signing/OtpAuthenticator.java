/*
 * Checks one-time passwords for users kept in userStore, choosing the check from each user's OTP
 * algorithm: 1 runs an HOTP counter check, 2 a TOTP time check. Each check builds a new library
 * server per call and passes the shared delta to it. Exceptions go to ErrorHandler.handle, and the
 * result stays false if that returns. TOTP checks use the current UTC time unless
 * parseTimeReference has pinned timeReference. resetState clears both the users and that pin.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.PKI.TElHOTPServer;
import obnorix.PKI.TElTOTPServer;

public final class OtpAuthenticator extends BaseComponent {
    public Date timeReference;
    /**
     * Passed to each HOTP and TOTP server through setDelta before every check.
     */
    public int delta;
    public DocumentMarker owner;

    public final UserCollection userStore;

    /**
     * Starts as the same object as userStore. verifyPassword reads userStore directly.
     */
    public UserCollection activeStore;

    public final void setDelta(int value) {
        this.delta = value;
    }

    public final boolean verifyPassword(String userName, String password) {
        boolean result = false;
        boolean found = false;
        // The first user whose name matches and whose algorithm is 1 or 2 decides the result. The
        // continue in the default branch resumes this for loop, so a later user with the same name
        // can still match. If none matches, the user counts as not found.
        for (int i = 0, __end = this.userStore.items.size() - 1; i <= __end; ++i) {
            if (SBStrUtils.stringEquals(this.userStore.getUser(i).info.getName(), userName, true)) {
                switch (this.userStore.getUser(i).info.getOTPAlgorithm()) {
                    case 1: result = this.verifyHotp(this.userStore.getUser(i).info.getPasswordLen(), this.userStore.getUser(i).info.getOTPValue(), password, this.userStore.getUser(i).info.getKeySecret()); break;
                    case 2: result = this.verifyTotp(this.userStore.getUser(i).info.getKeySecret(), this.userStore.getUser(i).info.getPasswordLen(), this.userStore.getUser(i).info.getOTPValue(), AlgorithmNames.hashAlgorithmName(this.userStore.getUser(i).info.getHashAlgorithm()), password); break;
                    // users with an unsupported algorithm are skipped
                    default: continue;
                }
                found = true;
                break;
            }
        }
        if (!found) ValueUtils.throwHexError(25165825, "User not found");
        return result;
    }

    public final void parseTimeReference(String value) {
        this.timeReference = ValueUtils.parseDateTime(value);
    }

    public OtpAuthenticator(Object owner, Object values) {
        super(owner, values);
        // Any other owner type leaves the owner field null, though it is still passed to
        // BaseComponent.
        if (owner instanceof DocumentMarker) this.owner = (DocumentMarker)owner;
        this.userStore = new UserCollection();
        this.activeStore = this.userStore;
        this.resetState();
        RetrieverRegistry.getInstance().ensureInitialized();
    }

    /**
     * The base reset runs before the users and the time reference are cleared.
     */
    @Override public final void reset5() throws ClassNotFoundException {
        super.reset5();

        this.resetState();
    }

    public final void resetState() {
        UserCollection coll = this.userStore;
        coll.clearElements();
        coll.afterClear();
        // An empty date makes verifyTotp fall back to the current UTC time.
        this.timeReference = SBDateUtils.emptyDateTime();
    }

    public final boolean verifyHotp(int length, int _value, String password, byte[] secret) {
        boolean __result = false;
        TElHOTPServer totp = new TElHOTPServer(null);
        try {
            totp.setDelta(this.delta);
            try {
                __result = totp.isPasswordValid(secret, length, _value, password);
            } catch (Exception e) {
                ErrorHandler.handle(e);
            }
        } finally {
        }
        return __result;
    }

    public final boolean verifyTotp(byte[] initialKey, int timeSlice, int timeWindow, String hashAlgorithm, String pass) {
        boolean __result = false;
        TElTOTPServer totp = new TElTOTPServer(null);
        try {
            totp.setDelta(this.delta);
            try {
                if (SBDateUtils.isEmptyDateTime(this.timeReference))
                    __result = totp.isPasswordValid(initialKey, timeSlice, timeWindow, HashCodes.hashIdOf(hashAlgorithm), pass, SBDateUtils.dateTimeUtcNow());
                else __result = totp.isPasswordValid(initialKey, timeSlice, timeWindow, HashCodes.hashIdOf(hashAlgorithm), pass, this.timeReference);
            } catch (Exception e) {
                ErrorHandler.handle(e);
            }
        } finally {
        }
        return __result;
    }

    @Override public final String getProperty(String PropID) {
        return super.getProperty(PropID);
    }

    @Override public final void setProperty(String PropID, String PropValue) {
        super.setProperty(PropID, PropValue);
    }
}
