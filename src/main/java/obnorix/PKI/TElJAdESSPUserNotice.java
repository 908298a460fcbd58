/*
 * Holds a notice reference object and an explicit text string, and converts them to and from a
 * TElJsonObject under noticeRef and explText. The nested TElJAdESNoticeReference is created once
 * and owned by this notice. clear resets it in place, so loadFromJSON fills that same instance,
 * and Destroy frees it.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElJAdESSPUserNotice extends TElJAdESBaseObject
{
    String FExplicitText;
    TElJAdESNoticeReference FNoticeRef;
    public TElJAdESSPUserNotice()
    {
        super();
        FExplicitText = SBStrUtils.EmptyString;
        FNoticeRef = new TElJAdESNoticeReference();
    }
    
    @Override
    public void Destroy()
    {
		{
			String[] tempVar = new String[1];
			ArrayHelper.fillEmptyStrings(tempVar, 0);
			tempVar[0] = FExplicitText;
			SBUtils.releaseString(tempVar);
			FExplicitText = tempVar[0];
		}
        Object[] tempVar2 = {FNoticeRef};
        SBUtils.freeAndNil(tempVar2);
        FNoticeRef = (TElJAdESNoticeReference)tempVar2[0];
        super.Destroy();
    }
    
    @Override
    public void clear()
    {
        FExplicitText = SBStrUtils.EmptyString;
        FNoticeRef.clear();
    }
    
    public String getExplicitText()
    {
        return FExplicitText;
    }
    
    /**
     * Returns the owned object itself, so changes made through it alter this notice. The reference
     * is no longer usable once Destroy has freed the object.
     */
    public TElJAdESNoticeReference getNoticeRef()
    {
        return FNoticeRef;
    }
    
    @Override
    public boolean isEmpty()
    {
        // Empty only when both the nested reference and the text are empty.
        return FNoticeRef.isEmpty() && SBStrUtils.stringIsEmpty(FExplicitText);
    }
    
    @Override
    public void loadFromJSON(TElJsonObject jObject, short jOSERequired)
    {
        TElJsonObject tempVar;
        this.clear();
        if (jObject == null)
        {
	    {
		throw new EElJAdESError(738565,"No JSON object available.");
	    }
        }
        // A missing noticeRef key leaves the reference as clear left it, which is empty.
        tempVar = jObject.getObjectIfExists("noticeRef");
        if (tempVar != null)
            FNoticeRef.loadFromJSON(tempVar, jOSERequired);
        
        FExplicitText = SBJWCrypto.getJSONValueIfExists(jObject, "explText", SBStrUtils.EmptyString);
    }
    
    @Override
    public TElJsonObject saveToJSON(short jOSEProduced)
    {
        TElJsonObject result;
        result = new TElJsonObject();
        // An empty reference is left out entirely, so loading the output skips it and it stays
        // empty.
        if (!FNoticeRef.isEmpty())
            result.setValue("noticeRef",FNoticeRef.saveToJSON(jOSEProduced));
        
        SBJWCrypto.saveStringToJSON(result, "explText", FExplicitText);
        return result;
    }
    
    public void setExplicitText(String Value)
    {
        FExplicitText = Value;
    }
    
    static public void fpc_init_typed_consts_helper()
    {
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
}
