/*
 * Base for objects found on a PKCS#11 token through a TElPKCS11Manager; it keeps the object handle
 * and owner. Its read helpers each fetch one attribute with FOwner.getObjectAttribute over the
 * owner's session. Each helper first sets its result to a default, converts the raw bytes into
 * UTF-8 text, a one-byte flag, a little-endian integer or a packed date, and returns whether the
 * attribute was read. Error code 18 counts as an absent attribute and any other EElPKCS11Error is
 * rethrown. Subclasses call super.loadProperties first, which sets size, ID and label, before
 * reading their own attributes.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;

@SuppressWarnings({"WeakerAccess", "unused"})
public class TElPKCS11ManagerObject extends DestructibleObject
{
	public static void fpc_init_typed_consts_helper() {}


    // Token object handle passed to every attribute read and to the size query; no setter in this
    // class changes it.
    protected long FHandle;
    protected byte[] FID;
    // Object size reported by the token, or -1 when the size query raised an EElPKCS11Error.
    protected long FHwSize;
    // Set only by the owner constructor; supplies the module's library handle and the session
    // handle used in every read.
    protected TElPKCS11Manager FOwner;
    protected String FLabel_;
    protected boolean FModifiable;
    protected boolean FToken;
    protected boolean FPrivate_;

    @Override
    public void Destroy()
    {
        // The ID goes through a one-element holder so SBUtils.releaseArray can act on the
        // reference, and the holder's content is written back before the superclass is destroyed.
        byte[][] tempArray = new byte[1][];
        ArrayHelper.initBytes(tempArray, 0);
        tempArray[0] = FID;
        SBUtils.releaseArray(tempArray);
        FID = tempArray[0];
        super.Destroy();
    }

    public long getHWSize()
    {
        return FHwSize;
    }

    public long getHandle()
    {
        return FHandle;
    }

    public byte[] getID()
    {
        return FID;
    }

    public String getLabel_()
    {
        return FLabel_;
    }

    public boolean getModifiable()
    {
        return FModifiable;
    }

    public boolean getPrivate_()
    {
        return FPrivate_;
    }

    public boolean getToken()
    {
        return FToken;
    }

    public void loadProperties()
    {
        try
        {
            // tempVal and tempVal1 both hold the library handle; the first goes to
            // pkcs11CheckError and the second to c_GetObjectSize.
            long tempVal = FOwner.FModule.getHLib();
            long tempVal1 = FOwner.FModule.getHLib();
            long tempVal2 = FOwner.FSession.getHandle();
            long tempVal3 = FHandle;
            long[] tempArray = new long[1];
            long[] tempArray1 = new long[1];
            tempArray[0] = FHwSize;
            // The size comes back in a one-element holder and is stored before the return code is
            // checked; if pkcs11CheckError then raises EElPKCS11Error, the catch replaces it with
            // -1.
            long tempVal4 = SBPKCS11Base.c_GetObjectSize(tempVal1, tempVal2, tempVal3, tempArray);
            tempArray1[0] = tempArray[0];
            FHwSize = tempArray1[0];
            SBPKCS11Base.pkcs11CheckError(tempVal, 23, tempVal4);
        }
        catch (EElPKCS11Error e)
        {
            FHwSize = -1;
            // Error code 130 is rethrown with FHwSize already -1; any other size failure is
            // swallowed so the ID and label are still read.
            if (e.getErrorCode() == 130)
                throw e;
        }
        byte[][] tempArray2 = new byte[1][];
        byte[][] tempArray3 = new byte[1][];
        ArrayHelper.initBytes(tempArray3, 0);
        // Attribute 258 fills FID and attribute 3 fills FLabel_; absence gives an empty array or
        // an empty string.
        readBinaryAttribute(258, tempArray3);
        tempArray2[0] = tempArray3[0];
        FID = tempArray2[0];
        String[] tempArray4 = new String[1];
        String[] tempArray5 = new String[1];
        ArrayHelper.initString(tempArray5, 0);
        readStringAttribute(3, "", tempArray5);
        tempArray4[0] = tempArray5[0];
        FLabel_ = tempArray4[0];
    }

    public final boolean readBinaryAttribute(long attribute, byte[][] result)
    {
        boolean res = false;
        // The result starts as an empty array, so a missing attribute (error 18) returns false
        // with an empty, non-null value.
        result[0] = null;
        result[0] = SBUtils.emptyArray();
        try
        {
            result[0] = FOwner.getObjectAttribute(FOwner.FSession.getHandle(), FHandle, attribute);
            res = true;
        }
        catch (EElPKCS11Error e)
        {
            if (e.getErrorCode() != 18)
                throw e;
        }
        return res;
    }

    public final boolean readBoolAttribute(long attribute, boolean defaultValue, TSBBoolean result)
    {
        boolean res = false;
        byte[] Buffer = new byte[0];
        // The default is written first, so every false return leaves it in place.
        TSBBoolean.assign(defaultValue).fpcDeepCopy(result);
        try
        {
            try
            {
                Buffer = FOwner.getObjectAttribute(FOwner.FSession.getHandle(), FHandle, attribute);
                // Only a single-byte value counts; any other length returns false, and the finally
                // block still releases the buffer.
                if (Buffer == null || Buffer.length != 1)
                    return res;

                // Any nonzero byte reads as true, e.g. 0x01 or 0xFF; only 0x00 gives false.
                TSBBoolean.assign((Buffer[0] & 0xff) != 0).fpcDeepCopy(result);
                res = true;
            }
            catch (EElPKCS11Error e)
            {
                if (e.getErrorCode() != 18)
                    throw e;
                else
                    res = false;
            }
        }
        finally
        {
            byte[][] tempArray2 = new byte[1][];
            ArrayHelper.initBytes(tempArray2, 0);
            tempArray2[0] = Buffer;
            SBUtils.releaseArray(tempArray2);

        }
        return res;
    }

    public final boolean readDateAttribute(long attribute, Date[] result)
    {
        boolean res = false;
        byte[] Buffer = new byte[0];
        result[0] = null;
        // Default kept whenever no date is decoded.
        result[0] = SBDateUtils.dateTimeFromOADate(0);
        try
        {
            try
            {
                Buffer = FOwner.getObjectAttribute(FOwner.FSession.getHandle(), FHandle, attribute);
                if (Buffer == null || Buffer.length != 8)
                    return res;

                // Bytes 0-3 form the year low byte first, bytes 4-5 the month and bytes 6-7 the
                // day; e.g. month bytes 0x03 0x00 give 3.
                int year = (int)((int)(0) | (int)((int)(Buffer[2] & 0xff) << 16) | (int)((int)(Buffer[3] & 0xff) << 24) | (int)((int)(Buffer[1] & 0xff) << 8) | (int)(Buffer[0] & 0xff));
                int year1 = 0xFFFF & ((int)((int)(Buffer[5] & 0xff) << 8) | (int)(Buffer[4] & 0xff));
                int year2 = 0xFFFF & ((int)((int)(Buffer[7] & 0xff) << 8) | (int)(Buffer[6] & 0xff));

                try
                {
                    // java.util.Date takes years since 1900 and a zero-based month, hence the
                    // subtractions; month 3 becomes 2.
                    result[0] = new Date(year - 1900, year1 - 1, year2);
                }
                catch (Exception e)
                {
                    // If the handler says not to rethrow, the default date stays and the method
                    // still returns true.
                    if (SBBaseClasses.defaultExceptionHandler(e, ""))
                        throw e;

                }
                res = true;
            }
            catch (EElPKCS11Error e)
            {
                if (e.getErrorCode() != 18)
                    throw e;
                else
                    res = false;
            }
        }
        finally
        {
            byte[][] tempArray6 = new byte[1][];
            ArrayHelper.initBytes(tempArray6, 0);
            tempArray6[0] = Buffer;
            SBUtils.releaseArray(tempArray6);

        }
        return res;
    }

    public final boolean readIntAttribute(long attribute, long defaultValue, long[] result)
    {
        boolean res = false;
        byte[] Buffer = new byte[0];
        result[0] = 0;
        result[0] = defaultValue;
        try
        {
            try
            {
                Buffer = FOwner.getObjectAttribute(FOwner.FSession.getHandle(), FHandle, attribute);
                // Any length other than 4 returns false with the default kept.
                if (Buffer == null || Buffer.length != 4)
                    return res;

                long tempVal = (long)(0);
                // Little-endian assembly: bytes 0x02 0x01 0x00 0x00 give 0x0102 = 258, and the
                // mask keeps the value unsigned, so 0x00 0x00 0x00 0x80 gives 2147483648 rather
                // than a negative number.
                long tempVal1 = (long)((long)(tempVal) | (long)((long)(((long)(Buffer[2] & 0xff)) << 16)) | (long)((long)(((long)(Buffer[3] & 0xff)) << 24)) | (long)((long)(((long)(Buffer[1] & 0xff)) << 8)) | (long)((long)(((long)(Buffer[0] & 0xff)))));
                result[0] = (long)((long)(tempVal1) & (long)(4294967295L));
                res = true;
            }
            catch (EElPKCS11Error e)
            {
                if (e.getErrorCode() != 18)
                    throw e;
                else
                    res = false;
            }
        }
        finally
        {
            byte[][] tempArray7 = new byte[1][];
            ArrayHelper.initBytes(tempArray7, 0);
            tempArray7[0] = Buffer;
            SBUtils.releaseArray(tempArray7);

        }
        return res;
    }

    public final boolean readStringAttribute(long attribute, String defaultValue, String[] result)
    {
        boolean res = false;
        result[0] = null;
        byte[] Buffer = new byte[0];
        result[0] = defaultValue;
        try
        {
            Buffer = FOwner.getObjectAttribute(FOwner.FSession.getHandle(), FHandle, attribute);
            // No length check is made: the whole buffer is decoded as UTF-8, and a null buffer is
            // passed with length 0.
            result[0] = SBUtils.getStringUTF8(Buffer, 0, Buffer != null ? Buffer.length : 0);
            res = true;
        }
        catch (EElPKCS11Error e)
        {
            if (e.getErrorCode() != 18)
                throw e;
        }
        byte[][] tempArray8 = new byte[1][];
        ArrayHelper.initBytes(tempArray8, 0);
        tempArray8[0] = Buffer;
        SBUtils.releaseArray(tempArray8);

        return res;
    }

    public void setLabel_(String value)
    {
        FLabel_ = value;
    }

    public void setModifiable(boolean value)
    {
        FModifiable = value;
    }

    public void setPrivate_(boolean value)
    {
        FPrivate_ = value;
    }

    public void setToken(boolean value)
    {
        FToken = value;
    }

    public TElPKCS11ManagerObject(TElPKCS11Manager owner)
    {
        super();
        // A null owner is rejected here because the size query and every attribute read
        // dereference FOwner.
        if (owner == null)
            throw new EElPKCS11Error("An owning ElPKCS11Manager for the object must be specified");


        FOwner = owner;
    }

    // Leaves FOwner null; loadProperties and the read helpers dereference it.
    public TElPKCS11ManagerObject()
    {

    }

	static {
		fpc_init_typed_consts_helper();
	}
}
