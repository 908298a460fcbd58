/*
 * Holds three fixed user-kind name strings for OTP, HOTP and TOTP.
 */
package obnorix.PKI;

public final class SBOTPServer {

    public final static String OTPUser = "OTPUser";

    public final static String HOTPUser = "HOTPUser";

    public final static String TOTPUser = "TOTPUser";
}
