/*
 * Plugs zlib into the data-storage encoding framework. The handler names itself with a fixed OID
 * and description and wraps streams in the zlib compressing or decompressing classes. It holds one
 * compression level, which both reset() and initializeHandler() set to 6. That level is passed to
 * each encoding stream when the stream is created. The handler stores no parameters: load ignores
 * its input and save returns an empty array.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;

public class TElZlibDataStorageEncodingHandler extends TElCustomDataStorageEncodingHandler {

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Looks up a static method named create__fpcvirtualclassmethod__ that takes a Class on Self,
     * copies that method record into a typed invoker, and calls it. This lets Self choose which
     * create method runs.
     */
    public static TElZlibDataStorageEncodingHandler create(Class Self)
    {
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    /**
     * Ignores Self and always builds a plain handler of this class.
     */
    public static TElZlibDataStorageEncodingHandler create__fpcvirtualclassmethod__(Class Self)
    {
        return new TElZlibDataStorageEncodingHandler();
    }

    /**
     * Read by createEncodingStream when a stream is built; changing it later does not affect
     * streams already created.
     */
    protected int FCompressionLevel;

    public int getCompressionLevel()
    {
        return FCompressionLevel;
    }

    public void setCompressionLevel(int value)
    {
        FCompressionLevel = value;
    }

    @Override
    public void reset()
    {
        // Sets level 6. initializeHandler does the same.
        FCompressionLevel = 6;
    }

    @Override
    public byte[] getOID()
    {
        // The OID bytes come from the shared constant for this zlib encoding.
        byte[] oid = TByteArrayConst.assign_2(SBDataStorageEncodings.SB_OID_ELDOS_ENCINFO_ZLIB);
        return oid;
    }

    @Override
    public String getDescription()
    {
        return "ZLIB encoding";
    }

    /**
     * Has nothing to load, because internalSave writes no bytes.
     */
    @Override
    public void internalLoad(byte[] value)
    {

    }

    @Override
    public byte[] internalSave()
    {
        byte[] result;
        result = SBUtils.emptyArray();

        return result;
    }

    @Override
    public void initializeHandler()
    {
        FCompressionLevel = 6;
    }

    @Override
    public void finalizeHandler()
    {

    }

    @Override
    public TElStream createDecodingStream(TElStream Source, boolean OwnsSource)
    {
        TElStream result;

        // The decoding side needs no level; it only wraps Source and passes on the ownership flag.
        result = new TElZlibDecompressingStream(Source, OwnsSource);
        return result;
    }

    @Override
    public TElStream createEncodingStream(TElStream Source, long BufSize, boolean OwnsSource)
    {
        TElStream result;

        // The current level is copied into the new stream as an int, so later calls to
        // setCompressionLevel do not change this stream.
        result = new TElZlibCompressingStream(FCompressionLevel, Source, BufSize, OwnsSource);
        return result;
    }

    @Override
    public TElCustomDataStorageEncodingHandler createInstance()
    {
        TElCustomDataStorageEncodingHandler result;

        // Returns a fresh handler and does not copy this handler's compression level.
        result = new TElZlibDataStorageEncodingHandler();

        return result;
    }

    @Override
    public boolean isFeatureSupported(TSBEncodingHandlerFeature Feature)
    {
        boolean result;
        // Only features with ordinal 0 or 1 are reported as supported. For example, ordinal 2
        // gives false.
        result = Feature.fpcOrdinal() < 2;
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * A typed wrapper whose invoke casts the reflective result to this handler class.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord methodRecord)
        {
            super(methodRecord);
        }

        public CreateInvoker(Object vmiSelf, String vmiMethodName, Class[] vmiParameterTypes)
        {
            super(vmiSelf, vmiMethodName, vmiParameterTypes);
        }

        public CreateInvoker()
        {
        }

        public final TElZlibDataStorageEncodingHandler invoke()
        {
            return (TElZlibDataStorageEncodingHandler)invokeObjectFunc(new Object[0]);
        }
    }
}
