package obnorix.Office;

import app.crypto.support.Copyable;

import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TZlibContext;

// Local variables shared with nested routines.
final class EncryptStreamState extends Copyable {
    /**
     * Only ZlibCtx is created with each instance; every other reference starts null and every
     * count starts at zero until assigned.
     */
    public  long hiddenBytesToHashLeft;
    public  TElHashFunction hiddenHashFunc;
    public  TZlibContext ZlibCtx = new TZlibContext();
    public  byte[] hiddenOutBuffer;
    /**
     * handler defaults to null and has to be set before nested use.
     */
    public  int hiddenOutSize;
    public  long BytesToHashLeft;
    /**
     * The constructor leaves handler null; whoever creates this must fill it in.
     */
    public  TElStream Dest;
    public  TElOpenOfficeXMLManifestFileEntry FileEntry;
    public  TElHashFunction HashFunc;
    public  byte[] OutBuffer;
    public  int OutSize;
    public TElOpenOfficeEncryptionHandler handler;
    public EncryptStreamState() { super(); }
}
