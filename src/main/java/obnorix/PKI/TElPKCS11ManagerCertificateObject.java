/*
 * Holds the properties of a certificate object on a PKCS#11 token and fills them from the token
 * through the attribute readers inherited from TElPKCS11ManagerObject. loadProperties first runs
 * the base load, which sets size, ID and label. It then reads the type, category, trusted flag and
 * validity dates, clears subject, issuer, value, serial number and URL, and reads further binary
 * and string attributes chosen by the type ordinal. Byte setters store through
 * SBBufferUtils.cloneArray while byte getters return the stored reference, and the trusted flag is
 * moved in and out with fpcDeepCopy.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;

@SuppressWarnings({"WeakerAccess", "unused"})
public class TElPKCS11ManagerCertificateObject extends obnorix.PKI.TElPKCS11ManagerObject
{
	// Empty; the static block at the end calls it when the class loads, so it has no effect at run
	// time.
	public static void fpc_init_typed_consts_helper() {}


    // Set by loadProperties from the integer at attribute 135 through fpcValueOf, or directly by
    // setCategory.
    protected TElPKCS11CertificateCategory FCategory;
    // Chosen by loadProperties from the raw type value, and its ordinal then decides which byte
    // fields loadProperties reads; it stays null until a load or setCertificateType assigns it.
    protected TElPKCS11CertificateType FCertificateType;
    // One instance for the object's life: readBoolAttribute and setTrusted write into it with
    // fpcDeepCopy instead of replacing it.
    protected TSBBoolean FTrusted = new TSBBoolean();
    protected byte[] FValue;
    protected byte[] FSubject;
    protected byte[] FIssuer;
    protected byte[] FSerialNumber;
    protected String FURL;
    // The owner, issuer and attribute-type bytes are read only when the type ordinal is 2; for any
    // other type they keep whatever they held before, since loadProperties never clears them.
    protected byte[] FACOwner;
    protected byte[] FACIssuer;
    protected byte[] FACAttrTypes;
    protected Date FValidFrom;
    protected Date FValidTo;

    @Override
    public void Destroy()
    {
        // Each byte field goes into a one-element holder so SBUtils.releaseArrays can act on the
        // reference; whatever each holder contains afterwards is written back to its field before
        // super.Destroy releases the ID.
        byte[][] tempArray = new byte[1][];
        ArrayHelper.initBytes(tempArray, 0);
        tempArray[0] = FACAttrTypes;
        byte[][] tempArray1 = new byte[1][];
        ArrayHelper.initBytes(tempArray1, 0);
        tempArray1[0] = FACIssuer;
        byte[][] tempArray2 = new byte[1][];
        ArrayHelper.initBytes(tempArray2, 0);
        tempArray2[0] = FACOwner;
        byte[][] tempArray3 = new byte[1][];
        ArrayHelper.initBytes(tempArray3, 0);
        tempArray3[0] = FIssuer;
        byte[][] tempArray4 = new byte[1][];
        ArrayHelper.initBytes(tempArray4, 0);
        tempArray4[0] = FSerialNumber;
        byte[][] tempArray5 = new byte[1][];
        ArrayHelper.initBytes(tempArray5, 0);
        tempArray5[0] = FSubject;
        byte[][] tempArray6 = new byte[1][];
        ArrayHelper.initBytes(tempArray6, 0);
        tempArray6[0] = FValue;
        SBUtils.releaseArrays(tempArray, tempArray1, tempArray2, tempArray3, tempArray4, tempArray5, tempArray6);
        FACAttrTypes = tempArray[0];
        FACIssuer = tempArray1[0];
        FACOwner = tempArray2[0];
        FIssuer = tempArray3[0];
        FSerialNumber = tempArray4[0];
        FSubject = tempArray5[0];
        FValue = tempArray6[0];
        super.Destroy();
    }

    public byte[] getACAttrTypes()
    {
        return FACAttrTypes;
    }

    public byte[] getACIssuer()
    {
        return FACIssuer;
    }

    public byte[] getACOwner()
    {
        return FACOwner;
    }

    public TElPKCS11CertificateCategory getCategory()
    {
        // The pccUnspecified start value is overwritten at once, so a null FCategory is returned
        // as null.
        TElPKCS11CertificateCategory result = TElPKCS11CertificateCategory.pccUnspecified;
        result = FCategory;
        return result;
    }

    public TElPKCS11CertificateType getCertificateType()
    {
        TElPKCS11CertificateType result = TElPKCS11CertificateType.pctX509;
        result = FCertificateType;
        return result;
    }

    public byte[] getIssuer()
    {
        return FIssuer;
    }

    public byte[] getSerialNumber()
    {
        return FSerialNumber;
    }

    public byte[] getSubject()
    {
        return FSubject;
    }

    public TSBBoolean getTrusted()
    {
        // Returns a new TSBBoolean filled from FTrusted, never the field itself, so changing the
        // result does not touch the stored flag.
        TSBBoolean result = new TSBBoolean();
        FTrusted.fpcDeepCopy(result);
        return result;
    }

    public String getURL()
    {
        return FURL;
    }

    public Date getValidFrom()
    {
        return FValidFrom;
    }

    public Date getValidTo()
    {
        return FValidTo;
    }

    public byte[] getValue()
    {
        return FValue;
    }

    @Override
    public void loadProperties()
    {
        super.loadProperties();
        long[] tempArray = new long[1];
        long[] tempArray1 = new long[1];
        // If the attribute is missing or not 4 bytes long, the default 0 is kept, and 0 takes the
        // pctX509 branch below.
        readIntAttribute(128, 0, tempArray1);
        tempArray[0] = tempArray1[0];
        // maps the raw type value (0, 1, 2, 0x80000000) to the certificate type
        if (tempArray[0] >= 0)
        {
            long tempVal = tempArray[0];
            if (tempVal != 0)
            {
                // Worked trace: raw 2 gives tempVal1 = 1 and picks pctWTLS; raw 0x80000000
                // (2147483648) gives tempVal2 = 2147483646 and picks pctVendorDefined. Any other
                // value matches no branch and leaves FCertificateType as it was.
                long tempVal1 = (long)((long)(tempVal) - 1);
                if (tempVal != 1)
                {
                    long tempVal2 = (long)((long)(tempVal) - 2);
                    if (tempVal1 != 1)
                    {
                        if (tempVal2 == 2147483646)
                            FCertificateType = TElPKCS11CertificateType.pctVendorDefined;
                    }
                    else
                        FCertificateType = TElPKCS11CertificateType.pctWTLS;
                }
                else
                    FCertificateType = TElPKCS11CertificateType.pctAttribute;
            }
            else
                FCertificateType = TElPKCS11CertificateType.pctX509;
        }
        long[] tempArray2 = new long[1];
        long[] tempArray3 = new long[1];
        readIntAttribute(135, 0L, tempArray3);
        tempArray2[0] = tempArray3[0];
        // The unsigned 32-bit category value is narrowed to int before fpcValueOf; a missing
        // attribute gives 0.
        FCategory = TElPKCS11CertificateCategory.fpcValueOf((int)tempArray2[0]);
        // A missing trusted attribute, or one that is not a single byte, leaves FTrusted at false.
        readBoolAttribute(134, false, FTrusted);
        Date[] tempArray4 = new Date[1];
        Date[] tempArray5 = new Date[1];
        // Start and end dates come from attributes 272 and 273; when either is absent,
        // readDateAttribute yields its SBDateUtils.dateTimeFromOADate(0) default instead of null.
        readDateAttribute(272, tempArray5);
        tempArray4[0] = tempArray5[0];
        FValidFrom = tempArray4[0];
        Date[] tempArray6 = new Date[1];
        Date[] tempArray7 = new Date[1];
        readDateAttribute(273, tempArray7);
        tempArray6[0] = tempArray7[0];
        FValidTo = tempArray6[0];
        // These fields are cleared before the type-dependent reads, so a type that skips a read
        // ends with an empty value rather than data from an earlier load.
        FSubject = SBUtils.emptyArray();
        FIssuer = SBUtils.emptyArray();
        FSubject = SBUtils.emptyArray();
        FValue = SBUtils.emptyArray();
        FSerialNumber = SBUtils.emptyArray();
        FURL = "";
        // Ordinals 0 and 1 read subject (257), issuer (129), value (17) and URL (137); each
        // missing attribute leaves its field empty.
        if ((int)FCertificateType.fpcOrdinal() == (int)0 || (int)FCertificateType.fpcOrdinal() == (int)1)
        {
            byte[][] tempArray8 = new byte[1][];
            byte[][] tempArray9 = new byte[1][];
            ArrayHelper.initBytes(tempArray9, 0);
            readBinaryAttribute(257, tempArray9);
            tempArray8[0] = tempArray9[0];
            FSubject = tempArray8[0];
            byte[][] tempArray10 = new byte[1][];
            byte[][] tempArray11 = new byte[1][];
            ArrayHelper.initBytes(tempArray11, 0);
            readBinaryAttribute(129, tempArray11);
            tempArray10[0] = tempArray11[0];
            FIssuer = tempArray10[0];
            byte[][] tempArray12 = new byte[1][];
            byte[][] tempArray13 = new byte[1][];
            ArrayHelper.initBytes(tempArray13, 0);
            readBinaryAttribute(17, tempArray13);
            tempArray12[0] = tempArray13[0];
            FValue = tempArray12[0];
            String[] tempArray14 = new String[1];
            String[] tempArray15 = new String[1];
            ArrayHelper.initString(tempArray15, 0);
            readStringAttribute(137, "", tempArray15);
            tempArray14[0] = tempArray15[0];
            FURL = tempArray14[0];
        }
        // Ordinals 0 and 2 read attribute 130 into FValue; for ordinal 0 this replaces the value
        // read in the block above, and a missing attribute makes it an empty array again.
        if ((int)FCertificateType.fpcOrdinal() == (int)0 || (int)FCertificateType.fpcOrdinal() == (int)2)
        {
            byte[][] tempArray16 = new byte[1][];
            byte[][] tempArray17 = new byte[1][];
            ArrayHelper.initBytes(tempArray17, 0);
            readBinaryAttribute(130, tempArray17);
            tempArray16[0] = tempArray17[0];
            FValue = tempArray16[0];
        }
        // Only ordinal 2 fills the AC fields, from attributes 132, 131 and 133.
        if ((int)FCertificateType.fpcOrdinal() == (int)2)
        {
            byte[][] tempArray18 = new byte[1][];
            byte[][] tempArray19 = new byte[1][];
            ArrayHelper.initBytes(tempArray19, 0);
            readBinaryAttribute(132, tempArray19);
            tempArray18[0] = tempArray19[0];
            FACOwner = tempArray18[0];
            byte[][] tempArray20 = new byte[1][];
            byte[][] tempArray21 = new byte[1][];
            ArrayHelper.initBytes(tempArray21, 0);
            readBinaryAttribute(131, tempArray21);
            tempArray20[0] = tempArray21[0];
            FACIssuer = tempArray20[0];
            byte[][] tempArray22 = new byte[1][];
            byte[][] tempArray23 = new byte[1][];
            ArrayHelper.initBytes(tempArray23, 0);
            readBinaryAttribute(133, tempArray23);
            tempArray22[0] = tempArray23[0];
            FACAttrTypes = tempArray22[0];
        }
    }

    // Stores the result of SBBufferUtils.cloneArray rather than the caller's reference, while
    // getACAttrTypes returns the stored array itself.
    public final void setACAttrTypes(byte[] value)
    {
        FACAttrTypes = SBBufferUtils.cloneArray(value);
    }

    public final void setACIssuer(byte[] value)
    {
        FACIssuer = SBBufferUtils.cloneArray(value);
    }

    public final void setACOwner(byte[] value)
    {
        FACOwner = SBBufferUtils.cloneArray(value);
    }

    public void setCategory(TElPKCS11CertificateCategory value)
    {
        FCategory = value;
    }

    public void setCertificateType(TElPKCS11CertificateType value)
    {
        FCertificateType = value;
    }

    public final void setIssuer(byte[] value)
    {
        FIssuer = SBBufferUtils.cloneArray(value);
    }

    public final void setSerialNumber(byte[] value)
    {
        FSerialNumber = SBBufferUtils.cloneArray(value);
    }

    public final void setSubject(byte[] value)
    {
        FSubject = SBBufferUtils.cloneArray(value);
    }

    public void setTrusted(TSBBoolean value)
    {
        // Copies the caller's state into the existing FTrusted; a null value throws
        // NullPointerException.
        value.fpcDeepCopy(FTrusted);
    }

    public void setURL(String value)
    {
        FURL = value;
    }

    public void setValidFrom(Date value)
    {
        // Dates are stored by reference as given, unlike the byte arrays, which pass through
        // cloneArray.
        FValidFrom = value;
    }

    public void setValidTo(Date value)
    {
        FValidTo = value;
    }

    public final void setValue(byte[] value)
    {
        FValue = SBBufferUtils.cloneArray(value);
    }

    // Leaves FOwner null, so loadProperties and the attribute readers would have no owner to read
    // through.
    public TElPKCS11ManagerCertificateObject()
    {

    }

    // Passes owner to the base constructor, which throws EElPKCS11Error when it is null.
    public TElPKCS11ManagerCertificateObject(TElPKCS11Manager owner)
    {
        super(owner);

    }

	static {
		fpc_init_typed_consts_helper();
	}
}
