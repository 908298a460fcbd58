/*
 * Represents a PKCS#11 data object. loadProperties runs the base load, then reads the application
 * name as UTF-8 text and the OID and value as raw bytes, each falling back to an empty result when
 * the token lacks the attribute. Setters store byte arrays through SBBufferUtils.cloneArray,
 * getters return the stored arrays, and Destroy releases OID and value before the base releases
 * the ID.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

@SuppressWarnings({"WeakerAccess", "unused"})
public class TElPKCS11ManagerDataObject extends obnorix.PKI.TElPKCS11ManagerObject
{
	public static void fpc_init_typed_consts_helper() {}


    protected String FApplication;
    protected byte[] FOID;
    protected byte[] FValue;

    @Override
    public void Destroy()
    {
        // OID and value pass through one-element holders so SBUtils.releaseArrays can act on them,
        // and the holders' contents are written back before super.Destroy.
        byte[][] tempArray = new byte[1][];
        ArrayHelper.initBytes(tempArray, 0);
        tempArray[0] = FOID;
        byte[][] tempArray1 = new byte[1][];
        ArrayHelper.initBytes(tempArray1, 0);
        tempArray1[0] = FValue;
        SBUtils.releaseArrays(tempArray, tempArray1);
        FOID = tempArray[0];
        FValue = tempArray1[0];
        super.Destroy();
    }

    public String getApplication()
    {
        return FApplication;
    }

    public byte[] getOID()
    {
        return FOID;
    }

    public byte[] getValue()
    {
        return FValue;
    }

    @Override
    public void loadProperties()
    {
        super.loadProperties();
        String[] tempArray = new String[1];
        String[] tempArray1 = new String[1];
        ArrayHelper.initString(tempArray1, 0);
        // Attribute 16 fills FApplication; a missing attribute leaves the empty-string default.
        readStringAttribute(16, "", tempArray1);
        tempArray[0] = tempArray1[0];
        FApplication = tempArray[0];
        byte[][] tempArray2 = new byte[1][];
        byte[][] tempArray3 = new byte[1][];
        ArrayHelper.initBytes(tempArray3, 0);
        // Attribute 18 gives the OID bytes and 17 the value; a missing one yields an empty array,
        // while any other token error propagates out of loadProperties.
        readBinaryAttribute(18, tempArray3);
        tempArray2[0] = tempArray3[0];
        FOID = tempArray2[0];
        byte[][] tempArray4 = new byte[1][];
        byte[][] tempArray5 = new byte[1][];
        ArrayHelper.initBytes(tempArray5, 0);
        readBinaryAttribute(17, tempArray5);
        tempArray4[0] = tempArray5[0];
        FValue = tempArray4[0];
    }

    public void setApplication(String value)
    {
        FApplication = value;
    }

    public final void setOID(byte[] value)
    {
        FOID = SBBufferUtils.cloneArray(value);
    }

    public final void setValue(byte[] value)
    {
        FValue = SBBufferUtils.cloneArray(value);
    }

    // The base constructor rejects a null owner with EElPKCS11Error.
    public TElPKCS11ManagerDataObject(TElPKCS11Manager owner)
    {
        super(owner);

    }

    public TElPKCS11ManagerDataObject()
    {

    }

	static {
		fpc_init_typed_consts_helper();
	}
}
