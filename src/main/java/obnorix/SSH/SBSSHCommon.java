/*
 * Shared SSH helpers and settings: fixed sizes and codes, two global switches, conversion between
 * text and wire bytes, and a lazily created byte array manager shared across the process.
 * sshEncodeString and sshDecodeString mirror each other. Each uses a supplied converter when there
 * is one, and otherwise a UTF-8 or default-encoding path. Both turn null or empty input into an
 * empty result. sshMemoryManager builds its manager once under the global lock and registers it as
 * a global object.
 */
package obnorix.SSH;

public final class SBSSHCommon
{
    /**
     * Byte lengths of Curve25519 and Curve448 values: 32 and 56.
     */
    public final static byte CURVE25519_SIZE = (byte)32;
    public final static byte CURVE448_SIZE = (byte)56;
    public final static short OBFUSCATE_HASH_ITERATIONS = (short)6000;
    public final static byte OBFUSCATE_KEY_LENGTH = (byte)16;
    public final static int OBFUSCATE_MAGIC_VALUE = 200657534;
    public final static short OBFUSCATE_MAX_PADDING = (short)8192;
    public final static byte OBFUSCATE_SEED_LENGTH = (byte)16;
    public final static String SNewPasswordRequest = "New password needed";
    public final static String SSessionRequestintTunnelsAreOnlyAllowed = "Session-requesting tunnel objects are only allowed";
    /**
     * Protocol version codes, 1 and 2.
     */
    public final static short sbSSH1 = (short)1;
    public final static short sbSSH2 = (short)2;
    /**
     * Public, mutable statics: an assignment is seen by every later reader in the process.
     */
    public static obnorix.SSH.TSSHStandardAlgorithmPriorityTemplate G_DefaultAlgorithmPriorityTemplate = obnorix.SSH.TSSHStandardAlgorithmPriorityTemplate.sapDefault;
    public static boolean G_OldClientSideRSAFallback = false;
    /**
     * Stays null until sshMemoryManager first runs, so read it only through that method, which
     * performs the lazy creation.
     */
    static obnorix.Base.TElByteArrayManager G_SSHMemoryManager = null;

    // GSS key exchange algorithms occupy the codes 21..23
    public final static boolean isGSSKexAlgorithm(short algorithm)
    {
        // Example: 20 and 24 give false, while 21, 22 and 23 give true.
        return (int)algorithm >= 21 && (int)algorithm <= 23;
    }

    /**
     * Turns wire bytes into a String. With no converter, utf8 picks UTF-8 over the default
     * encoding. With a converter, the converter's output is read back as UTF-16LE text.
     */
    public final static String sshDecodeString(byte[] buffer, boolean utf8, obnorix.Base.TPlConverter converter)
    {
        String result = null;
        if (((buffer == null) || (buffer.length == 0)))
        {
            result = "";
        }
        else
        {
            if (converter == null)
            {
                if (!utf8)
                    result = obnorix.Base.SBStrUtils.defEncodingToStr(buffer);
                else
                    result = obnorix.Base.SBStrUtils.utf8ToStr(buffer);
            }
            else
            {
                app.crypto.support.AnsiString ansiStr = obnorix.Base.SBUtils.ansiStringOfBytes(buffer);
                app.crypto.support.AnsiString[] refResult = new app.crypto.support.AnsiString[1];
                app.crypto.support.ArrayHelper.initialize(refResult, 0);
                // convert writes its result into refResult[0]. If that result is null, length 0 is
                // passed below instead of calling r.length().
                converter.convert(ansiStr, refResult, (short)0);
                app.crypto.support.AnsiString r = refResult[0];
                result = obnorix.Base.SBUtils.getStringUTF16LE(obnorix.Base.SBUtils.bytesOfAnsiString(r), 0, (r == null ? 0 : r.length()));
            }
        }
        return result;
    }

    /**
     * Reverse of sshDecodeString. With a converter, the text is first made into UTF-16LE bytes,
     * and the converter's output is returned as raw bytes.
     */
    public final static byte[] sshEncodeString(String value, boolean utf8, obnorix.Base.TPlConverter converter)
    {
        byte[] result = null;
        if (((value == null) || (value.length() == 0)))
        {
            result = obnorix.Base.SBUtils.emptyArray();
        }
        else
        {
            if (converter == null)
            {
                if (!utf8)
                    result = obnorix.Base.SBStrUtils.strToDefEncoding(value);
                else
                    result = obnorix.Base.SBStrUtils.strToUTF8(value);
            }
            else
            {
                app.crypto.support.AnsiString ansiStr = obnorix.Base.SBUtils.ansiStringOfBytes(obnorix.Base.SBUtils.getBytesUTF16LEStr(value));
                app.crypto.support.AnsiString[] refResult = new app.crypto.support.AnsiString[1];
                app.crypto.support.ArrayHelper.initialize(refResult, 0);
                converter.convert(ansiStr, refResult, (short)0);
                app.crypto.support.AnsiString r = refResult[0];
                result = obnorix.Base.SBUtils.bytesOfAnsiString(r);
            }
        }
        return result;
    }

    public final static obnorix.Base.TElByteArrayManager sshMemoryManager()
    {
        // The first check skips the lock once the manager exists. The second check, made under the
        // lock, stops two callers racing on first use from both creating and registering a
        // manager.
        if (G_SSHMemoryManager == null)
        {
            obnorix.Base.SBUtils.acquireGlobalLock();
            try
            {
                if (G_SSHMemoryManager == null)
                {
                    G_SSHMemoryManager = new obnorix.Base.TElByteArrayManager();
                    obnorix.Base.SBUtils.registerGlobalObject(G_SSHMemoryManager);
                }
            }
            finally
            {
                // Released in finally so that a failing constructor or registration still frees
                // the global lock.
                obnorix.Base.SBUtils.releaseGlobalLock();
            }
        }
        return G_SSHMemoryManager;
    }
}
