package obnorix.PGP.MIME;

import app.crypto.support.Copyable;

import obnorix.MIME.TAnsiStringMIMEStream;
import obnorix.MIME.TElHeaderEncoding;

// Holds the locals shared with a nested procedure of TElMessagePartHandlerPGPMime.
final class AssembleContext extends Copyable
{

    /**
     * Holds the state for one call of the nested procedure; a new instance starts with every field
     * at its default.
     */
    public AssembleContext()
    {
    }

    public TElMessagePartHandlerPGPMime handler;
    public TAnsiStringMIMEStream Destination;
    /**
     * Starts at auto-detect, so the nested procedure uses it unless the caller assigns another
     * encoding.
     */
    public TElHeaderEncoding HeaderEncoding = TElHeaderEncoding.heAutoDetect;
    public String Charset;
}
