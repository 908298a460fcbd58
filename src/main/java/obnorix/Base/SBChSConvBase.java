/*
 * Keeps the list of registered charset classes and creates charset instances from a class. Each
 * class in CharsetsList is a handle: registerCharsetLibrary, finalizeCharsets and
 * unregisterCharset each create a temporary instance with initOnCreate, read or finalize it, and
 * free it again. Registration hands every class to a caller-supplied procedure together with a
 * create procedure bound to createCharset(Class), which later builds real instances on demand.
 * Alongside sit helpers that turn bit masks into BitSets and back, builders for conversion pages
 * and tables, and the charset error codes. initialize runs once under the global lock, at class
 * load or when registerCharset finds no list.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.BitSet;

final public class SBChSConvBase
{
	/**
	 * Registered charset classes without duplicates; registerCharset adds, unregisterCharset and
	 * finalizeCharsets remove.
	 */
	static ArrayList CharsetsList;
	static HashTable ConversionTablesHashTable;
	final static byte CFUBufferSize = 32;
	final static byte cToMultiByte_Page_Offset = 0;
	final static byte cToMultiByte_Char_Offset = 1;
	final static byte cToMultiByteSize = 2;

	public static BitSet cNilPrefixes;

	public static byte[] cNilHiBytes;
	
	public static TPlConversionTable cNilConvTable;
	final public static byte cotUCSIgnoreBOM = (byte)0x01;
	final public static short UCSCharIgnore = (short)-1;
	final public static short UCSCharIllegal = (short)0xFFFD;
	final public static short UCSCharByteOrderLE16 = (short)-257;
	final public static short UCSCharByteOrderBE16 = (short)-2;
	final public static short UCSCharByteOrderLE32 = (short)-257;
	final public static int UCSCharByteOrderBE32 = -131072;
	final public static String rsReadError = "Stream read error";
	final public static String rsWriteError = "Stream write error";
	final public static byte SB_MAX_CHARACTER_LENGTH = 16;
	final public static String cBaseResNameSpace = "Charsets/";
	final static String rsAbstractNotImplemented = "Abstract Error: method \"%s.%s\" not implemented";
	
	public static TCriticalSection BackGeneratorLock = null;
	/**
	 * Number of Unicode code points, 0 through 0x10FFFF.
	 */
	public static final int UCS_Count = 0x110000;
	public static final short ERROR_CHS_ERROR_FLAG = 0x800;
	public static final int ERROR_FACILITY_CHS = 0x23000;
	/**
	 * Facility, error flag and a running number are ORed together: 0x23000 | 0x800 | 1 gives
	 * 0x23801, and the undefined-charset code is 0x23802.
	 */
	public static final int SB_CHS_ERROR_INVALID_INPUT_DATA = (ERROR_FACILITY_CHS | ERROR_CHS_ERROR_FLAG | 1);
	public static final int SB_CHS_ERROR_CHARSET_UNDEFINED = (ERROR_FACILITY_CHS | ERROR_CHS_ERROR_FLAG | 2);
	static TByteArrayConst ASCIIAdditionalFromUCS = new TByteArrayConst();
	
	/**
	 * Set only after internalInitialize completes, so a thread that sees true also finds the list
	 * and lock created.
	 */
	static boolean bIsInit = false;

	private static void finalizeModule()
	{
		internalFinalize();
	}
	
	public static final void abstractError(String className, String methodName)
    {
        // Always throws; it returns normally in no case.
        throw new EObnoRixError(SBStrUtils.format(rsAbstractNotImplemented, new Object[]{className, methodName}));
    }
	
	public static final byte[] bytesToHiBytes(byte[] bytes)
    {
		byte[] result;
        int i;

		result = (byte[])ArrayHelper.resizeArray(new byte[0], new byte[bytes != null ? bytes.length : 0], false, true);
        // A null input gives zero loop passes, so no element is read.
        for (i = 0; i <= (bytes != null ? bytes.length : 0) - 1; i++)
            result[i] = (byte)(bytes[i] & (short)0xFF);
        return result;
    }
	
	public static final short[] charsToPlChars(short[] bytes)
    {
		short[] result;
        int i;

		result = (short[])ArrayHelper.resizeArray(new short[0], new short[bytes != null ? bytes.length : 0], false, true);
        for (i = 0; i <= (bytes != null ? bytes.length : 0) - 1; i++)
            result[i] = (short)(bytes[i] & (short)0xFFFF);
        return result;
    }
	
	public static final IPlCharset createCharset(Class handle)
    {
        IPlCharset result;

        // A null class yields null instead of an exception.
        if (handle == null)
            result = null;
        else
        {
            // This is the method that registerCharsetLibrary passes as the create procedure, so
            // lookups by name end here with the stored class as handle.
            result = (IPlCharset)TPlCharset.create(handle);
            ((TPlCharset)result).initOnCreate(0);
        }

        return result;
    }
	
	public static final void finalizeCharsets()
    {
        int i;
        IPlCharset instance;

        // Walks backwards so removeAt(i) shifts only entries already handled.
        for (i = CharsetsList.getCount() - 1; i >= 0; i--)
        {
            // A temporary instance is built only to run the class's finalizeCharset, then released
            // in finally even when finalizing throws.
            instance = (IPlCharset)TPlCharset.create((Class)CharsetsList.getItem(i));
            ((TPlCharset)instance).initOnCreate(3);
            try
            {
                ((TPlCharset)instance).finalizeCharset();
            }
            finally
            {
                Object[] ref = {instance};
                SBUtils.freeAndNil(ref);
            }
            CharsetsList.removeAt(i);
        }

        if (ConversionTablesHashTable != null)
        {
            Object[] ref = {ConversionTablesHashTable};
            SBUtils.freeAndNil(ref);
            // Stores back whatever freeAndNil left in the slot, so the field follows the reference
            // that was freed.
            ConversionTablesHashTable = (HashTable)ref[0];
        }
    }
	
	public static final void initialize()
    {
        if (bIsInit)
            return;

        SBUtils.acquireGlobalLock();
        try
        {
            // Second test under the lock; the early return still releases the lock through
            // finally.
            if (bIsInit)
                return;

            internalInitialize();
            bIsInit = true;
        }
        finally
		{
            SBUtils.releaseGlobalLock();
		}
    }
	
	public static final void internalFinalize()
    {
        finalizeCharsets();
    }
	
	public static final void internalInitialize()
    {
        BackGeneratorLock = new TCriticalSection();
        CharsetsList = new ArrayList();
        SBUtils.registerGlobalObject(BackGeneratorLock);
        SBUtils.registerGlobalObject(CharsetsList);
        cNilHiBytes = new byte[0];
        // No shared empty prefix set is built; cNilPrefixes stays null.
        cNilPrefixes = null;
		
        cNilConvTable = new TPlConversionTable();
    }
	
	public static final BitSet prefixesOfBytes(byte[] hiBytes)
    {
        BitSet result;
        byte mask;
        int i;

        // Null and empty inputs are both rejected with a checked Exception thrown through
        // sneakyThrow.
        if (hiBytes == null)
            throw sneakyThrow(new Exception("SBChSConvBase:PrefixesOfBytes failure"));
		if(hiBytes.length == 0)
			throw sneakyThrow(new Exception("SBChSConvBase:PrefixesOfBytes failure"));
		result = new BitSet(hiBytes.length << 3);
        for (i = 0; i <= (hiBytes.length << 3) - 1; i++)
        {
            // Bits are read least-significant first: bit i of the result is bit i % 8 of byte i /
            // 8, so {0x05} sets bits 0 and 2.
            mask = (byte)(1 << (i % 8));
            if ((mask & (hiBytes[i >>> 3] & (short)0xFF)) > 0)
                result.set(i);
        }

        return result;
    }

	public static final byte[] prefixesToBytes(BitSet prefixes)
    {
        byte[] result;
        byte mask;
        int i;

        result = (byte[])ArrayHelper.resizeArray(new byte[0], new byte[32], false, true);
        // Only bits 0 to 255 are packed into the 32 bytes; higher bits of the set are ignored.
        for (i = 0; i <= 255; i++)
            if (prefixes.get(i))
            {
                // Inverse of prefixesOfBytes: bit 10 sets bit 2 of byte 1, giving result[1] =
                // 0x04.
                mask = (byte)(1 << (i % 8));
                result[i >>> 3] = (byte)((mask | (result[i >>> 3] & (short)0xFF)) & (short)0xFF);
            }
        return result;
    }
	
	public static final void registerCharset(Class handle)
    {
        // Lazy initialization lets a charset register itself before this class was set up.
        if (CharsetsList == null)
            initialize();

        // A class already present is not added again.
        if (CharsetsList.indexOf(handle) < 0)
            CharsetsList.add_2(handle);
    }
	
	public static final void registerCharsetLibrary(TCharsetLibraryRegProc regProc)
    {
        IPlCharset instance;

        for (int i = 0, last = CharsetsList.getCount() - 1; i <= last; i++)
        {
            // The temporary instance supplies only category, description and aliases; the class
            // itself is passed on as the handle.
            instance = (IPlCharset)TPlCharset.create((Class)CharsetsList.getItem(i));
            ((TPlCharset)instance).initOnCreate(2);
            try
            {
                regProc.invoke(((TPlCharset)instance).getCategory(), ((TPlCharset)instance).getDescription(), ((TPlCharset)instance).getAliases(), (Class)CharsetsList.getItem(i), new TCharsetCreateProc(SBChSConvBase.class, "createCharset", new Class<?>[]{Class.class}));
            }
            catch (Throwable e)
            {
                // a failing charset does not stop the registration of the others
            }
            try
            {
                Object[] ref = {instance};
                SBUtils.freeAndNil(ref);
            }
            catch (Throwable e)
            {
                // errors while releasing the instance are ignored
            }
        }

    }
	
	public static final void tPlConversionPageCreate(TPlConversionPage retval, short[] chars, byte[] hiBytes, BitSet prefixes, byte lo, byte hi, byte priorPageNo, byte priorPageChar)
    {
        retval.Chars = chars;
        retval.HiBytes = hiBytes;
        retval.Prefixes = prefixes;
        // Each index and page number is masked to its low byte before it is stored.
        retval.CharsLoIndex = (byte)(lo & 0xFF);
        retval.CharsHiIndex = (byte)(hi & 0xFF);
        retval.PriorPageIndex = (byte)(priorPageNo & 0xFF);
        retval.PriorPageChar = (byte)(priorPageChar & 0xFF);
    }
	
	public static final void tPlConversionTableCreate(TPlConversionTable[] retval, int loBound, int hiBound, TPlConversionPage[] pages, int defCharIdx, byte[] maskCharsPages)
    {
        // One-element array used as an out parameter for the new table.
        retval[0] = new TPlConversionTable(loBound, hiBound, pages, defCharIdx, maskCharsPages);
    }
	
	public static final void unregisterCharset(Class handle)
    {
        IPlCharset instance;

        // Nothing happens when the list was never created or the class is not registered.
        if (CharsetsList != null)
        {
            int idx;
            idx = CharsetsList.indexOf(handle);
            if (idx >= 0)
            {
                // Finalizes through a temporary instance as finalizeCharsets does, then removes
                // the class so later lookups no longer see it.
                instance = (IPlCharset)TPlCharset.create((Class)CharsetsList.getItem(idx));
                ((TPlCharset)instance).initOnCreate(3);
                try
                {
                    ((TPlCharset)instance).finalizeCharset();
                }
                finally
				{
                    Object[] ref = {instance};
                    SBUtils.freeAndNil(ref);
				}
                CharsetsList.removeAt(idx);
            }
        }

    }

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast to T is erased at run time, so the checked exception leaves without a
		// throws clause; callers write throw sneakyThrow(...) so the compiler sees the path end.
		throw (T)thrown;
	}
	
	static
	{
		// Runs at class load, so the class list and lock exist before any charset registers.
		initialize();
	}
}
