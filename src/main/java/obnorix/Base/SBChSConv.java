/*
 * Keeps the process-wide registry of named charsets and creates charset objects from a name, an
 * alias or a description, falling back to ISO-8859-1 when nothing matches. Loading the class fills
 * the UTF-8 and UTF-7 lookup tables and runs initializeCharsetObjects, which creates the shared
 * lists and registers nine built-in charset classes with SBChSConvBase. The first lookup then
 * calls initCharsets, which asks SBChSConvBase to report every registered class back through
 * registerCharsetLibraryProc. That callback fills G_Charsets with one info per charset and
 * G_CharsetsNames with one upper-cased key per alias. The stream pools and the name registry are
 * created lazily under the global lock and registered as global objects.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.ElAlgorithmBitSet;

import java.util.BitSet;

final public class SBChSConv
{
	static TPlAnsiStringStreamPool G_AnsiStringStreamPool;
	static TElStringList G_CharsetLibraries;
	/**
	 * One TPlCharsetInfo per registered charset, in registration order; enumCharsets walks this
	 * list, so each charset is reported once however many aliases it has.
	 */
	static ArrayList G_Charsets;
	/**
	 * Maps every upper-cased alias to the TPlCharsetInfo it belongs to, so one charset can appear
	 * under several keys.
	 */
	static TElStringList G_CharsetsNames;
	/**
	 * Guards the filling of G_CharsetsNames; a null value also marks that initializeCharsetObjects
	 * has not yet created the shared lists.
	 */
	static TElCriticalSection G_CharsetsNamesLock;
	static TPlWideStringStreamPool G_WideStringStreamPool;
	static byte[] UT8LeadBytes;
	static byte[] UT8LeadMasks;
	static int[] UTF8Ranges;
	static char[] UTF7Base64Chars;
	static char[] IMAPBase64Chars;
	static ElAlgorithmBitSet UTF7DirectSet;
	static ElAlgorithmBitSet IMAPDirectSet;
	/**
	 * Option bits are distinct powers of two, so callers can combine them with bitwise OR.
	 */
	final public static byte coContinuePrevious = (byte)0x01;
	final public static byte coNoDefaultChar = (byte)0x02;
	final public static byte coInvalidCharException = (byte)0x04;
	final public static byte coWriteFileHeader = (byte)0x08;
	final public static byte coWriteLineBegin = (byte)0x10;
	final public static byte coWriteLineEnd = (byte)0x20;
	
	public static final AnsiString convertCharset(AnsiString data, int fromCharset, int toCharset)
    {
        SBUtils.emptyAnsiString();

        // The converter takes charset identifiers as strings, so the numeric charset codes are
        // turned into their decimal text.
        TPlConverter converter = new TPlConverter(SBStrUtils.intToStr(fromCharset), SBStrUtils.intToStr(toCharset));
        try
        {
			// One-element array used as an out parameter: convert stores the converted string in
			// slot 0.
			AnsiString[] result = new AnsiString[1];
			ArrayHelper.resetElement(result, 0);
            converter.convert(data, result, (short)0);
			return result[0];
        }
        finally
        {
			Object[] ref = {converter};
			// Runs in finally so the converter is released even when convert throws; the result
			// was already read from the out array.
			SBUtils.freeAndNil(ref);
        }
    }
	
	private static void finalizeModule()
	{
		SBChSConvBase.unregisterCharset(TPlUTF32.class);
		SBChSConvBase.unregisterCharset(TPlUTF32BE.class);
		SBChSConvBase.unregisterCharset(TPlUTF16.class);
		SBChSConvBase.unregisterCharset(TPlUTF16BE.class);
		SBChSConvBase.unregisterCharset(TPlUTF8.class);
		SBChSConvBase.unregisterCharset(TPlUTF7.class);
		SBChSConvBase.unregisterCharset(TPlUTF7_IMAP.class);
		SBChSConvBase.unregisterCharset(TPlASCII.class);
		SBChSConvBase.unregisterCharset(TPlISO_8859_1.class);
	}
	
	public static final IPlCharset createCharset(String name)
    {
        IPlCharset result;
        String cName;
        String[] buf;
        int[] idx;
        TPlCharsetInfo ci;

        // Keys in G_CharsetsNames are stored upper-cased by registerCharsetLibraryProc, so the
        // name is upper-cased before the lookup.
        cName = SBStrUtils.stringToUpper(name);
        initCharsets();
        
		idx = new int[1];
		if (!(G_CharsetsNames.find(cName, idx)))
		{
			// An unknown name does not fail but yields an ISO-8859-1 charset created directly, not
			// through the registry.
			TPlISO_8859_1 defaultCharset = new TPlISO_8859_1();
			result = defaultCharset;
			defaultCharset.initOnCreate(0);
		}
        else
        {
            ci = (TPlCharsetInfo)G_CharsetsNames.getObject(idx[0]);
            // The create procedure registered by SBChSConvBase receives the charset class stored
            // as the handle and returns a new, initialized instance.
            result = ci.getCreateProc().invoke(ci.getHandle());
        }
        
		buf = new String[1];
		ArrayHelper.resetString(buf, 0);
		buf[0] = cName;
		SBUtils.releaseString(buf);

        return result;
    }
	
	public static final IPlCharset createCharsetByDescription(String description)
    {
        IPlCharset result;
        TPlCharsetInfo ci;

        initCharsets();
        result = null;
        // G_CharsetsNames holds one entry per alias, so a charset may be visited several times;
        // the loop stops at the first entry whose description compares equal.
        for (int i = 0, last = G_CharsetsNames.getCount() - 1; i <= last; i++)
        {
            ci = (TPlCharsetInfo)G_CharsetsNames.getObject(i);
            if (SBStrUtils.compareText(ci.getDescription(), description) == 0)
            {
                result = ci.getCreateProc().invoke(ci.getHandle());
                break;
            }
        }

        // No matching description falls back to ISO-8859-1, as createCharset does for an unknown
        // name.
        if (result == null)
		{
			TPlISO_8859_1 defaultCharset = new TPlISO_8859_1();
			result = defaultCharset;
			defaultCharset.initOnCreate(0);
		}
        return result;
    }
	
	public static final IPlCharset createSystemDefaultCharset()
    {
        IPlCharset result;
		String buf;

		// The system default name is a constant, so this always resolves to the ISO-8859-1 entry
		// if one is registered.
		buf = getSystemDefaultCharsetName();
		result = createCharset(buf);
        return result;
    }
	
	public static final void enumCharsets(TEnumCharsetsProc callback, Object data)
    {
        TPlCharsetInfo ci;
        TEnumCharsetsProc fcb;

		fcb = new TEnumCharsetsProc();
		// The callback is deep-copied into fcb and only the copy is invoked.
		callback.fpcDeepCopy(fcb);
        initCharsets();
        for (int i = 0, last = G_Charsets.getCount() - 1; i <= last; i++)
        {
            ci = (TPlCharsetInfo)G_Charsets.getItem(i);
            // Iterates G_Charsets rather than the alias map, so each charset is reported once; a
            // true return from the callback ends the enumeration early.
            if (fcb.invoke(ci.getCategory(), ci.getDescription(), ci.getName(), ci.getAliases(), data))
                break;
        }

    }

	public static final TPlAnsiStringStreamPool getAnsiStringStreamPool()
    {
        TPlAnsiStringStreamPool retval;

        // Double-checked creation: the unlocked test skips the global lock once the pool exists,
        // and the second test under the lock keeps two racing threads from both creating a pool.
        if (G_AnsiStringStreamPool == null)
        {
            SBUtils.acquireGlobalLock();
            try
            {
                if (G_AnsiStringStreamPool == null)
                    SBUtils.registerGlobalObject(G_AnsiStringStreamPool = new TPlAnsiStringStreamPool());
            }
            finally
			{
                SBUtils.releaseGlobalLock();
			}
        }

        retval = G_AnsiStringStreamPool;
        return retval;
    }

	public static final String getCharsetNameByAlias(String alias)
    {
		String retval;
        String cAlias;
        int[] idx;

        cAlias = SBStrUtils.upperCase(alias);
        initCharsets();
        
		idx = new int[1];
		if (G_CharsetsNames.find(cAlias, idx))
            retval = ((TPlCharsetInfo)G_CharsetsNames.getObject(idx[0])).getName();
        else
            retval = "iso-8859-1";

        return retval;
    }

	public static final String getSystemDefaultCharsetName()
    {
        return "iso-8859-1";
    }

	public static final TPlWideStringStreamPool getWideStringStreamPool()
    {
        TPlWideStringStreamPool retval;

        if (G_WideStringStreamPool == null)
        {
            SBUtils.acquireGlobalLock();
            try
            {
                if (G_WideStringStreamPool == null)
                    SBUtils.registerGlobalObject(G_WideStringStreamPool = new TPlWideStringStreamPool());
            }
            finally
			{
                SBUtils.releaseGlobalLock();
			}
        }

        retval = G_WideStringStreamPool;
        return retval;
    }
	
	public static final void initCharsets()
    {
        // Makes sure the lock and lists exist before the lock is used below.
        if (G_CharsetsNamesLock == null)
        	initializeCharsetObjects();

        G_CharsetsNamesLock.acquire();
        try
        {
            // Fills the alias map only while it is empty; later calls find entries and return at
            // once.
            if (G_CharsetsNames.getCount() == 0)
            {
            	SBChSConvCharsets.initialize();
            	// The class array lists the parameter types of registerCharsetLibraryProc in
            	// declaration order, naming the method to be called back once per registered
            	// charset class.
            	SBChSConvBase.registerCharsetLibrary(new TCharsetLibraryRegProc(SBChSConv.class, "registerCharsetLibraryProc", new Class<?>[]{String.class, String.class, String.class, Class.class, TCharsetCreateProc.class}));
            }
        }
        finally
		{
            G_CharsetsNamesLock.release();
		}
    }
	
	public static final void initializeCharsetObjects()
    {
        if (G_CharsetsNamesLock == null)
        {
            SBUtils.acquireGlobalLock();
            try
            {
                // Second test under the global lock, so only one thread creates and registers the
                // shared objects.
                if (G_CharsetsNamesLock == null)
                {
                    // SBChSConvBase must be initialized first, because the registerCharset calls
                    // below add to its class list.
                    SBChSConvBase.initialize();
                    G_Charsets = new ArrayList();
                    G_CharsetsNamesLock = new TElCriticalSection();
                    G_CharsetsNames = new TElStringList();
                    G_CharsetLibraries = new TElStringList();
                    SBUtils.registerGlobalObject(G_Charsets);
                    SBUtils.registerGlobalObject(G_CharsetsNamesLock);
                    SBUtils.registerGlobalObject(G_CharsetsNames);
                    SBUtils.registerGlobalObject(G_CharsetLibraries);
                    // Only registers the classes with SBChSConvBase; they become visible by name
                    // after initCharsets runs registerCharsetLibraryProc for each.
                    SBChSConvBase.registerCharset(TPlUTF32.class);
                    SBChSConvBase.registerCharset(TPlUTF32BE.class);
                    SBChSConvBase.registerCharset(TPlUTF16.class);
                    SBChSConvBase.registerCharset(TPlUTF16BE.class);
                    SBChSConvBase.registerCharset(TPlUTF8.class);
                    SBChSConvBase.registerCharset(TPlUTF7.class);
                    SBChSConvBase.registerCharset(TPlUTF7_IMAP.class);
                    SBChSConvBase.registerCharset(TPlASCII.class);
                    SBChSConvBase.registerCharset(TPlISO_8859_1.class);
                }
            }
            finally
			{
                SBUtils.releaseGlobalLock();
			}
        }
    }
	
	/**
	 * Called for each charset class while initCharsets holds G_CharsetsNamesLock; it takes no lock
	 * of its own.
	 */
	public static final void registerCharsetLibraryProc(String category, String description, String aliases, Class handle, TCharsetCreateProc createProc)
    {
		char delim;
		String buf;
        String[] arr;
        TElStringList names;
        TPlCharsetInfo ci;

		ArrayHelper.resetString(new String[0], 0);
        names = new TElStringList();
        try
        {
            delim = ',';
            // The alias list is comma-separated; with no aliases nothing is registered.
            arr = SBStrUtils.stringSplit(aliases, delim);
            for (int i = 0, last = (arr != null ? arr.length : 0) - 1; i <= last; i++)
                names.add(arr[i]);

            if ((names.getCount() > 0))
            {
                for (int i = 0, last = names.getCount() - 1; i <= last; i++)
                {
                    buf = SBStrUtils.stringToUpper(names.getString(i));
                    // If any alias is already taken, the whole charset is skipped, so the first
                    // registration of a name wins and no info has two owners for one key.
                    if (G_CharsetsNames.find(buf, new int[1]))
                        return;
                }

                // The canonical name is the first alias with its original case, while the map keys
                // below are upper-cased.
                buf = names.getString(0);
                ci = new TPlCharsetInfo();
                ci.setAliases(aliases);
                ci.setCategory(category);
                ci.setCreateProc(createProc);
                ci.setDescription(description);
                ci.setHandle(handle);
                ci.setName(buf);
                // Added to G_Charsets once, before every alias is mapped to the same info object.
                G_Charsets.add_2(ci);
                for (int i = 0, last = names.getCount() - 1; i <= last; i++)
                {
                    buf = SBStrUtils.stringToUpper(names.getString(i));
                    G_CharsetsNames.addObject(buf, ci);
                }

            }

        }
        finally
		{
			Object[] ref = {names};
			SBUtils.freeAndNil(ref);
		}
    }

	public static final int swapLong(int data)
    {
        int retval;

        // Reverses the four bytes; the unsigned shift stops the sign bit from spreading, so
        // 0x11223344 becomes 0x44332211.
        retval = ((data & 0xFF000000) >>> 24) | ((data & 0x00FF0000) >>> 8) | ((data & 0x0000FF00) << 8) | ((data & 0x000000FF) << 24);
        return retval;
    }

	public static final short swapWord(short data)
    {
        short retval;

        // Masking to 16 bits before the unsigned shift keeps a negative short from filling the
        // high bits, so 0x1234 becomes 0x3412.
        retval = (short)(((data & 0xFFFF) >>> 8) | ((data & 0x00FF) << 8));
        return retval;
    }
	
	static
	{
		// Runs before the next static block, which relies on the bit sets created here existing.
		UT8LeadBytes = new byte[7];
		UT8LeadMasks = new byte[7];
		UTF8Ranges = new int[7];
		UTF7Base64Chars = new char[65];
		UTF7DirectSet = new ElAlgorithmBitSet();
		IMAPBase64Chars = new char[65];
		IMAPDirectSet = new ElAlgorithmBitSet();
	}
	
	static
	{
		// UTF-8 by sequence length n: lead byte, lead-byte payload mask, lowest code point (RFC 2279)
		UT8LeadBytes = new byte[] {0, 0, (byte) 0xC0, (byte) 0xE0, (byte) 0xF0, (byte) 0xF8, (byte) 0xFC};
		UT8LeadMasks = new byte[] {0, 0x7F, 0x1F, 0x0F, 0x07, 0x03, 0x01};
		UTF8Ranges = new int[] {0, 0, 0x80, 0x800, 0x10000, 0x200000, 0x4000000};
		char[] chars = new char[65];
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getChars(0, 64, chars, 0);
		ArrayHelper.copyChars(chars, UTF7Base64Chars);
		ElAlgorithmBitSet directSet = ArrayHelper.toDirectSet("");
		// Clearing and OR-ing copies the computed set into the existing UTF7DirectSet object
		// instead of replacing the reference.
		BitSet set = UTF7DirectSet;
		set.clear();
		set.or(directSet);
		char[] imapChars = new char[65];
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+,".getChars(0, 64, imapChars, 0);
		ArrayHelper.copyChars(imapChars, IMAPBase64Chars);
		ElAlgorithmBitSet imapDirectSet = ArrayHelper.toDirectSet("");
		BitSet imapSet = IMAPDirectSet;
		imapSet.clear();
		imapSet.or(imapDirectSet);
		// Runs at class load, so the built-in charsets are registered with SBChSConvBase before
		// any lookup.
		initializeCharsetObjects();
	}
}
