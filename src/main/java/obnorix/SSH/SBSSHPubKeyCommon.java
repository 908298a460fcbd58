/*
 * Declares a buffer size and the status codes of the SSH public key subsystem. The codes run from
 * 0 to 9 with no gaps, and each fits in a byte.
 */
package obnorix.SSH;

public final class SBSSHPubKeyCommon
{
    /**
     * 16384 is 2 to the power 14.
     */
    public final static short BUFFER_SIZE = (short)16384;
    public final static byte SSH_PUBLICKEY_ACCESS_DENIED = (byte)1;
    public final static byte SSH_PUBLICKEY_ATTRIBUTE_NOT_SUPPORTED = (byte)9;
    public final static byte SSH_PUBLICKEY_GENERAL_FAILURE = (byte)7;
    public final static byte SSH_PUBLICKEY_KEY_ALREADY_PRESENT = (byte)6;
    public final static byte SSH_PUBLICKEY_KEY_NOT_FOUND = (byte)4;
    public final static byte SSH_PUBLICKEY_KEY_NOT_SUPPORTED = (byte)5;
    public final static byte SSH_PUBLICKEY_REQUEST_NOT_SUPPORTED = (byte)8;
    public final static byte SSH_PUBLICKEY_STORAGE_EXCEEDED = (byte)2;
    /**
     * Only 0 marks success; every other code in this set names a distinct failure.
     */
    public final static byte SSH_PUBLICKEY_SUCCESS = (byte)0;
    public final static byte SSH_PUBLICKEY_VERSION_NOT_SUPPORTED = (byte)3;
}
