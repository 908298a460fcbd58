/*
 * Converts between integer codes and SSH library values: strict key-exchange modes to 0 through 3,
 * key type codes to names, and format flags to key formats.
 */
package app.signing;

import obnorix.SSH.TSBSSHKeyFormat;
import obnorix.SSH.TSBSSHStrictKexMode;

public abstract class SshCodes {

    /**
     * Null and any mode other than the three listed both give 3.
     */
    public static int strictKexModeToInt(TSBSSHStrictKexMode mode){
        if (mode == null) return 3;
        if (mode == TSBSSHStrictKexMode.skmUnaware) return 0;
        if (mode == TSBSSHStrictKexMode.skmTry) return 1;
        if (mode == TSBSSHStrictKexMode.skmTryOrUseUnaffectedAlgs) return 2;
        return 3;
    }

    /**
     * Codes 0 to 3 return from the switch. Any other code, e.g. 7, ends in "Not specified".
     */
    public static String keyTypeName(int keyFlags){
        switch (keyFlags) {
            case 0: return "RSA";
            case 1: return "DSS";
            case 2: return "ECDSA";
            case 3: return "EDDSA";
        }
        if (keyFlags == 0) return "RSA";
        else if (keyFlags == 1) return "DSS";
        else if (keyFlags == 2) return "ECDSA";
        else if (keyFlags == 3) return "EDDSA";
        return "Not specified";
    }

    /**
     * Flags run from 0 to 9. Flag 0 and every unknown flag both yield kfOpenSSH, so the result
     * alone cannot tell them apart.
     */
    public static TSBSSHKeyFormat keyFormatOf(int flag){
        switch (flag){
            case 0: return TSBSSHKeyFormat.kfOpenSSH;
            case 4: return TSBSSHKeyFormat.kfX509;
            case 1: return TSBSSHKeyFormat.kfOpenSSH2;
            case 2: return TSBSSHKeyFormat.kfIETF;
            case 3: return TSBSSHKeyFormat.kfPuTTY;
            case 5: return TSBSSHKeyFormat.kfBinary;
            case 6: return TSBSSHKeyFormat.kfSSH1;
            case 7: return TSBSSHKeyFormat.kfPGP;
            case 8: return TSBSSHKeyFormat.kfPKCS8;
            case 9: return TSBSSHKeyFormat.kfPuTTY3;
            default: return TSBSSHKeyFormat.kfOpenSSH;
        }
    }
}
