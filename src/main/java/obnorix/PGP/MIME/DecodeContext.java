package obnorix.PGP.MIME;

import app.crypto.support.Copyable;

// Holds the locals shared with a nested procedure of TElMessagePartHandlerPGPMime.
final class DecodeContext extends Copyable
{

    public DecodeContext()
    {
    }

    /**
     * Back-reference to the handler whose nested procedure reads and writes these fields.
     */
    public TElMessagePartHandlerPGPMime handler;
    public String HeaderCharset;
    public String BodyCharset;
    public boolean IgnoreHeaderNativeCharset;
    public boolean IgnoreBodyNativeCharset;
    public boolean bActivatePartHandlers;
    /**
     * Held as short rather than byte, so option values above 127 fit.
     */
    public short AOptions;
}
