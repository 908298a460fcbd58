package obnorix.PGP.MIME;

import app.crypto.support.Copyable;

// Holds the locals shared with a nested procedure of TElMessagePartHandlerPGPMime.
final class PgpMimeNestedVars34 extends Copyable
{

    public PgpMimeNestedVars34()
    {
    }

    /**
     * Back-reference to the handler whose nested procedure reads and writes these fields.
     */
    public TElMessagePartHandlerPGPMime owner;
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
