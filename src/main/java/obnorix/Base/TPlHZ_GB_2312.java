/*
 * Decodes and encodes HZ text, where a tilde starts a control pair. "~{" selects charset slot 1,
 * "~}" selects slot 0, "~~" is a tilde, and a tilde before CR or LF yields no character. FActive
 * holds the current slot for both directions, so decoding and encoding on one instance share that
 * state; initOnCreate sets slot 0 first. All other bytes go to the active slot's charset.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;

public class TPlHZ_GB_2312 extends TPlMixedCharset
{
	protected TPlCharset FActive;
	public static boolean allowSerializationData(java.lang.Class aClassType)
	{
		return TPlMixedCharset.allowSerializationData(aClassType);
	}
	
	public static boolean allowSerializationData__fpcvirtualclassmethod__(java.lang.Class aClassArg1)
	{
		return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(aClassArg1);
	}
	
	public static obnorix.Base.TPlHZ_GB_2312 create(java.lang.Class aClassType)
	{
		obnorix.Base.TPlHZ_GB_2312 result = null;
	__fpc_virtualclassmethod_pv_t256 _self=  new __fpc_virtualclassmethod_pv_t256();
	(new __fpc_virtualclassmethod_pv_t256(aClassType,"create__fpcvirtualclassmethod__",new java.lang.Class[]{java.lang.Class.class})).fpcDeepCopy(_self);
	result = _self.invoke();
		return result;
	}
	
	public static obnorix.Base.TPlHZ_GB_2312 create__fpcvirtualclassmethod__(java.lang.Class aClassArg1)
	{
		return new TPlHZ_GB_2312();
	}
	
    /**
     * Returns the number of bytes used from inBuffer[start] and sets outChar[0]; a control pair
     * gives 65535, meaning no character. For example, the bytes 126, 123 return 2 and make slot 1
     * active.
     */
    public int convertBufferToUCS(byte[] inBuffer, int start, int count, boolean flush, int skip, int[] outChar)
	{
		TPlCharset aActive;
		int[] aChar2;
		int shiftLen;
		int aSetId;
		outChar[0] = 0;
		shiftLen = 0;
		if (count <= 0)
		{
			outChar[0] = 65533;
		}
		else
		{
			if ((((int)inBuffer[start] & 255) == 126) && (count > 1))
			{
				aSetId = (int)inBuffer[start + 1] & 255;
				if (((aSetId == 13) || (aSetId == 10)) || (aSetId == 126) || (aSetId == 123) || ((int)aSetId == 125))
				{
					outChar[0] = 65535;
					shiftLen = 2;
					// The switch key is the byte minus 13: CR gives 0, '{' gives 110, '}' gives
					// 112 and '~' gives 113. LF is below 13 and skips the switch, so "~" followed
					// by LF is simply a 2-byte pair.
					if (aSetId >= 13)
						switch (((aSetId-13)&255))
						{
							case 0:
							{
								// "~" followed by CR, optionally followed by LF
								if (count > 2)
								{
								
									if ((((int)inBuffer[start + 2]&255) == 10))
										shiftLen = 3;
								}
								else
									if (!flush)
									{
										// When "~" CR are the last two bytes and flush is false,
										// this returns 0 with 65533 and consumes nothing. With
										// flush set, the pair counts as 2 bytes.
										outChar[0] = 65533;
										shiftLen = 0;
									}
								break;
							}
							case 110:
							{
								// "~{" switches to GB2312
								FActive = FCharsets[1];
								break;
							}
							case 112:
							{
								// "~}" switches back to ASCII
								FActive = FCharsets[0];
								break;
							}
							case 113:
							{
								// "~~" is an escaped tilde
								outChar[0] = 126;
								break;
							}
						};
				}
				else
					shiftLen = 0;
			}
			else
				shiftLen = 0;
			// A trailing tilde, or a tilde before any other byte, is left to the active charset
			// along with all remaining input.
			if (shiftLen == 0)
			{
				aActive = FActive;
				aChar2 = new int[1];
				shiftLen = aActive.convertBufferToUCS(inBuffer, start, count, flush, skip, aChar2);
				outChar[0] = aChar2[0];
			}
		}
		return shiftLen;
	}
	
    /**
     * Returns the number of bytes written. If the active slot cannot encode inChar, it switches to
     * the other slot and writes that shift first, then encodes with whichever slot is now active.
     */
    public int convertFromUCS(int inChar)
	{
		int result = 0;
		if (!FActive.canConvert(inChar))
		{
			if (FCharsets[0] != FActive)
			{
				FActive = FCharsets[0];
				result += writeString(AnsiString.encode("~}"));
			}
			else
			{
				FActive = FCharsets[1];
				result += writeString(AnsiString.encode("~{"));
			}
		}
		// A tilde is doubled only in slot 0; in slot 1 it goes to that charset.
		if (((inChar == 126) && (FCharsets[0] == FActive)))
			result += writeString(AnsiString.encode("~~"));
		else
			result += FActive.convertFromUCS(inChar);
		return result;
	}
	
    /**
     * Stream form of convertBufferToUCS: bytes come from getBuffer, and any byte read but not used
     * is returned with returnByte. If the first read leaves the flag false, it returns 0 with
     * outChar still 65533.
     */
    public int convertToUCS(obnorix.Base.TElStream s, int[] outChar)
	{
		byte aByte = 0;
		int aSetId;
		TPlCharset aActive;
		TSBBoolean isEof = new TSBBoolean();
		int[] aChar2 = new int[0];
		int result = 0;
		outChar[0] = 0;
		TSBBoolean.assign(false).fpcDeepCopy(isEof);
		outChar[0] = 65533;
		aSetId = (int)getBuffer().getByte(s, isEof) & 255;
		if (TSBBoolean.assign(isEof))
		{
		
			if (aSetId == 126)
			{
				aByte = getBuffer().getByte(s, isEof);
				if (TSBBoolean.assign(isEof))
				{
					aSetId = (int)aByte & 255;
					if (((aSetId == 13) || (aSetId == 10)) || (aSetId == 126) || (aSetId == 123) || ((int)aSetId == 125))
					{
						outChar[0] = 65535;
						result = 2;
						if (aSetId >= 13)
							switch (((aSetId-13)&255))
							{
								case 0:
								{
									aByte = getBuffer().getByte(s, isEof);
									// The byte after "~" CR is pushed back only when the flag is
									// true and the byte is not LF.
									if (TSBBoolean.and(isEof, ((int)aByte & 255) != 10))
										getBuffer().returnByte();
									break;
								}
								case 110:
								{
									FActive = FCharsets[1];
									break;
								}
								case 112:
								{
									FActive = FCharsets[0];
									break;
								}
								case 113:
								{
									outChar[0] = 126;
									break;
								}
							};
					}
					else
					{
						// The second byte is given back here and the tilde below, so the active
						// charset starts reading at the tilde.
						result = 0;
						getBuffer().returnByte();
					}
				}
				else
					result = 0;
			}
			else
				result = 0;
			if (result == 0)
			{
				getBuffer().returnByte();
				aActive = FActive;
				aChar2 = new int[1];
				result = aActive.convertToUCS(s, aChar2);
				outChar[0] = aChar2[0];
			}
		}
		return result;
	}
	
    public String getAliases()
	{
		return "";
	}
	
	public String getCategory()
	{
		return "Chinese";
	}
	
	public java.lang.Class getCharsetClass(int charsetIndex)
	{
		return charsetClasses[charsetIndex];
	}
	
	public int getCharsetsCount()
	{
		return 2;
	}
	
	public String getDescription()
	{
		return "Chinese Simplified (HZ-GB2312)";
	}
	
	public String getClassNameStr()
	{
		return "";
	}
	
	public void initOnCreate(int aCodePage)
	{
		super.initOnCreate(aCodePage);
		FActive = FCharsets[0];
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * getCharsetClass indexes this array directly, so only 0 and 1 are valid, agreeing with
	 * getCharsetsCount returning 2.
	 */
	static java.lang.Class<? extends obnorix.Base.TPlCharset>[] charsetClasses = new java.lang.Class[]{TPlASCII.class, TPlGB_2312.class};
	public static final class __fpc_virtualclassmethod_pv_t256 extends app.crypto.support.VirtualClassMethodInvoker
	{
	
		public __fpc_virtualclassmethod_pv_t256(app.crypto.support.MethodRecord aMethodRecord)
		{
			super(aMethodRecord);
		}
		
		public __fpc_virtualclassmethod_pv_t256(java.lang.Object instance, java.lang.String methodName, java.lang.Class[] paramTypes)
		{
			super(instance, methodName, paramTypes);
		}

		
		public __fpc_virtualclassmethod_pv_t256()
		{
		
		}
		
		public final TPlHZ_GB_2312 invoke()
		{
			return (TPlHZ_GB_2312)invokeObjectFunc(new java.lang.Object[0]);
		}
	
	}
	
	static 
{
	fpc_init_typed_consts_helper();
}
}
