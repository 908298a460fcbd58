/*
 * Shared constants for the PGP stream classes: byte state codes for each stream state machine,
 * plus two byte constants used for a cleartext signed message. Each group of states counts from 0
 * on its own, so a code only means something when compared within its group, and STATE_STRM_OVER
 * marks a finished stream. HEADER and HASHLINE are filled by internalInitialize from the static
 * initializer when the class loads, and internalFinalize empties them again.
 */
package obnorix.PGP;

import obnorix.Base.ByteArrayHelper;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public final class SBPGPStreams {
    static final byte SB_PGP_ARMOR_BLOCK_SIZE = (byte)16;

    static final byte STATE_STRM_ENVELOPE_START = (byte)0;

    static final byte STATE_STRM_ENVELOPE_DATA = (byte)1;

    static final byte STATE_STRM_UNENVELOPE_START = (byte)0;

    static final byte STATE_STRM_UNENVELOPE_DATA = (byte)1;

    static final byte STATE_STRM_ENCRYPT_START = (byte)0;

    static final byte STATE_STRM_ENCRYPT_DATA = (byte)1;

    static final byte STATE_STRM_CLEARTEXT_VERIFY_START = (byte)0;

    static final byte STATE_STRM_CLEARTEXT_VERIFY_HEADER = (byte)1;

    static final byte STATE_STRM_CLEARTEXT_VERIFY_DATA = (byte)2;

    static final byte STATE_STRM_CLEARTEXT_VERIFY_SIG = (byte)3;

    static final byte STATE_STRM_ONEPASS_VERIFY_START = (byte)0;

    static final byte STATE_STRM_ONEPASS_VERIFY_CONT = (byte)2;

    static final byte STATE_STRM_ONEPASS_VERIFY_SIGPKT = (byte)3;

    static final byte STATE_STRM_DECRYPT_START = (byte)0;

    static final byte STATE_STRM_DECRYPT_ESKS = (byte)1;

    static final byte STATE_STRM_DECRYPT_DATA = (byte)(byte)(int)(2 & 0xFF);

    static final byte STATE_STRM_DECRYPT_DATA_PREFIX = (byte)3;

    static final byte STATE_STRM_DEARMOR_START = (byte)0;

    static final byte STATE_STRM_DEARMOR_HEADERS = (byte)1;

    static final byte STATE_STRM_DEARMOR_DATA = (byte)2;

    static final byte STATE_STRM_DEARMOR_CRC = (byte)3;

    static final byte STATE_STRM_DEARMOR_FOOTER = (byte)4;

    /**
     * 255 masked with 0xFF is still 255; narrowed to a byte it reads back as -1 unless masked
     * again.
     */
    static final byte STATE_STRM_OVER = (byte)(byte)(int)(255 & 0xFF);

    static final byte STATE_STRM_START = (byte)0;

    static TByteArrayConst HEADER = new TByteArrayConst();

    static TByteArrayConst HASHLINE = new TByteArrayConst();

    public static final void internalInitialize() {
        // HEADER takes the signed-message begin line, CRLF included, and HASHLINE takes the result
        // built with the "Hash: " prefix.
        ByteArrayHelper.deepCopyAndAssign(TByteArrayConst.assign(SBUtils.bytesOfString("-----BEGIN PGP SIGNED MESSAGE-----\r\n")), HEADER, "Hash: ").fpcDeepCopy(HASHLINE);
    }

    private static final void SBPGPSTREAMS_$$_finalize_implicit() {
    }

    public static final void internalFinalize() {
        // Both constants are set to null arrays and stay empty until internalInitialize runs
        // again.
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(HEADER);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(HASHLINE);
    }

    static {
        SBPGPStreams.internalInitialize();
    }
}
