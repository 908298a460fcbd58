/*
 * Holds one signature policy qualifier with three parts, a user notice, a URI and a document
 * specification. It converts them to and from a TElJsonObject under spUserNotice, spURI and
 * spDSpec. The two nested objects are created once and owned by the instance; clear resets them in
 * place and Destroy frees them, while the URI is a plain string. loadFromJSON and saveToJSON
 * handle the keys in the same order.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElJAdESSigPolicyQualifier extends TElJAdESBaseObject
{
    TElJAdESObjectId FSPDocumentSpec;
    TElJAdESSPUserNotice FSPUserNotice;
    String FSPURI;
    public TElJAdESSigPolicyQualifier()
    {
        super();
        FSPDocumentSpec = new TElJAdESObjectId();
        FSPUserNotice = new TElJAdESSPUserNotice();
        FSPURI = SBStrUtils.EmptyString;
    }
    
    @Override
    public void Destroy()
    {
        Object[] tempVar = {FSPDocumentSpec};
        SBUtils.freeAndNil(tempVar);
        FSPDocumentSpec = (TElJAdESObjectId)tempVar[0];
        Object[] tempVar2 = {FSPUserNotice};
        SBUtils.freeAndNil(tempVar2);
        FSPUserNotice = (TElJAdESSPUserNotice)tempVar2[0];
		{
			String[] tempVar3 = new String[1];
			ArrayHelper.fillEmptyStrings(tempVar3, 0);
			tempVar3[0] = FSPURI;
			SBUtils.releaseString(tempVar3);
			FSPURI = tempVar3[0];
		}
        super.Destroy();
    }
    
    @Override
    public void clear()
    {
        FSPDocumentSpec.clear();
        FSPUserNotice.clear();
        FSPURI = SBStrUtils.EmptyString;
    }
    
    /**
     * Returns the owned object itself, so edits made through it change this qualifier. Neither
     * nested object has a setter.
     */
    public TElJAdESObjectId getSPDocumentSpec()
    {
        return FSPDocumentSpec;
    }
    
    public String getSPURI()
    {
        return FSPURI;
    }
    
    public TElJAdESSPUserNotice getSPUserNotice()
    {
        return FSPUserNotice;
    }
    
    @Override
    public boolean isEmpty()
    {
        // Empty only when all three parts are empty, so any one part that is set makes the
        // qualifier non-empty.
        return FSPUserNotice.isEmpty() && FSPDocumentSpec.isEmpty() && SBStrUtils.stringIsEmpty(FSPURI);
    }
    
    @Override
    public void loadFromJSON(TElJsonObject jObject, short jOSERequired)
    {
        TElJsonObject tempVar;
        TElJsonObject tempVar_2;
        // The nested objects are cleared before the null check, so a null argument throws with the
        // qualifier already reset.
        this.clear();
        if (jObject == null)
        {
	    {
		throw new EElJAdESError(738565,"No JSON object available.");
	    }
        }
        // Nested objects are loaded only when their key exists; otherwise they stay empty after
        // clear.
        tempVar = jObject.getObjectIfExists("spUserNotice");
        if (tempVar != null)
            FSPUserNotice.loadFromJSON(tempVar, jOSERequired);
        
        FSPURI = SBJWCrypto.getJSONValueIfExists(jObject, "spURI", SBStrUtils.EmptyString);
        tempVar_2 = jObject.getObjectIfExists("spDSpec");
        if (tempVar_2 != null)
            FSPDocumentSpec.loadFromJSON(tempVar_2, jOSERequired);
        
    }
    
    @Override
    public TElJsonObject saveToJSON(short jOSEProduced)
    {
        TElJsonObject result;
        result = new TElJsonObject();
        // Empty nested objects are left out, while spURI is always passed to saveStringToJSON.
        if (!FSPUserNotice.isEmpty())
            result.setValue("spUserNotice",FSPUserNotice.saveToJSON(jOSEProduced));
        
        SBJWCrypto.saveStringToJSON(result, "spURI", FSPURI);
        if (!FSPDocumentSpec.isEmpty())
            result.setValue("spDSpec",FSPDocumentSpec.saveToJSON(jOSEProduced));
        
        return result;
    }
    
    public void setSPURI(String Value)
    {
        FSPURI = Value;
    }
    
    static public void fpc_init_typed_consts_helper()
    {
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
}
