/*
 * Holds a PKCS#11 private key's subject and usage flags on top of the validity dates from
 * TElPKCS11ManagerKeyObject. loadProperties runs the key and base loads first, then reads seven
 * boolean attributes into the existing TSBBoolean fields, plus the subject as raw bytes. Each flag
 * defaults to false when its attribute is missing or not one byte long. Flag getters return new
 * TSBBoolean copies and setters copy into the fields, so the field instances are never replaced.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;

@SuppressWarnings({"WeakerAccess", "unused"})
public class TElPKCS11ManagerPrivateKeyObject extends obnorix.PKI.TElPKCS11ManagerKeyObject
{
	public static void fpc_init_typed_consts_helper() {}


    protected byte[] FSubject;
    // One instance per flag for the object's life; readBoolAttribute and the setters write into it
    // with fpcDeepCopy.
    protected TSBBoolean FSensitive = new TSBBoolean();
    protected TSBBoolean FDecrypt = new TSBBoolean();
    protected TSBBoolean FSign = new TSBBoolean();
    protected TSBBoolean FSignRecover = new TSBBoolean();
    protected TSBBoolean FUnwrap = new TSBBoolean();
    protected TSBBoolean FExtractable = new TSBBoolean();
    protected TSBBoolean FAlwaysAuthenticate = new TSBBoolean();

    @Override
    public void Destroy()
    {
        // The subject is released through a holder and written back; super.Destroy then reaches
        // TElPKCS11ManagerObject.Destroy, since the key class does not override it.
        byte[][] tempArray = new byte[1][];
        ArrayHelper.initBytes(tempArray, 0);
        tempArray[0] = FSubject;
        SBUtils.releaseArray(tempArray);
        FSubject = tempArray[0];
        super.Destroy();
    }

    public TSBBoolean getAlwaysAuthenticate()
    {
        // Returns a fresh TSBBoolean filled from the field, never the field itself.
        TSBBoolean result = new TSBBoolean();
        FAlwaysAuthenticate.fpcDeepCopy(result);
        return result;
    }

    public TSBBoolean getDecrypt()
    {
        TSBBoolean result = new TSBBoolean();
        FDecrypt.fpcDeepCopy(result);
        return result;
    }

    public TSBBoolean getExtractable()
    {
        TSBBoolean result = new TSBBoolean();
        FExtractable.fpcDeepCopy(result);
        return result;
    }

    public TSBBoolean getSensitive()
    {
        TSBBoolean result = new TSBBoolean();
        FSensitive.fpcDeepCopy(result);
        return result;
    }

    public TSBBoolean getSign()
    {
        TSBBoolean result = new TSBBoolean();
        FSign.fpcDeepCopy(result);
        return result;
    }

    public TSBBoolean getSignRecover()
    {
        TSBBoolean result = new TSBBoolean();
        FSignRecover.fpcDeepCopy(result);
        return result;
    }

    public byte[] getSubject()
    {
        return FSubject;
    }

    public TSBBoolean getUnwrap()
    {
        TSBBoolean result = new TSBBoolean();
        FUnwrap.fpcDeepCopy(result);
        return result;
    }

    @Override
    public void loadProperties()
    {
        super.loadProperties();
        // Each flag starts at false and keeps it unless the attribute is present as exactly one
        // byte; error code 18 counts as absent, and other errors propagate.
        readBoolAttribute(514, false, FAlwaysAuthenticate);
        readBoolAttribute(261, false, FDecrypt);
        readBoolAttribute(354, false, FExtractable);
        readBoolAttribute(259, false, FSensitive);
        readBoolAttribute(264, false, FSign);
        readBoolAttribute(265, false, FSignRecover);
        byte[][] tempArray = new byte[1][];
        byte[][] tempArray1 = new byte[1][];
        ArrayHelper.initBytes(tempArray1, 0);
        // Attribute 257 fills FSubject, the same attribute the certificate class reads as its
        // subject; the field is an empty array when the attribute is absent.
        readBinaryAttribute(257, tempArray1);
        tempArray[0] = tempArray1[0];
        FSubject = tempArray[0];
        // Read last, after the subject, so a read that throws earlier leaves this flag at its
        // previous value.
        readBoolAttribute(263, false, FUnwrap);
    }

    public void setAlwaysAuthenticate(TSBBoolean value)
    {
        // A null value throws NullPointerException; otherwise FAlwaysAuthenticate keeps its
        // identity and takes the copied state.
        value.fpcDeepCopy(FAlwaysAuthenticate);
    }

    public void setDecrypt(TSBBoolean value)
    {
        value.fpcDeepCopy(FDecrypt);
    }

    public void setExtractable(TSBBoolean value)
    {
        value.fpcDeepCopy(FExtractable);
    }

    public void setSensitive(TSBBoolean value)
    {
        value.fpcDeepCopy(FSensitive);
    }

    public void setSign(TSBBoolean value)
    {
        value.fpcDeepCopy(FSign);
    }

    public void setSignRecover(TSBBoolean value)
    {
        value.fpcDeepCopy(FSignRecover);
    }

    public final void setSubject(byte[] value)
    {
        // Stores the SBBufferUtils.cloneArray result; getSubject returns that stored array
        // directly.
        FSubject = SBBufferUtils.cloneArray(value);
    }

    public void setUnwrap(TSBBoolean value)
    {
        value.fpcDeepCopy(FUnwrap);
    }

    public TElPKCS11ManagerPrivateKeyObject()
    {

    }

    // AOwner must be non-null; the base constructor throws EElPKCS11Error otherwise.
    public TElPKCS11ManagerPrivateKeyObject(TElPKCS11Manager AOwner)
    {
        super(AOwner);

    }

	static {
		fpc_init_typed_consts_helper();
	}
}
