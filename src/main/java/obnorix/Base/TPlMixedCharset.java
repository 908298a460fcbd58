/*
 * Combines several sub-charsets into one converter that forwards each call to them in array order.
 * A subclass chooses how many there are, the class of each and its shift by overriding
 * getCharsetsCount, getCharsetClass and getCharsetShift; this base returns 0, null and 0, so it
 * holds no sub-charsets. initOnCreate must run before any conversion so that FCharsets is filled.
 * setBuffer hands one shared buffer to every sub-charset, and Destroy frees them. Decoding keeps
 * the first sub-charset that yields a real character, and encoding uses the first one that can
 * convert the code.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlMixedCharset extends TPlCharset
{
	/**
	 * Number of leading FCharsets slots in use, set by initOnCreate; every loop here stops at
	 * FCount - 1.
	 */
	protected int FCount;
	/**
	 * The array has 16 fixed slots, so a getCharsetsCount above 16 makes initOnCreate throw
	 * ArrayIndexOutOfBoundsException.
	 */
	protected TPlCharset[] FCharsets = new TPlCharset[16];
	
	public TPlMixedCharset()
	{
		super();
	}

	
	//virtual class methods

	public static boolean allowSerializationData(Class cls)
	{
		return TPlCharset.allowSerializationData(cls);
	}

	public static boolean allowSerializationData__fpcvirtualclassmethod__(Class cls)
	{
		// Returns true regardless of cls, unlike allowSerializationData above, which defers to
		// TPlCharset.
		return true;
	}
	
	
	public static TPlMixedCharset  create__fpcvirtualclassmethod__(Class cls)
	{
	  return new TPlMixedCharset();
	}
 
	
	public static TPlMixedCharset  create(Class cls)
	{
		  CreateInvoker invoker = new CreateInvoker();
		  CreateInvoker target = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
		  target.fpcDeepCopy(invoker);
		  return invoker.invoke();
	}
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{

		public CreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}

		public CreateInvoker(Object instance, String methodName, Class[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}

		public CreateInvoker()
		{
			super();
		}
		
		public final TPlMixedCharset invoke()
		{
		  return (TPlMixedCharset) invokeObjectFunc(new Object[0]);
		}
	}

	
	//virtual methods
	 @Override
	 public void Destroy()
	 {
	      // Frees only the first FCount sub-charsets, before the base Destroy runs. With FCount 0,
	      // stop is -1 and the guarded do-while is skipped.
	      int i = 0;
      int stop = FCount - 1;
      if (i <= stop)
      {
        do
        {
          FCharsets[i].Free();
          i++;
        }
        while (i <= stop);
      }
      super.Destroy();
	 }
	 
	@Override
	public String  getClassNameStr()
	{
		return "TPlMixedCharset";
	}
	
/**
 * Returns the number of the character sets that this mixed charset supports.
 */
	public int  getCharsetsCount()
	{
		return 0;
	}

/**
 * Returns the class of one of the character sets that this mixed charset supports. 
 */
	public /*abstract */ Class  getCharsetClass(int Index)
	{
	return null;
	}

/**
 * Returns the shift of one of the character sets that this mixed charset supports. 
 */
	public int  getCharsetShift(int Index)
	{
	return 0;
	}

	@Override
	public void  initOnCreate(int Mode)
	{
		int i = 0;
		super.initOnCreate(Mode);
		// Modes 0 and 1 build the sub-charsets; any other mode leaves FCount and FCharsets
		// unchanged.
		if ((Mode == 0) || (Mode == 1))
		{
			
			FCount = getCharsetsCount();
			int stop = FCount - 1;
			if (i <= stop)
			{
        do
        {
          FCharsets[i] = TPlCharset.create(getCharsetClass(i));
          // The shift is set before the child's initOnCreate(1), so code in that call already sees
          // it.
          FCharsets[i].fShift = getCharsetShift(i);
          FCharsets[i].initOnCreate(1);
          i++;
        }
        while (i <= stop);
      }
    }
    // Mode 1 also adds this charset's own fShift to each child's shift; for example, a child shift
    // of 128 with fShift 256 becomes 384.
    if (Mode == 1)
    {
      i = 0;
      int stop = FCount - 1;
      if (i <= stop)
      {
        do
        {
          {
              TPlCharset charset = FCharsets[i];
              charset.fShift += fShift;
          }
          i++;
        }
        while (i <= stop);
      }
    }

	}
	 
	@Override
	public void setBuffer(IPlConvBuffer Buffer)
	{
		int i = 0;
		super.setBuffer(Buffer);
		int stop = FCount - 1;
		if (i <= stop)
		{
      do
      {
        // Every sub-charset shares the same buffer object as this charset.
        FCharsets[i].setBuffer(Buffer);
        i++;
      }
      while (i <= stop);
    }

	}
	 @Override
	 public boolean canConvert(int UCSCharCode)
	 {
	      int i = 0;
      boolean result = false;
      // Returns false when FCount is 0, and stops at the first sub-charset that reports true.
      while (!result && (i < FCount))
      {
        result = FCharsets[i].canConvert(UCSCharCode);
        i++;
      }
      return result;
	 }
 
	
	@Override
	public int convertBufferToUCS(byte[] buffer, int startIndex, int length, boolean calculateOnly, 
		int charCount, int[] ucs)
	{
		int i = 0;
		int result = 0;
		 ucs [0] = 0;
		 // With no sub-charsets the method returns 0 and leaves ucs[0] as 65533 (U+FFFD, the
		 // Unicode replacement character).
		 ucs[0] = 65533;
		while (i < FCount)
		{
			int[] charCode = new int[1];
			// Each attempt gets the same startIndex and length, so every sub-charset reads the
			// same bytes.
			result = FCharsets[i].convertBufferToUCS(buffer, startIndex, length, calculateOnly, charCount, charCode);
			ucs[0] = charCode[0];
			// A match needs a positive count and a code other than U+FFFD. If nothing matches, the
			// last sub-charset's count and code are returned.
			if ((result > 0) && (ucs[0] != 65533))
				break;
			i++;
		}
		return result;
	}

	 
	@Override
	public int convertFromUCS(int ucs)
	{
		int i = 0;
		int result = 0;
		// Returns 0 when no sub-charset qualifies. The instanceof test also matches TPlASCII
		// subclasses such as TPlMacRoman, so they too are picked only for codes up to 127.
		while (FCount > i)
		{
			// ASCII charsets are only used for codes 0..127 (compared unsigned)
			if (FCharsets[i].canConvert(ucs) && ((Integer.compareUnsigned(ucs, 127) <= 0) || !(FCharsets[i] instanceof TPlASCII)))
			{
				result = FCharsets[i].convertFromUCS(ucs);
				break;
			}
			i++;
		}
		return result;
	}

	 
	@Override
	public int convertToUCS(TElStream stream, int[] ucs)
	{
		int i = 0;
		int result = 0;
		 ucs[0] = 0;
		 ucs[0] = 65533;
		while (FCount > i)
		{
			int[] charCode = new int[1];
			result = FCharsets[i].convertToUCS(stream, charCode);
			ucs[0] = charCode[0];
			// Uses the same acceptance rule as convertBufferToUCS; on no match, the last
			// sub-charset's result and code remain.
			if ((result > 0) && (ucs[0] != 65533))
				break;
			i++;
		}
		return result;
	}

	
	//static constructor
	
	
	public static void  fpc_init_typed_consts_helper()
	{
	}

	
	//static constructor call
	
	
	static
	{
		// The helper's body is empty, so this static block does no extra work at load.
		fpc_init_typed_consts_helper();
	}
}
