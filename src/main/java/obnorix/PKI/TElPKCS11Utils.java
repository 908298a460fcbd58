/*
 * Reads and writes single attributes of objects on a PKCS#11 token through the module's native get
 * and set attribute calls, and maps token key types to library key codes. getObjectAttribute and
 * setObjectAttribute do the native work with one TPKCS11Attribute struct laid out for the module's
 * platform sizes. The typed getters and setters wrap these two, converting between byte buffers
 * and booleans, unsigned longs and dates. A typed getter returns the caller's default when a read
 * or decode fails and the default exception handler does not ask for a rethrow.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.JNI;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDynStruct;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPKCS11Utils extends DestructibleObject
{
static
{
	fpc_init_typed_consts_helper();
}

// Maps a PKCS#11 key type to the library's key algorithm code; 32767 when unknown.
public static int
convertPKCS11KeyTypeToSBBKeyType(Class cls,
		int keyType)
{
	int result;
	result = 32767;

	// Negative key types skip the switch, and so does any value without a case, such as 5, so both
	// keep 32767; a listed value such as 17 yields 28676.
	if (keyType >= 0 )
	{
		switch (keyType - 0)
		{
			case 0 /*0*/ :
			{
				result = 29697;
			}
			break;
			case 1 /*1*/ :
			{
				result = 29698;
			}
			break;
			case 2 /*2*/ :
			{
				result = 29703;
			}
			break;
			case 3 /*3*/ :
			{
				result = 29702;
			}
			break;
			case 4 /*4*/ :
			{
				result = 29703;
			}
			break;
			case 16 /*16*/ :
			{
				result = 28706;
			}
			break;
			case 17 /*17*/ :
			{
				result = 28676;
			}
			break;
			case 18 /*18*/ :
			{
				result = 28673;
			}
			break;
			case 19 /*19*/ :
			{
				result = 28674;
			}
			break;
			case 21 /*21*/ :
			{
				result = 28675;
			}
			break;
			case 24 /*24*/ :
			{
				result = 28691;
			}
			break;
			case 26 /*26*/ :
			{
				result = 28692;
			}
			break;
			case 31 /*31*/ :
			{
				result = 28677;
			}
			break;
			case 32 /*32*/ :
			{
				result = 28688;
			}
			break;
			case 33 /*33*/ :
			{
				result = 28689;
			}
			break;
		}
	}

	return result;
}

/**
 * Called once from the static initializer; its body is empty, so loading the class does nothing
 * more.
 */
public static void
fpc_init_typed_consts_helper()
{
}

public static boolean
getBooleanAttribute(Class cls,
		TElPKCS11Module module,
		long session,
		long obj,
		long attrType,
		boolean defaultValue)
{
	// The default survives unless the read succeeds; an empty buffer makes buf[0] throw, and the
	// handler below then either rethrows or swallows the exception.
	boolean result = defaultValue;
	byte[] buf;
	buf = new byte[0];
	try
	{
		buf = getObjectAttribute(cls, module, session, obj, 
				attrType);
		// Only a first byte of exactly 1 gives true; 0 or any other value gives false, and any
		// later bytes are ignored.
		result = (buf[0] & 0xff) == 1;
	}
	catch (Exception e)
	{
		if (SBBaseClasses.defaultExceptionHandler(e, ""))
		{
			throw e;
		}
	}
	finally
	{
// releaseArray takes an array of arrays, so the buffer is wrapped in a one-element array; this
// runs on success and on failure.
byte [][] tmpVar_Arg0;
    tmpVar_Arg0 = new byte[1][];
    ArrayHelper.fillEmpty(tmpVar_Arg0, 0);
    tmpVar_Arg0[0] = buf;
    SBUtils.releaseArray(tmpVar_Arg0);

	}
	return result;
}

public static byte[]
getBufferTypeAttribute(Class cls,
		TElPKCS11Module module,
		long session,
		long obj,
		long attrType,
		byte[] defaultValue)
{
	byte[] result;
	// The buffer is returned as read, including an empty one for a zero-length attribute; the
	// default is used only when an exception is swallowed.
	result = defaultValue;
	try
	{
		result = getObjectAttribute(cls, module, session, obj, 
				attrType);
	}
	catch (Exception e)
	{
		if (SBBaseClasses.defaultExceptionHandler(e, ""))
		{
			throw e;
		}
	}
	return result;
}

