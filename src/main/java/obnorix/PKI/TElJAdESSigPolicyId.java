/*
 * Holds a signature policy identifier and converts it to and from a TElJsonObject: an object id, a
 * digest algorithm and value, a digPSp flag and a list of policy qualifiers. The id and qualifier
 * objects are created once and owned by the instance. clear resets them in place, so loadFromJSON
 * refills the same objects, and Destroy frees them. The digest algorithm starts at 28932 and is
 * reset to it by clear.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElJAdESSigPolicyId extends TElJAdESBaseObject
{
    TElJAdESObjectId FId;
    int FDigestAlgorithm;
    byte[] FDigestValue;
    TElJAdESSigPolicyQualifiers FSigPolicyQualifiers;
    /**
     * Defaults to false, and loadFromJSON reads it with false as the fallback when digPSp is
     * absent.
     */
    boolean FDigestPSp;
    public TElJAdESSigPolicyId()
    {
        super();
        FId = new TElJAdESObjectId();
        FDigestAlgorithm = 28932;
        FDigestValue = SBUtils.emptyArray();
        FSigPolicyQualifiers = new TElJAdESSigPolicyQualifiers();
        FDigestPSp = false;
    }
    
    @Override
    public void Destroy()
    {
        Object[] tempVar = {FId};
        SBUtils.freeAndNil(tempVar);
        FId = (TElJAdESObjectId)tempVar[0];
        Object[] tempVar2 = {FSigPolicyQualifiers};
        SBUtils.freeAndNil(tempVar2);
        FSigPolicyQualifiers = (TElJAdESSigPolicyQualifiers)tempVar2[0];
		{
			byte[][] tempVar3 = new byte[1][];
			ArrayHelper.fillEmptyByteArrays(tempVar3, 0);
			tempVar3[0] = FDigestValue;
			SBUtils.releaseArray(tempVar3);
			FDigestValue = tempVar3[0];
		}
        super.Destroy();
    }
    
    @Override
    public void clear()
    {
        FId.clear();
        FDigestAlgorithm = 28932;
        FDigestValue = SBUtils.emptyArray();
        FSigPolicyQualifiers.clear();
        FDigestPSp = false;
    }
    
    public int getDigestAlgorithm()
    {
        return FDigestAlgorithm;
    }
    
    public boolean getDigestPSp()
    {
        return FDigestPSp;
    }
    
    public byte[] getDigestValue()
    {
        return FDigestValue;
    }
    
    public TElJAdESObjectId getId()
    {
        return FId;
    }
    
    public TElJAdESSigPolicyQualifiers getSigPolicyQualifiers()
    {
        return FSigPolicyQualifiers;
    }
    
    @Override
    public boolean isEmpty()
    {
        // Only the id counts, so digest data or qualifiers without an id still report empty.
        return FId.isEmpty();
    }
    
    @Override
    public void loadFromJSON(TElJsonObject jObject, short jOSERequired)
    {
        TElJsonObject obj;
        TElJsonArray arr;
        this.clear();
        if (jObject == null)
        {
			{
				throw new EElJAdESError(738565,"No JSON object available.");
			}
		}
        
        obj = jObject.getObjectIfExists("id");
        if (obj != null)
            FId.loadFromJSON(obj, jOSERequired);
        
        // Unlike the optional keys, this assignment always happens. When digAlg is absent, the
        // empty string is converted, so the value left by clear is overwritten with the result of
        // that conversion.
        FDigestAlgorithm = SBJAdESCore.jAdESStringToHashAlgorithm(SBJWCrypto.getJSONValueIfExists(jObject, "digAlg", SBStrUtils.EmptyString));
        FDigestValue = SBJWCrypto.getJSONByteArrayUrl(jObject, "digVal", false);
        FDigestPSp = jObject.getBooleanValue("digPSp", false);
        // A missing sigPQuals key leaves the qualifier list empty, as clear left it.
        arr = jObject.getArrayIfExists("sigPQuals");
        if (arr != null)
            FSigPolicyQualifiers.loadFromJSON(arr, jOSERequired);
        
    }
    
    @Override
    public TElJsonObject saveToJSON(short jOSEProduced)
    {
        TElJsonObject result;
        result = new TElJsonObject();
        // id and digAlg are always written, even when the id is empty.
        result.setValue("id",FId.saveToJSON(jOSEProduced));
        SBJWCrypto.saveStringToJSON(result, "digAlg", SBJAdESCore.jAdESHashAlgorithmToString(FDigestAlgorithm));
        // With FDigestPSp false, digPSp is omitted for an empty digest but written as false for,
        // say, a 32-byte digest.
        SBJWCrypto.saveByteArrayUrlToJSON(result, "digVal", FDigestValue);
        // digPSp is written when set, or when a digest value is present
        if (FDigestPSp ||  ((FDigestValue != null) && (FDigestValue.length > 0)))
            result.setBooleanValue("digPSp",FDigestPSp);
        
        // An empty qualifier list is left out, so a reload keeps the list empty.
        if (!FSigPolicyQualifiers.isEmpty())
            result.setValue("sigPQuals",FSigPolicyQualifiers.saveToJSON(jOSEProduced));
        
        return result;
    }
    
    public void setDigestAlgorithm(int Value)
    {
        FDigestAlgorithm = Value;
    }
    
    public void setDigestPSp(boolean Value)
    {
        FDigestPSp = Value;
    }
    
    public void setDigestValue(byte[] Value)
    {
        FDigestValue = Value;
    }
    
    static public void fpc_init_typed_consts_helper()
    {
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
}
