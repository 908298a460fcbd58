/*
 * Converts between Unicode code points and four-byte sequences, using two parallel tables of
 * 16-bit range bounds that all instances share through static fields of SBChSCJK. loadResources
 * fills those tables once from a class-loader resource while holding a lock. initOnCreate decides
 * whether to load them, and finalizeCharset empties them so that a later load reads them again.
 * Decoding subtracts a per-position base from each byte and folds the four offsets into one linear
 * index. That index maps either directly onto the supplementary planes or through getRegion onto a
 * BMP range, and convertFromUCS runs the same arithmetic backwards to write four bytes to the
 * buffer.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.io.InputStream;

public class TPlGB_18030Code extends TPlCharset
{
	/**
	 * The virtual-class-method variant answers true for this class, while the plain form defers to
	 * TPlCharset's answer.
	 */
	public static  boolean allowSerializationData(Class c) { return TPlCharset.allowSerializationData(c); }
	public static  boolean allowSerializationData__fpcvirtualclassmethod__(Class c)
	{
		return true;
	}
	
	/**
	 * Builds an invoker for the method named create__fpcvirtualclassmethod__ taking a Class on c,
	 * copies it into the empty invoker with fpcDeepCopy, and returns what invoke yields.
	 */
	public static  TPlGB_18030Code create(Class c)
	{
		TPlGB_18030Code.CreateInvoker invoker = new TPlGB_18030Code.CreateInvoker();
		new TPlGB_18030Code.CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	/**
	 * Factory reached through create; the class argument is not read here.
	 */
	public static  TPlGB_18030Code create__fpcvirtualclassmethod__(Class $self)
	{
		return new TPlGB_18030Code();
	}
	
	/**
	 * Accepts code points below 0x110000 that either are at or above 0x10000, compared unsigned
	 * through the sign-bit flip, or lie inside one of the ranges held in GB_18030_Uni_Ranges.
	 */
	@Override
	public boolean canConvert(int anUCS)
	{
		return (anUCS < 1114112) && (
			((anUCS    ^    0x80000000) >= (0x10000    ^    0x80000000)) ||
			(this.getRegion(anUCS, SBChSCJK.GB_18030_Uni_Ranges) >= 0));
	}
	
	/**
	 * Decodes one four-byte sequence at anOffs and writes the code point, or 0xFFFD for invalid
	 * bytes, into consumedCharLen[0]; returns 4 on success and 0 otherwise, and lastChar and
	 * aCharLen are not read.
	 */
	@Override
	public int convertBufferToUCS(byte[] aBuf, int anOffs, int aLen, boolean lastChar, int aCharLen, int[] consumedCharLen)
	{
		int convertBufferToUCS = 0;
		int[] indices = new int[4];
		int i, x, c, d;
		
		consumedCharLen[0] = 0;
		
		// Fewer than four available bytes cannot form a sequence, so nothing is consumed.
		if (aLen <= 3)
		{
			consumedCharLen[0] = 0xFFFD;
			return convertBufferToUCS;
		}
		
		indices[0] = (aBuf[anOffs] & 0xFF);
		indices[1] = (aBuf[anOffs + 1] & 0xFF);
		indices[2] = (aBuf[anOffs + 2] & 0xFF);
		indices[3] = (aBuf[anOffs + 3] & 0xFF);
		
		boolean inRange = true;
		// Each byte is rebased by GB_18030_Bases[i] and must fall from 0 up to GB_18030_Ranges[i]
		// exclusive; the first failure ends the loop with inRange false.
		for ( i = 0; i < 4; i++ )
		{
			if (!inRange)
				break;
			indices[i] = (indices[i] - SBChSCJK.GB_18030_Bases[i]);
			inRange = indices[i] >= 0;
			if (inRange)
				inRange = indices[i] < SBChSCJK.GB_18030_Ranges[i];
		}
		
		boolean ref = false;
		if (inRange)
		{
			c = indices[0];
			// A first offset of 0 to 4 selects the BMP path through the raw-range table, 5 to 14
			// is rejected, and 15 or more selects the supplementary path after 15 is taken off.
			if (c < 15)
			{
				ref = (c <= 4);
				if (!ref)
					inRange = false;
			}
			else
			{
				ref = false;
				indices[0] = c - 0x00000001 * 15;
			}
			if (inRange)
			{
				d = 10;
				// Mixed-radix index with digit sizes 10, 126 and 10 for the last three positions;
				// offsets 15,0,0,0 become 0,0,0,0, so x is 0 and the result is U+10000, while
				// offsets 0,0,1,3 give x = 13.
				x = ((indices[0] * d + indices[1]) * 126 + indices[2]) * d + indices[3];
				consumedCharLen[0] = x;
				if (!ref)
				{
					// Unsigned test: an index at or past 0x100000 would land beyond U+10FFFF, so
					// it becomes 0xFFFD.
					if ((x    ^    0x80000000) >= (0x100000    ^    0x80000000))
						consumedCharLen[0] = 0xFFFD;
					else
						consumedCharLen[0] = x + 0x10000;
				}
				else
				{
					// getRegion returns the even slot of the matching raw range, and the same slot
					// in GB_18030_Uni_Ranges holds the low bound it maps to, so x is moved from
					// one low bound to the other; a miss still returns 4, with 0xFFFD.
					i = this.getRegion(x, SBChSCJK.GB_18030_Raw_Ranges);
					if (i < 0)
						consumedCharLen[0] = 0xFFFD;
					else
						consumedCharLen[0] = consumedCharLen[0] - (SBChSCJK.GB_18030_Raw_Ranges[i] & 0xFFFF) + (SBChSCJK.GB_18030_Uni_Ranges[i] & 0xFFFF);
				}
			}
		}
		if (inRange)
			convertBufferToUCS = 4;
		else
			consumedCharLen[0] = 0xFFFD;
		return convertBufferToUCS;
	}
	
	/**
	 * Appends four bytes for one code point to getBuffer() and returns 4, or returns -1 for values
	 * at or above 0x110000 and for BMP values outside every Unicode range.
	 */
	@Override
	public int convertFromUCS(int unicodeChar)
	{
		int convertFromUCS = 0;
		byte[] bs = new byte[0];
		bs = (byte[]) ArrayHelper.resizeArray(bs, new byte[4], false, true);
		int ref = 0;
		int x = 0;
		
		if (unicodeChar < 1114112)
		{
			// Supplementary code points count from 0x10000 and take a first-byte offset of 0x90;
			// BMP ones are moved into raw-range numbering and take 0x81.
			if ((unicodeChar    ^    0x80000000) >= (0x10000    ^    0x80000000))
			{
				x = unicodeChar - 0x00010000;
				ref = 0x90;
			}
			else
			{
				x = this.getRegion(unicodeChar, SBChSCJK.GB_18030_Uni_Ranges);
				if (x < 0)
					return -1;
				else
				{
					x = unicodeChar - (SBChSCJK.GB_18030_Uni_Ranges[x] & 0xFFFF) + (SBChSCJK.GB_18030_Raw_Ranges[x] & 0xFFFF);
					ref = 0x81;
				}
			}
			
			// Fills bytes 3, 2 and 1 from the low mixed-radix digits and leaves the quotient for
			// byte 0; for U+10000, x is 0, so bytes 1 to 3 equal their bases and byte 0 is 0x90.
			int i = 4;
			
			do
			{
				i--;
				bs[i] = (byte) ((x % SBChSCJK.GB_18030_Ranges[i]) + SBChSCJK.GB_18030_Bases[i]);
				x = x / SBChSCJK.GB_18030_Ranges[i];
			} while (!(i <= 1));
			
			bs[0] = (byte) (x + ref);
			
			this.getBuffer().put(bs, 0, 4);
			convertFromUCS = 4;
		}
		else
			convertFromUCS = -1;
		
		return convertFromUCS;
	}
	
	/**
	 * Stream counterpart of convertBufferToUCS with the same validation and mapping, except that
	 * bytes are pulled one at a time from the buffer and pushed back when the sequence fails.
	 */
	@Override
	public int convertToUCS(TElStream aStream, int[] consumedCharLen)
	{
		int convertToUCS = 0;
		TSBBoolean sbResult = new TSBBoolean();
		int[] indices = new int[4];
		int c, d, i, j, x;
		boolean ref = false;
		
		consumedCharLen[0] = 0;
		
		TSBBoolean.assign(false).fpcDeepCopy(sbResult);
		// i ends as the number of bytes taken: 4 when every read succeeds, otherwise the index of
		// the read that failed.
		for ( i = 0; i < 4; i++ )
		{
			indices[i] = (this.getBuffer().getByte(aStream, sbResult) & 0xFF);
			if (TSBBoolean.not(sbResult))
				break;
		}
		if (TSBBoolean.assign(sbResult))
		{
			TSBBoolean.assign(true).fpcDeepCopy(sbResult);
			for ( j = 0; TSBBoolean.and(j < 4, sbResult); j++ )
			{
				indices[j] = (indices[j] - SBChSCJK.GB_18030_Bases[j]);
				TSBBoolean.assign((indices[j] >= 0) && (indices[j] < SBChSCJK.GB_18030_Ranges[j])).fpcDeepCopy(sbResult);
			}
			if (TSBBoolean.assign(sbResult))
			{
				c = indices[0];
				if (c < 15)
				{
					if (c <= 4)
					{
						ref = true;
					}
					else
					{
						TSBBoolean.assign(false).fpcDeepCopy(sbResult);
					}
				}
				else
				{
					indices[0] = c - 0x00000001 * 15;
				}
				if (TSBBoolean.assign(sbResult))
				{
					d = 10;
					x = ((indices[0] * d + indices[1]) * 126 + indices[2]) * d + indices[3];
					consumedCharLen[0] = x;
					if (!ref)
					{
						if ((x    ^    0x80000000) >= (0x100000    ^    0x80000000))
							consumedCharLen[0] = 0xFFFD;
						else
							consumedCharLen[0] = x + 0x10000;
					}
					else
					{
						j = this.getRegion(x, SBChSCJK.GB_18030_Raw_Ranges);
						if (j < 0)
							consumedCharLen[0] = 0xFFFD;
						else
							consumedCharLen[0] = consumedCharLen[0] - (SBChSCJK.GB_18030_Raw_Ranges[j] & 0xFFFF) + (SBChSCJK.GB_18030_Uni_Ranges[j] & 0xFFFF);
					}
				}
			}
		}
		// On failure each byte taken is handed back with returnByte so the next call sees it
		// again; on success the result is i, which is 4 here.
		if (!TSBBoolean.assign(sbResult))
			while (true)
			{
				if (i <= 0)
					break;
				this.getBuffer().returnByte();
				i--;
			}
		else
			convertToUCS = i;
		// A zero result, from a short stream or from invalid bytes, reports 0xFFFD.
		if (convertToUCS == 0)
			consumedCharLen[0] = 0xFFFD;
		return convertToUCS;
	}
	
	/**
	 * Clears both shared tables only when the raw table holds data; loadResources tests the
	 * Unicode table for emptiness, so the next load refills both.
	 */
	@Override
	public void finalizeCharset()
	{
		if ((SBChSCJK.GB_18030_Raw_Ranges != null) && (SBChSCJK.GB_18030_Raw_Ranges.length != 0))
		{
			SBChSCJK.GB_18030_Raw_Ranges = new short[0];
			SBChSCJK.GB_18030_Uni_Ranges = new short[0];
		}
	}

	@Override
	public String getClassNameStr()
	{
		return "TPlGB_18030Code";
	}
	// Binary search for the [low, high] pair containing anUnicode; returns the index of its low bound or -1
	public final int getRegion(int anUnicode, short[] anArray)
	{
		int getRegion = 0;
		int l, i, h;
		
		l = 0;
		getRegion = -1;
		// Values below the first low bound or above the last high bound miss without a search; the
		// array must be non-empty, because slot 0 is read first.
		if ((anArray[0] & 0xFFFF) <= anUnicode)
		{
			if ((anArray[(anArray.length - 1)] & 0xFFFF) >= anUnicode)
			{
				// l and h count pairs, not slots: pair i occupies slots 2i and 2i+1.
				h = (((anArray.length - 1) >>> 1));
				while (h >= l)
				{
					i = (((l + h) >>> 1));
					
					// A high bound at or above the value moves the search left, and the pair is
					// returned only if its low bound also covers the value; otherwise the search
					// continues to the left.
					if ((anArray[(i << 1) + 1] & 0xFFFF) >= anUnicode)
					{
						h = (i - 0x00000001);
						if ((anUnicode >= (anArray[(i << 1)] & 0xFFFF)) && (anUnicode <= (anArray[(i << 1) + 1] & 0xFFFF)))
						{
							getRegion = (i << 1);
							break;
						}
					}
					else
					{
						l = i + 1;
					}
				}
			}
		}
		return getRegion;
	}
	/**
	 * A parameter of 2 skips loading, 3 calls loadResources with preLoaded true, which loads
	 * nothing, and any other value loads the tables if they are empty.
	 */
	@Override
	public void initOnCreate(int awCreateParam)
	{
		super.initOnCreate(awCreateParam);
		
		if (awCreateParam != 2)
			loadResources((awCreateParam    ==    3));
	}
	/**
	 * Tests the Unicode table for emptiness both before and after taking BackGeneratorLock, so
	 * only one thread reads the resource and the others find the tables filled.
	 */
	public final void loadResources(boolean preLoaded)
	{
		String resId;
		TElMemoryStream strB;
		int quadLen, i;
		int ref;
		byte[] qr = new byte[0];
		
		if (!preLoaded)
			if ((SBChSCJK.GB_18030_Uni_Ranges == null) || (SBChSCJK.GB_18030_Uni_Ranges.length <= 0))
			{
				resId = this.getResID();
				SBChSConvBase.BackGeneratorLock.enter();
				try
				{
					if ((SBChSCJK.GB_18030_Uni_Ranges == null) || (SBChSCJK.GB_18030_Uni_Ranges.length <= 0))
					{
						try
						{
							ClassLoader _cltmp = java.lang.Thread.currentThread().getContextClassLoader();
							String[] resName = new String[1];
							ArrayHelper.initStringArray(resName, 0);
							resName[0] = "";
							// The resource path is Charsets/ followed by getResID(), opened
							// through the current thread's context class loader.
							ArrayHelper.concat("Charsets/", resId, resName);
							InputStream ips = _cltmp.getResourceAsStream(resName[0]);
							strB = new TElMemoryStream(ips);
						}
						catch (Exception e)
						{
							// When defaultExceptionHandler returns true the original exception is
							// rethrown; otherwise it is wrapped in EObnoRixError with code 145410.
							if (SBBaseClasses.defaultExceptionHandler(e, ""))
								throw e;
							String[] message = new String[1];
							ArrayHelper.initStringArray(message, 0);
							message[0] = "";
							String[] parts = new String[3];
							ArrayHelper.initStringArray(parts, 0);
							parts[0] = "Charset ID: \"";
							parts[1] = resId;
							parts[2] = "\" not defined in resource";
							ArrayHelper.concatAll(message, parts);
							throw new EObnoRixError(145410, message[0], e);
						}
						if (strB.getLength() == 0)
						{
							String[] message = new String[1];
							ArrayHelper.initStringArray(message, 0);
							message[0] = "";
							String[] parts = new String[3];
							ArrayHelper.initStringArray(parts, 0);
							parts[0] = "Charset ID: \"";
							parts[1] = resId;
							parts[2] = "\" not defined in resource";
							ArrayHelper.concatAll(message, parts);
							throw new EObnoRixError(145410, message[0]);
						}
						// Layout: a 4-byte count read by integerFromBytes, that many 16-bit values
						// for the raw table, then a second count and its values for the Unicode
						// table; a count of 0 raises EObnoRixError.
						strB.setPosition(0);
						
						byte[] intBuf;
						intBuf = (byte[]) ArrayHelper.resizeArray(qr, new byte[4], false, true);
						strB.read(intBuf, 0, 4);
						quadLen = (int)(integerFromBytes(intBuf, 0));
						if (quadLen    ==    0)
						{
							String[] message = new String[1];
							ArrayHelper.initStringArray(message, 0);
							message[0] = "";
							String[] parts = new String[3];
							ArrayHelper.initStringArray(parts, 0);
							parts[0] = "Charset ID: \"";
							parts[1] = resId;
							parts[2] = "\" not defined in resource";
							ArrayHelper.concatAll(message, parts);
							throw new EObnoRixError(message[0]);
						}
						byte[] buf = (byte[]) ArrayHelper.resizeArray(intBuf, new byte[quadLen << 1], false, true);
						strB.read(buf, 0, (buf != null ? buf.length : 0));
						SBChSCJK.GB_18030_Raw_Ranges = (short[]) ArrayHelper.resizeArray(SBChSCJK.GB_18030_Raw_Ranges, new short[quadLen], false, true);
						i = -1;
						ref = -0x00000001 + (quadLen - 1+1);
						while (!(ref <= i))
						{
							i = i + 1;
							// Each value is stored low byte first, so the bytes 0x34 then 0x12
							// give 0x1234.
							SBChSCJK.GB_18030_Raw_Ranges[i] = (short) (((buf[(i << 1) + 1] & 0xFF) << 8 | buf[(i << 1)] & 0xFF) & 0xFFFF);
						}
						
						intBuf = (byte[]) ArrayHelper.resizeArray(buf, new byte[4], false, true);
						strB.read(intBuf, 0, 4);
						quadLen = (int)(integerFromBytes(intBuf, 0));
						if (quadLen    ==    0)
						{
							String[] message = new String[1];
							ArrayHelper.initStringArray(message, 0);
							message[0] = "";
							String[] parts = new String[3];
							ArrayHelper.initStringArray(parts, 0);
							parts[0] = "Charset ID: \"";
							parts[1] = resId;
							parts[2] = "\" not defined in resource";
							ArrayHelper.concatAll(message, parts);
							throw new EObnoRixError(message[0]);
						}
						buf = (byte[]) ArrayHelper.resizeArray(intBuf, new byte[quadLen << 1], false, true);
						strB.read(buf, 0, (buf != null ? buf.length : 0));
						// The Unicode table is built in a local array and assigned to the shared
						// field only after it is filled, because that field is the one the
						// emptiness checks test.
						short[] uniRanges = new short[quadLen];
						i = -1;
						ref = -0x00000001 + (quadLen - 1+1);
						while (!(ref <= i))
						{
							i = i + 1;
							uniRanges[i] = (short) (((buf[(i << 1) + 1] & 0xFF) << 8 | buf[(i << 1)] & 0xFF) & 0xFFFF);
						}
						SBChSCJK.GB_18030_Uni_Ranges = uniRanges;
						
					}
				}
				finally
				{
					SBChSConvBase.BackGeneratorLock.leave();
				}
			}
	}
	
	/**
	 * invoke calls the bound method with no arguments and casts the result to TPlGB_18030Code.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}
		
		public CreateInvoker(Object instance, String methodName, Class[] parameterSignature)
		{
			super(instance, methodName, parameterSignature);
		}
		
		public CreateInvoker()
		{
		
		}
		
		public final TPlGB_18030Code invoke()
		{
			return (TPlGB_18030Code)invokeObjectFunc(new Object[] {
			});
		}
	}

	/**
	 * Static initialization runs fpc_init_typed_consts_helper, whose body is empty.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		;
	}

}
