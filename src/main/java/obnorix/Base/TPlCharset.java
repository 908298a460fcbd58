/*
 * Base charset converter: it writes a string's bytes into an attached IPlConvBuffer, each byte
 * offset by fShift, and it turns a byte buffer into UTF-16 by asking convertBufferToUCS for one
 * code point and its byte length at a time. The conversion hooks convertFromUCS, convertToUCS,
 * convertBufferToUCS and getCategory only call SBChSConvBase.abstractError, so a working charset
 * is a subclass that overrides them. writeString puts into fBuffer without a null check, so
 * setBuffer must come first. The class-level create and allowSerializationData look up a static
 * method by name on a given class through VirtualClassMethodInvoker. Loading the class runs
 * SBChSConvBase.initialize.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.AnsiString;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlCharset extends DestructibleObject implements IPlCharset
{
  /**
   * Destination for writeString and the buffer that reset clears; it stays null until setBuffer is
   * called.
   */
  IPlConvBuffer fBuffer;
  /**
   * Offset added to every byte that writeString emits; zero leaves the bytes unchanged.
   */
  int fShift;

    public int convertFromUCS(int ch)
    {
      int result = 0;
      // The base version passes the class name and method name to abstractError and yields 0.
      SBChSConvBase.abstractError(getClass().getName(), "ConvertFromUCS");
      return result;
    }
    public int convertToUCS(TElStream inputStream, int[] ch)
    {
      int result = 0;
      ch[0] = 0;
      // 65533 is U+FFFD, the Unicode replacement character, which is left in ch[0] when no
      // subclass decodes anything.
      ch[0] = 65533;
      SBChSConvBase.abstractError(getClass().getName(), "ConvertToUCS");
      return result;
    }
  
    public final int writeString(AnsiString s)
    {
      int result = 0;
      byte[] localBuffer = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[1], false, true);
      int aSize = 0;
      aSize = (s != null ? s.length() : 0);
      if (aSize > 0)
      {
        {
          int stop = aSize - 1;
          if (stop >= 0)
          {
            int i = -1;
            do 
            {
              i++;
              // Adds fShift to the unsigned byte and keeps the low 8 bits, so fShift 32 turns 0x41
              // into 0x61. Each byte is put singly, and the return value counts bytes written,
              // which equals s.length().
              localBuffer[0] = (byte)((int)fShift + (int)((int)(((s.byteAt(i))) & 0xFF)));
              getBuffer().put(localBuffer, 0, 1);
              result++;
            }
            while (!(i == stop));
          }
        }
      }
      return result;
    }
    public int writeDefaultChar()
    {
      int result = 0;
      // Encodes the default char, 63 ('?'), through whatever convertFromUCS the subclass supplies.
      result = convertFromUCS(getDefaultChar());
      return result;
    }
    public int writeLineBegin()
    {
      int result = 0;
      result = 0;
      return result;
    }
    public int writeLineEnd()
    {
      int result = 0;
      result = 0;
      return result;
    }
    public int writeFileHeader()
    {
      int result = 0;
      result = 0;
      return result;
    }
    
    public boolean canConvert(int ch)
    {
      boolean result = false;
      result = true;
      return result;
    }
    public int convertBufferToUCS(byte[] buffer, int index, int bytesCount, boolean flushBuffer, int eof, int[] symbol)
    {
      int result = 0;
      symbol[0] = 0;
      symbol[0] = 65533;
      SBChSConvBase.abstractError(getClass().getName(), "ConvertBufferToUCS");
      return result;
    }
    /**
     * Decodes bytes from buffer starting at index into resultBuffer[0] starting at index2. On
     * entry strLength[0] is the room in chars, and on return it holds the chars written; the
     * return value is the bytes consumed. In each round, convertBufferToUCS returns the byte
     * length of one symbol and places its code point in the out slot.
     */
    public final int convertBufferToUTF16(byte[] buffer, int index, int bytesCount, boolean flushBuffer, int eof, char[][] resultBuffer, int index2, int[] strLength)
    {
      int result = 0;
      int charsConverted = 0;
      int symbol = 0;
      int symbolLength = 0;
      int resSymbolLength = 0;
      result = 0;
      if (bytesCount > 0)
      {
        while (bytesCount > 0)
        {
          int[] symbolLengthTempVar = new int[1];
          symbol = convertBufferToUCS(buffer, index, bytesCount, flushBuffer, eof, symbolLengthTempVar);
        symbolLength = symbolLengthTempVar[0];
          // A non-positive length means nothing more could be decoded, so the loop stops with what
          // it has.
          if (symbol <= 0)
          {
            break;
          }
          index += symbol;
          bytesCount -= symbol;
          // Code point 65535 marks bytes that are consumed but produce no chars; they still count
          // toward the returned byte total.
          if (symbolLength == 65535)
          {
            charsConverted += symbol;
            continue;
          }
          if (Integer.compareUnsigned(symbolLength, 65536) < 0)
          {
            resSymbolLength = 1;
            // Breaking here keeps this symbol out of charsConverted, so the returned byte count
            // stops before the symbol that did not fit.
            if (result + resSymbolLength > strLength[0])
            {
              break;
            }
    
            resultBuffer[0][index2] = (char)symbolLength;
            index2 += resSymbolLength;
          }
          else
          {
            resSymbolLength = 2;
            if (result + resSymbolLength > strLength[0])
            {
              break;
            }
          
            // encode as a UTF-16 surrogate pair
            symbolLength -= 65536;
            // With code point 0x1F600, the subtraction leaves 0xF600. 0xF600 >>> 10 is 0x3D,
            // giving 0xD83D, and 0xF600 & 0x3FF is 0x200, giving 0xDE00.
            resultBuffer[0][index2] = (char)(0xd800 | ((symbolLength >>> 10) & 0x3ff));
            resultBuffer[0][index2 + 1] = (char)(0xdc00 | (symbolLength & 0x3ff));
            index2 += resSymbolLength;
          }
          
          charsConverted += symbol;
          result += resSymbolLength;
        }
        
        strLength[0] = result;
        result = charsConverted;
      }
      else
      {
        // A zero or negative byte count converts nothing and reports zero chars.
        result = 0;
        strLength[0] = 0;
      }
      return result;
    }
    public void initOnCreate(int codePage)
    {
      
    }
    
    // Dispatches by reflection to the implementation of the given class.
    public static boolean allowSerializationData(Class _class)
    {
      AllowSerializationDataMethod deepCopy1 = new AllowSerializationDataMethod();
      // Binds an invoker to the named static method on _class, copies it into deepCopy1 and
      // invokes the copy; the base implementation answers false.
      new AllowSerializationDataMethod(_class, "allowSerializationData__fpcvirtualclassmethod__", new Class[]{Class.class})
        .fpcDeepCopy(deepCopy1);
      return deepCopy1.invoke();
    }
    
    public static boolean allowSerializationData__fpcvirtualclassmethod__(Class _class)
    {
      return false;
    }
    
    public int getDefaultChar()
    {
      int result;
      result = 63;
      return result;
    }
    
    public String getAliases()
    {
     String Result = "";
     return Result;
    }
    public String getCategory()
    {
      String result = "";
      
      SBChSConvBase.abstractError(getClass().getName(), "GetCategory");
      return result;
    }
    
    // Dispatches by reflection to the implementation of the given class.
    public static TPlCharset create(Class _class)
    {
      CreateMethod deepCopy1 = new CreateMethod();
      // Uses the same reflective lookup as allowSerializationData; the base implementation returns
      // a fresh TPlCharset.
      new CreateMethod(_class, "create__fpcvirtualclassmethod__", new Class[]{Class.class})
        .fpcDeepCopy(deepCopy1);
      return deepCopy1.invoke();
    }
    
    public static TPlCharset create__fpcvirtualclassmethod__(Class _class)
    {
      TPlCharset result;
      result = new TPlCharset();
      return result;
    }
    
    public String getName()
    {
      String result = "";
      String aliases = "";
      int pos = 0;
      pos = 0;
      aliases = getAliases();
      // The name is the aliases text before the first comma (char 44); with no comma, the whole
      // alias string is used, and the base getAliases gives an empty string.
      pos = SBStrUtils.stringIndexOf(aliases, (char)44);
      if (pos >= 1)
      {
        result = SBStrUtils.stringSubstring(aliases, 1, pos - 1);
      }
      else
      {
        result = aliases;
      }
      return result;
    }
    
    public String getDescription()
    {
      String result = "";
      result = "";       
      return result;
    }  
    
    public static HashTable getConversionTablesHashTable()
    {
        // Creates the shared table lazily. The second check inside BackGeneratorLock keeps two
        // threads that both saw null from each creating a table.
        if (SBChSConvBase.ConversionTablesHashTable == null)
        {
          SBChSConvBase.BackGeneratorLock.enter();
          try
          {
            if (SBChSConvBase.ConversionTablesHashTable == null)
            {
              SBChSConvBase.ConversionTablesHashTable = new HashTable();
            }
          }
          finally
          {
            SBChSConvBase.BackGeneratorLock.leave();
          }
        }
    
        return SBChSConvBase.ConversionTablesHashTable;
    }
    
    public IPlConvBuffer getBuffer()
    {
      return fBuffer;
    }
    
    public void setBuffer(IPlConvBuffer fvalue)
    {
      fBuffer = fvalue;
    }
    
    public void reset()
    {
      // clear(false) drops every buffered byte, including unread ones.
      if (getBuffer() != null)
      {
        getBuffer().clear(false);
      }
    }
    
    /**
     * Assembles a little-endian 32-bit value from data[index] through data[index+3], so bytes
     * 0x78, 0x56, 0x34, 0x12 give 0x12345678; four bytes must exist from index onward.
     */
    public static int integerFromBytes(byte[] data, int index)
    {
      int result;
      result = ((int)((int)(((data[(int)index + 1])) & 0xFF)) << 8) | ((int)((int)(((data[(int)index])) & 0xFF)) | ((int)((int)(((data[(int)index + 2])) & 0xFF)) << 16)) | ((int)((int)(((data[(int)index + 3])) & 0xFF)) << 24);
      return result;
    }
    
    public String getClassNameStr()
    {
    	return "TPlCharset";
    }
    
    public void finalizeCharset()
    {
    	
    }
    
    public final String getResID()
    {
      String result = "";
      String name = "";
      name = getName();
      // Without a name, the id is built from the "@." prefix and the class name; otherwise it is
      // built from the name, a dot and the class name.
      if ((name == null) || (name.length() <= 0))
      {
          String[] localBuffer=new String[1];
          ArrayHelper.initStringArray(localBuffer, 0);
          localBuffer[0]=name;
          ArrayHelper.concatTwo("@.",getClassNameStr(),localBuffer);
          result = localBuffer[0];
      }
      else
      {
    	  String[] localBuffer=new String[1];
    	  ArrayHelper.initStringArray(localBuffer, 0);
    	  localBuffer[0]=name;
    	  ArrayHelper.concatMany(localBuffer,new String[]{name, ".", getClassNameStr()});
    	  result = localBuffer[0];
      }
      return result;
    }

  public static void fpc_init_typed_consts_helper() 
  { 
  }

    /**
     * Typed wrapper that unboxes the reflective call's result to a boolean.
     */
    public static final class AllowSerializationDataMethod extends VirtualClassMethodInvoker
    {
        public AllowSerializationDataMethod(MethodRecord r)
        {
            super(r);
        }
    
        public AllowSerializationDataMethod(Object intf, String method, Class[] uses)
        {
            super(intf, method, uses);
        }
    
        public AllowSerializationDataMethod()
        {
            super();
        }
    
        public final boolean invoke()
        {
            return  (Boolean)invokeObjectFunc(new Object[] {});
        }
    }

  /**
   * Typed wrapper that casts the reflective call's result to TPlCharset.
   */
  public static final class CreateMethod extends VirtualClassMethodInvoker
  {
      public CreateMethod(MethodRecord r)
      {
          super(r);
      }
  
      public CreateMethod(Object intf, String method, Class[] uses)
      {
          super(intf, method, uses);
      }
  
      public CreateMethod()
      {
          super();
      }
  
      public final TPlCharset invoke()
      {
          return  (TPlCharset)invokeObjectFunc(new Object[] {});
      }
  }

  static
  {
	  fpc_init_typed_consts_helper();
	  // Runs once when the class is loaded, before any charset instance exists.
	  SBChSConvBase.initialize();
  }
}
