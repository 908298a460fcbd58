/*
 * Models one JSON entry with mediaType, encoding and a qVals array, and converts it to and from a
 * TElJsonObject. loadFromJSON first calls clear, then fills each field from its key or leaves it
 * at the empty default, and saveToJSON writes the fields back under the same keys. The three
 * fields are owned by the instance and reset by clear, and Destroy releases them through the
 * SBUtils helpers.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElJAdESQArrayItem extends TElJAdESBaseObject
{
    String FMediaType;
    String FEncoding;
    /**
     * Created once in the constructor and never replaced, so a reference taken from getValues
     * stays tied to this item until Destroy frees it.
     */
    TElJsonArray FValues;
    public TElJAdESQArrayItem()
    {
        super();
        FEncoding = SBStrUtils.EmptyString;
        FMediaType = SBStrUtils.EmptyString;
        FValues = new TElJsonArray();
    }
    
    @Override
    public void Destroy()
    {
		{
			// The release helpers take a one-slot array as a by-reference holder, and the slot is
			// read back so the field receives whatever value the helper leaves there.
			String[] tempVar = new String[1];
			ArrayHelper.fillEmptyStrings(tempVar, 0);
			tempVar[0] = FMediaType;
			SBUtils.releaseString(tempVar);
			FMediaType = tempVar[0];
		}
		{
			String[] tempVar2 = new String[1];
			ArrayHelper.fillEmptyStrings(tempVar2, 0);
			tempVar2[0] = FEncoding;
			SBUtils.releaseString(tempVar2);
			FEncoding = tempVar2[0];
		}
        Object[] tempVar3 = {FValues};
        SBUtils.freeAndNil(tempVar3);
        FValues = (TElJsonArray)tempVar3[0];
        super.Destroy();
    }
    
    @Override
    public void clear()
    {
        FEncoding = SBStrUtils.EmptyString;
        FMediaType = SBStrUtils.EmptyString;
        FValues.clear();
    }
    
    public String getEncoding()
    {
        return FEncoding;
    }
    
    public String getMediaType()
    {
        return FMediaType;
    }
    
    public TElJsonArray getValues()
    {
        return FValues;
    }
    
    @Override
    public boolean isEmpty()
    {
        // True only when all three are empty, so a non-empty qVals list alone makes the item
        // non-empty.
        return FValues.getLength() == 0 && SBStrUtils.stringIsEmpty(FMediaType) && SBStrUtils.stringIsEmpty(FEncoding);
    }
    
    @Override
    public void loadFromJSON(TElJsonObject jObject, short jOSERequired)
    {
        // clear runs before the null check, so a null argument leaves the item emptied as well as
        // throwing.
        this.clear();
        if (jObject == null)
        {
	    {
		throw new EElJAdESError(738565,"No JSON object available.");
	    }
        }
        // Absent keys fall back to the empty string passed as the default, so a missing mediaType
        // or encoding leaves that field empty.
        FMediaType = SBJWCrypto.getJSONValueIfExists(jObject, "mediaType", SBStrUtils.EmptyString);
        FEncoding = SBJWCrypto.getJSONValueIfExists(jObject, "encoding", SBStrUtils.EmptyString);
        TElJsonArray tempVar = jObject.getArrayIfExists("qVals");
        if (tempVar != null)
            FValues.assign(tempVar);
    }
    
    @Override
    public TElJsonObject saveToJSON(short jOSEProduced)
    {
        TElJsonObject result;
        result = new TElJsonObject();
		SBJWCrypto.saveStringToJSON(result, "mediaType", FMediaType);
		SBJWCrypto.saveStringToJSON(result, "encoding", FEncoding);
		// An empty value list produces no qVals key at all, so saving and reloading an item with
		// no values still gives an empty list.
		if (FValues.getLength() > 0)
            result.setArray("qVals",FValues);
		
        return result;
    }
    
    public void setEncoding(String Value)
    {
        FEncoding = Value;
    }
    
    public void setMediaType(String Value)
    {
        FMediaType = Value;
    }
    
    static public void fpc_init_typed_consts_helper()
    {
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
}
