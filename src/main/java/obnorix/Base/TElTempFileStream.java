/*
 * Backs a stream with a temporary file opened for reading and writing. The constructor creates the
 * file in the given directory, or the default temp location when none is given, and marks it for
 * deletion on exit. When an input stream is given, the constructor copies it into the file and
 * rewinds to the start. Reads, writes, seeks and length changes go straight to the
 * RandomAccessFile after checkClosed. When an output stream is attached, closing first copies the
 * whole file into it from offset 0 and then closes the file.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class TElTempFileStream extends TElStream
{
    protected String FTempPath;
    protected String FFileName;
    /**
     * Open handle on the temp file; doClose sets it to null after closing.
     */
    protected RandomAccessFile FFile;
    /**
     * Receives the file contents in saveOnClose; while it is null, closing copies nothing.
     */
    protected OutputStream FOutStream;
    
    @Override
    public void Destroy()
    {
        super.Destroy();
    }
    
    public final void clear() throws IOException
    {
        checkClosed();
        FFile.setLength(0);
        // Dropping the output stream as well as truncating means a later close writes nothing to
        // it.
        FOutStream = null;
    }
    
    @Override
    public void doClose()
    {
        try
        {
            // The copy reads through FFile, so it has to run before the file is closed.
            saveOnClose();
            FFile.close();
            FFile = null;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    public String getFileName()
    {
        return FFileName;
    }
    
    @Override
    public long getLength()
    {
        try
        {
            checkClosed();
            return FFile.length();
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    @Override
    public int read(byte[] buffer, int offset, int count)
    {
        try
        {
            checkClosed();
            int readed = FFile.read(buffer, offset, count);
            // RandomAccessFile reports end of file as -1, which is returned here as 0, so callers
            // see 0 bytes read rather than -1 at the end of data.
            if (readed < 0)
                readed = 0;
            return readed;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    public final void saveOnClose() throws IOException
    {
        byte[] data = {};
        if (FOutStream != null)
        {
            // Rewinding makes the copy cover the whole file whatever the current position was.
            FFile.seek(0);
            int readed;
            // Copy buffer of 0xFFFF + 1 = 65536 bytes.
            data = (byte[])ArrayHelper.resize(data, new byte[0xFFFF + 1], false, true);
            try
            {
                // The loop stops only when read returns -1; a read of 0 bytes writes nothing and
                // tries again.
                do 
                {
                    readed = FFile.read(data,0,data != null?data.length:0);
                    if (readed > 0)
                        FOutStream.write(data,0,readed);
                }while (!(readed == -1));
            }
            catch (Exception e)
            {
                // The exception propagates only when defaultExceptionHandler returns true;
                // otherwise the copy stops quietly and close goes on.
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw e;
            }
        }
    }
    
    @Override
    public long seek(long offset, TSBSeekOrigin origin)
    {
        try
        {
            checkClosed();
            // 0 = from beginning, 1 = from current position, 2 = from end
            switch (origin.fpcOrdinal())
            {
                case 0: 
                    FFile.seek(offset);
                    break;
                case 1: 
                    FFile.seek(FFile.getFilePointer() + offset);
                    break;
                case 2: 
                    FFile.seek(FFile.length() + offset);
                    break;
            }
            // Returns the new absolute position: with a 100-byte file, origin ordinal 2 and offset
            // -10 give 90. An ordinal other than 0 to 2 leaves the position unchanged and returns
            // it.
            return FFile.getFilePointer();
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    @Override
    public void setLength(long newSize)
    {
        try
        {
            checkClosed();
            FFile.setLength(newSize);
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    @Override
    public void write(byte[] buffer, int offset, int count)
    {
        try
        {
            checkClosed();
            FFile.write(buffer, offset, count);
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    public TElTempFileStream(String tempPath, InputStream stream)
    {
        byte[] data = {};
        try
        {
            File f;
            FTempPath = tempPath;
            // A null or empty path uses File.createTempFile's default temp directory.
            if (tempPath != null && tempPath.length() > 0)
                f = File.createTempFile("sbb","strm",new File(FTempPath));
            else
                f = File.createTempFile("sbb","strm");
            FFileName = f.getAbsolutePath();
            // The file is removed when the JVM exits normally, not when the stream is closed.
            f.deleteOnExit();
            FFile = new RandomAccessFile(f, "rw");
            if (stream != null)
            {
                int readed;
                data = (byte[])ArrayHelper.resize(data, new byte[0xFFFF + 1], false, true);
                try
                {
                    do 
                    {
                        readed = stream.read(data,0,data != null?data.length:0);
                        if (readed > 0)
                            FFile.write(data,0,readed);
                    }while (!(readed == -1));
                }
                catch (Exception e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(e, ""))
                        throw e;
                }
                // Rewinds so that the first read returns the copied data from its start.
                FFile.seek(0);
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    public TElTempFileStream(String tempPath, InputStream stream, OutputStream outStream)
    {
        this(tempPath, stream);
        // Assigned after the delegated constructor, which has already copied the input into the
        // file.
        FOutStream = outStream;
    }
    
    public TElTempFileStream(String tempPath, OutputStream outStream)
    {
        // The cast picks the InputStream overload; a bare null would be ambiguous between the two
        // two-argument constructors.
        this(tempPath, (InputStream)null);
        FOutStream = outStream;
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
        
    }
    
    /**
     * Creates no file, so FFile stays null.
     */
    public TElTempFileStream()
    {
    }
    
    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged;
        // the return type only lets callers write throw rethrow(e).
        throw (T)thrown;
    }
}


//  TElTempFileStream
//
//  Stores all information in temp file and allows saving to a stream after
//  close
