/*
 * Registers the PGP/MIME and PGP/Keys message part handler classes with the SBMIME handler
 * registry, and defines flag constants for message types and error bits. The static block does the
 * registration when the class is first loaded. initialize() runs the same step again, and
 * internalFinalize removes both handler classes.
 */
package obnorix.PGP.MIME;

import obnorix.MIME.SBMIME;

public final class SBPGPMIME
{

    public SBPGPMIME()
    {
    }

    /**
     * The class is already loaded by the time this is called, so its static block has already run
     * internalInitialize once.
     */
    public static final void initialize()
    {
        internalInitialize();
    }

    private static final void finalizeModule()
    {
        internalFinalize();
    }

    public static final void internalInitialize()
    {
        SBMIME.RegisteredMessagePartHandlers.addHandler(obnorix.PGP.MIME.TElMessagePartHandlerPGPMime.class);
        SBMIME.RegisteredMessagePartHandlers.addHandler(obnorix.PGP.MIME.TElMessagePartHandlerPGPKeys.class);
    }

    public static final void internalFinalize()
    {
        SBMIME.RegisteredMessagePartHandlers.removeHandler(obnorix.PGP.MIME.TElMessagePartHandlerPGPMime.class);
        SBMIME.RegisteredMessagePartHandlers.removeHandler(obnorix.PGP.MIME.TElMessagePartHandlerPGPKeys.class);
    }

    /**
     * The pmt values are single bits (1, 2, 4, 8), so message types can be combined in one mask.
     */
    public static final byte pmtUnknown = 0x0001;
    public static final byte pmtSigned = 0x0002;
    public static final byte pmtEncrypted = 0x0004;
    public static final byte pmtSignedEncrypted = 0x0008;
    public static final byte pmeUnknown = 0x0001;
    public static final byte pmePGPPartNotFound = 0x0002;
    public static final byte pmeInvalidSignature = 0x0004;
    public static final byte pmeUnverifiableSignature = 0x0008;
    public static final byte pmeRecipientKeyNotFound = 0x0010;
    public static final byte pmeSenderKeyNotFound = 0x0020;
    public static final byte pmeNoRecipients = 0x0040;
    /**
     * The cast is needed because 0x80 (128) exceeds the byte maximum of 127, so the stored value
     * is -128 with the same bit pattern.
     */
    public static final byte pmeNoSigners = (byte)0x0080;
    /**
     * The value 0x0100 needs nine bits, which is why this constant and pmeLast are shorts while
     * the others are bytes.
     */
    public static final short pmeActionNotSelected = 0x0100;
    public static final byte pkeUnknown = 0x0001;
    public static final byte pkeKeysPartNotFound = 0x0002;
    public static final byte pkeNoPublicKeys = 0x0004;
    public static final byte pmeFirst = 1;
    public static final byte pkeFirst = 1;
    public static final short pmeLast = 0x0100;
    /**
     * Equals pkeNoPublicKeys, the highest key error bit.
     */
    public static final byte pkeLast = 4;

    static 
    {
        internalInitialize();
    }
}