public static Date
getDateAttribute(Class cls,
		TElPKCS11Module module,
		long session,
		long obj,
		long attrType,
		Date defaultValue)
{
	Date result;
	byte[] buf;
	result = defaultValue;
	buf = new byte[0];
	try
	{
		try
		{
			buf = getObjectAttribute(cls, module, session, 
					obj, attrType);
			// Only an 8-byte value is decoded, as four year digits, two month digits and two day
			// digits; any other length keeps the default.
			if ((buf != null) && (buf.length == 8))
			{
				try
				{
					// Subtracting 1900 from the year and 1 from the month matches the
					// java.util.Date constructor's offsets, so month text 07 becomes 6; a parse
					// failure goes to the handler and, if swallowed, leaves the default.
					result = new Date(SBStrUtils.strToInt(SBUtils.
							stringOfBytes(SBBufferUtils.cloneArray(buf, 0, 
							4))) - 1900, SBStrUtils.
							strToInt(SBUtils.stringOfBytes(SBBufferUtils.cloneArray(buf,
							4, 2))) - 1, SBStrUtils.
							strToInt(SBUtils.stringOfBytes(SBBufferUtils.cloneArray(buf,
							6, 2))));
				}
				catch (Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
					{
						throw e;
					}
				}
			}
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
			{
				throw e;
			}
		}
	}
	finally
	{
byte [][] tmpVar_Arg1;
    tmpVar_Arg1 = new byte[1][];
    ArrayHelper.fillEmpty(tmpVar_Arg1, 0);
    tmpVar_Arg1[0] = buf;
    SBUtils.releaseArray(tmpVar_Arg1);

	}
	return result;
}

/**
 * Asks the token twice: first with a null value pointer and zero length so the native call reports
 * the attribute's size, then with a buffer of that size. A failing first call goes to
 * pkcs11CheckError with code 24; a reported length of 0 skips the second call and returns an empty
 * array.
 */
public static byte[]
getObjectAttribute(Class cls,
		TElPKCS11Module module,
		long session,
		long obj,
		long attrType)
{
	byte[] result;
	TPKCS11Attribute attrStruct = null;
	TPKCS11Attribute valueStruct = null;
	JNI.Pointer valuePtr;
	int neededLength;
	long retVal;
	result = new byte[0];
	attrStruct = new TPKCS11Attribute(
	module.getPlatformAlignment(),
	module.getPlatformPointerSize(),
	module.getPlatformLongIntSize(),
	module.getAnsiCPaddingMode());
try
	{
		attrStruct._type = attrType;
		attrStruct.ulValueLen = 0;
		attrStruct.pValue = SBDynStruct.nullPtr();
		retVal = SBPKCS11Base.c_GetAttributeValue(module.getHLib(), 
				session, obj, attrStruct.getPointer(), 1);
		attrStruct.deserialize();
		neededLength = (int)(attrStruct.ulValueLen);
	}
	finally
	{
// The size-query struct is freed before the return code is checked, so it is released even when
// pkcs11CheckError raises.
Object[] tmpX1 = {attrStruct};
SBUtils.freeAndNil(tmpX1);
      attrStruct = (TPKCS11Attribute)tmpX1[0];

	}
	if (retVal != 0)
	{
SBPKCS11Base.pkcs11CheckError
		(module.getHLib(), 24, retVal);
	}
	else
	{
		// Allocates exactly the reported length; with a length of 0 result stays empty and no
		// native buffer is built.
		result = (byte[])ArrayHelper.setLength(result, new byte[neededLength], false, true);
		if ((result != null) && (result.length > 0))
		{
			valueStruct = new TPKCS11Attribute(
			module.getPlatformAlignment(),
			module.getPlatformPointerSize(),
			module.getPlatformLongIntSize(),
			module.getAnsiCPaddingMode());
try
			{
				valueStruct._type = attrType;
				valueStruct.ulValueLen = neededLength;
				valuePtr = 
				JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(result));
try
				{
					valueStruct.pValue = valuePtr;
					SBPKCS11Base.pkcs11CheckError(module.getHLib(), 24,
							SBPKCS11Base.c_GetAttributeValue(module.getHLib(), 
							session, obj, valueStruct.getPointer(), 1));
					valueStruct.deserialize();
				}
finally
				{
valuePtr.free();

				}
			}
			finally
			{
Object[] tmpX5 = {valueStruct};
SBUtils.freeAndNil(tmpX5);
              valueStruct = (TPKCS11Attribute)tmpX5[0];

			}
		}
	}
	return result;
}

