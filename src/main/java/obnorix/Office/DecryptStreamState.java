package obnorix.Office;

import app.crypto.support.Copyable;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TZlibContext;

// Local variables shared with nested routines.
final class DecryptStreamState extends Copyable {
    /**
     * handler is null until assigned, so nested routines cannot rely on it earlier.
     */
    public  TElOpenOfficeEncryptionHandler handler;
    public  TElOpenOfficeXMLManifestFileEntry FileEntry;
    public  TElStream Dest;
    public  TElHashFunction HashFunc;
    public  byte[] OutBuffer;
    public  int OutSize;
    public  long BytesToHashLeft;
    /**
     * The inflate context is a record held by value in the frame, so it exists from the start.
     */
    public  TZlibContext ZlibCtx = new TZlibContext();
    public  byte[] hiddenOutBuffer;
    public  TElHashFunction hiddenHashFunc;
    public  long hiddenBytesToHashLeft;
    public  int hiddenOutSize;
    public DecryptStreamState() { super(); }
}
