/*
 * Holds two byte arrays, byKey and byName, and converts them to and from a TElJsonObject.
 * loadFromJSON clears both fields before reading them from the object, and saveToJSON writes both
 * keys back. The setters store the given arrays directly, and Destroy releases both together
 * through one SBUtils call.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElJAdESResponderId extends TElJAdESBaseObject
{
    byte[] FByKey;
    byte[] FByName;
    public TElJAdESResponderId()
    {
        super();
        FByKey = SBUtils.emptyArray();
        FByName = SBUtils.emptyArray();
    }
    
    @Override
    public void Destroy()
    {
		byte[][] tempVar = new byte[1][];
		ArrayHelper.fillEmptyByteArrays(tempVar, 0);
		tempVar[0] = FByKey;
		byte[][] tempVar2 = new byte[1][];
		ArrayHelper.fillEmptyByteArrays(tempVar2, 0);
		tempVar2[0] = FByName;
		// Both one-slot holders go to a single release call, and each field is read back from its
		// own slot afterwards.
		SBUtils.releaseArrays(tempVar, tempVar2);
		FByKey = tempVar[0];
		FByName = tempVar2[0];
        super.Destroy();
    }
    
    @Override
    public void clear()
    {
        FByKey = SBUtils.emptyArray();
        FByName = SBUtils.emptyArray();
    }
    
    public byte[] getByKey()
    {
        return FByKey;
    }
    
    public byte[] getByName()
    {
        return FByName;
    }
    
    @Override
    public boolean isEmpty()
    {
        boolean result;
        // Null counts as empty, since setByKey and setByName store whatever they are given,
        // including null.
        result = (FByKey == null || FByKey.length == 0) && (FByName == null || FByName.length == 0);
        return result;
    }
    
    @Override
    public void loadFromJSON(TElJsonObject jObject, short jOSERequired)
    {
        // Both fields are reset before the null check, so a null argument throws with the arrays
        // already emptied.
        this.clear();
        if (jObject == null)
        {
			{
				throw new EElJAdESError(738565,"No JSON object available.");
			}
		}
        
        FByKey = SBJWCrypto.getJSONByteArrayUrl(jObject, "byKey", false);
        FByName = SBJWCrypto.getJSONByteArrayUrl(jObject, "byName", false);
    }
    
    @Override
    public TElJsonObject saveToJSON(short jOSEProduced)
    {
        TElJsonObject result;
        result = new TElJsonObject();
        SBJWCrypto.saveByteArrayToJSON(result, "byKey", FByKey);
        SBJWCrypto.saveByteArrayToJSON(result, "byName", FByName);
        return result;
    }
    
    public void setByKey(byte[] Value)
    {
        FByKey = Value;
    }
    
    public void setByName(byte[] Value)
    {
        FByName = Value;
    }
    
    static public void fpc_init_typed_consts_helper()
    {
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
}