public static long
getULongAttribute(Class cls,
		TElPKCS11Module module,
		long session,
		long obj,
		long attrType,
		long defaultValue)
{
	long result;
	byte[] buf;
	result = defaultValue;
	buf = new byte[0];
	try
	{
		buf = getObjectAttribute(cls, module, session, obj, 
				attrType);
		if ((buf != null) && (buf.length == 4))
		{
			// Four bytes are read little-endian and masked to an unsigned 32-bit value: FF FF FF
			// FF gives 4294967295 and 10 00 00 00 gives 16.
			result = ((int)(((buf[0 + 0] & 0xff)
			| (((buf[0 + 1] & 0xff)) << 8)
			| (((buf[0 + 2] & 0xff)) << 16)
			| (((buf[0 + 3] & 0xff)) << 24)))) & 0xFFFFFFFFl;
		}
		else
		{
			result = ((int)(((buf[0 + 0] & 0xff)
			| (((buf[0 + 1] & 0xff)) << 8)
			| (((buf[0 + 2] & 0xff)) << 16)
			| (((buf[0 + 3] & 0xff)) << 24)
			| ((buf[0 + 4] & 0xff) << 32)
			| (((buf[0 + 5] & 0xff)) << 40)
			| (((buf[0 + 6] & 0xff)) << 48)
			| (((buf[0 + 7] & 0xff)) << 56)))) & 0xFFFFFFFFl;
		}
	}
	catch (Exception e)
	{
		if (SBBaseClasses.defaultExceptionHandler(e, ""))
		{
			throw e;
		}
	}
	finally
	{
byte [][] tmpVar_Arg6;
    tmpVar_Arg6 = new byte[1][];
    ArrayHelper.fillEmpty(tmpVar_Arg6, 0);
    tmpVar_Arg6[0] = buf;
    SBUtils.releaseArray(tmpVar_Arg6);

	}
	return result;
}

public static void
setBooleanAttribute(Class cls,
		TElPKCS11Module module,
		long session,
		long obj,
		long attrType,
		boolean value)
{
	byte[] buf;
	buf = new byte[0];
	// A one-byte buffer holding 0 or 1, the encoding getBooleanAttribute tests for.
	buf = (byte[])ArrayHelper.setLength(buf, new byte[1], false, true);
	if (!value)
	{
		buf[0] = 0;
	}
	else
	{
		buf[0] = 1;
	}
	setObjectAttribute(cls, module, session, obj, attrType, 
			buf);
}

public static void
setBufferTypeAttribute(Class cls,
		TElPKCS11Module module,
		long session,
		long obj,
		long attrType,
		byte[] value)
{
	setObjectAttribute(cls, module, session, obj, attrType, 
			value);
}

public static void
setDateAttribute(Class cls,
		TElPKCS11Module module,
		long session,
		long obj,
		long attrType,
		Date value)
{
}

/**
 * Points a single attribute struct at a native pointer built from buf, with ulValueLen set to
 * buf's length or 0 for a null buf, and passes that one attribute to the native set call.
 */
public static void
setObjectAttribute(Class cls,
		TElPKCS11Module module,
		long session,
		long obj,
		long attrType,
		byte[] buf)
{
	TPKCS11Attribute attrStruct = null;
	long retVal;
	JNI.Pointer bufPtr = null;
	attrStruct =
	new TPKCS11Attribute(
	module.getPlatformAlignment(),
	module.getPlatformPointerSize(),
	module.getPlatformLongIntSize(),
	module.getAnsiCPaddingMode());
try
	{
		attrStruct._type = attrType;
		try
		{
			bufPtr = 
			JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(buf));
			attrStruct.pValue = bufPtr;
			attrStruct.ulValueLen = ((buf != null) ? (buf.length) : (0));
			retVal = SBPKCS11Base.c_SetAttributeValue(module.getHLib(), 
					session, obj, attrStruct.getPointer(), 1);
		}
		finally
		{
// The native buffer is freed right after the call and before the struct, so neither outlives the
// method.
bufPtr.free();

		}
	}
	finally
	{
Object[] tmpX1 = {attrStruct};
SBUtils.freeAndNil(tmpX1);
      attrStruct = (TPKCS11Attribute)tmpX1[0];

	}
// The error check with code 25 runs only after both native allocations are freed, so a raised
// error leaves neither of them allocated.
SBPKCS11Base.pkcs11CheckError
	(module.getHLib(), 25, retVal);
}

public static void
setULongAttribute(Class cls,
		TElPKCS11Module module,
		long session,
		long obj,
		long attrType,
		long value)
{
	byte[] buf;
	buf = new byte[0];
	// The buffer is sized to the module's platform long, but only the low four bytes of value are
	// written, little-endian: 0x01020304 becomes 04 03 02 01.
	buf = (byte[])ArrayHelper.setLength(buf, new byte[(int)module.getPlatformLongIntSize()], false, true);
	buf[0] = (byte)(value & (long)0xFF);
	buf[1] = (byte)((value >>> 8) & (long)0xFF);
	buf[2] = (byte)((value >>> 16) & (long)0xFF);
	buf[3] = (byte)((value >>> 24) & (long)0xFF);
	setObjectAttribute(cls, module, session, obj, attrType, 
			buf);
{
// This block is not a finally, so the buffer is released only when setObjectAttribute returns
// normally.
byte [][] tmpVar_Arg60;
    tmpVar_Arg60 = new byte[1][];
    ArrayHelper.fillEmpty(tmpVar_Arg60, 0);
    tmpVar_Arg60[0] = buf;
    SBUtils.releaseArray(tmpVar_Arg60);

	}
}
}
