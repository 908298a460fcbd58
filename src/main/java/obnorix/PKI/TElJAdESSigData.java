/*
 * Holds a mechanism identifier with parameter strings, a hash algorithm, hash values and content
 * types, and converts them to and from a TElJsonObject under mId, pars, hashM, hashV and ctys. The
 * three lists are created once and owned by the instance. clear empties them in place, and
 * loadFromJSON refills them after clear. The hash algorithm uses 32767 as its unset value, and
 * both clear and saveToJSON rely on it.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStringList;

public class TElJAdESSigData extends TElJAdESBaseObject
{
    String FMechId;
    TElStringList FParams;
    /**
     * Starts at 32767 and is reset to it by clear. saveToJSON writes hashM only when the value
     * differs from 32767.
     */
    int FHashAlgorithm;
    TElByteArrayList FHashValues;
    TElStringList FContentTypes;
    public TElJAdESSigData()
    {
        super();
        FMechId = SBStrUtils.EmptyString;
        FParams = new TElStringList();
        FHashAlgorithm = 32767;
        FHashValues = new TElByteArrayList();
        FContentTypes = new TElStringList();
    }
    
    @Override
    public void Destroy()
    {
        Object[] tempVar = {FParams};
        SBUtils.freeAndNil(tempVar);
        FParams = (TElStringList)tempVar[0];
        Object[] tempVar2 = {FHashValues};
        SBUtils.freeAndNil(tempVar2);
        FHashValues = (TElByteArrayList)tempVar2[0];
        Object[] tempVar3 = {FContentTypes};
        SBUtils.freeAndNil(tempVar3);
        FContentTypes = (TElStringList)tempVar3[0];
		{
			String[] tempVar4 = new String[1];
			ArrayHelper.fillEmptyStrings(tempVar4, 0);
			tempVar4[0] = FMechId;
			SBUtils.releaseString(tempVar4);
			FMechId = tempVar4[0];
		}
        super.Destroy();
    }
    
    @Override
    public void clear()
    {
        FMechId = SBStrUtils.EmptyString;
        FHashAlgorithm = 32767;
        FHashValues.clear();
        FParams.clear();
        FContentTypes.clear();
    }
    
    public TElStringList getContentTypes()
    {
        return FContentTypes;
    }
    
    public int getHashAlgorithm()
    {
        return FHashAlgorithm;
    }
    
    public TElByteArrayList getHashValues()
    {
        return FHashValues;
    }
    
    public String getMechId()
    {
        return FMechId;
    }
    
    public TElStringList getParams()
    {
        return FParams;
    }
    
    @Override
    public boolean isEmpty()
    {
        // Only the mechanism identifier counts, so an object with hash values or content types but
        // no mId reports empty.
        return SBStrUtils.stringIsEmpty(FMechId);
    }
    
    @Override
    public void loadFromJSON(TElJsonObject jObject, short jOSERequired)
    {
        String s;
        this.clear();
        if (jObject == null)
        {
			{
				throw new EElJAdESError(738565,"No JSON object available.");
			}
		}
        
        FMechId = SBJWCrypto.getJSONValueIfExists(jObject, "mId", SBStrUtils.EmptyString);
        // The lists are filled in place rather than replaced, so references from getParams,
        // getHashValues and getContentTypes stay valid across a reload.
        SBJWCrypto.parseJSONStringList(jObject, "pars", FParams, false);
        s = SBJWCrypto.getJSONValueIfExists(jObject, "hashM", SBStrUtils.EmptyString);
        // An absent or empty hashM leaves the algorithm at 32767, as set by clear, instead of
        // converting an empty string.
        if (!SBStrUtils.stringIsEmpty(s))
            FHashAlgorithm = SBJAdESCore.jAdESStringToHashAlgorithm(s);
        
        // Passes the same trailing true flag that saveToJSON uses when it writes hashV, which
        // keeps load and save symmetric.
        SBJWCrypto.parseJSONByteArrayList(jObject, "hashV", FHashValues, false, true);
        SBJWCrypto.parseJSONStringList(jObject, "ctys", FContentTypes, false);
    }
    
    @Override
    public TElJsonObject saveToJSON(short jOSEProduced)
    {
        TElJsonObject result;
        result = new TElJsonObject();
        SBJWCrypto.saveStringToJSON(result, "mId", FMechId);
        // Empty lists produce no key, so a reload leaves them empty after clear. mId, by contrast,
        // is always passed to saveStringToJSON.
        if (FParams.getCount() > 0)
            SBJWCrypto.saveStringListToJSON(result, "pars", FParams);
        
        if (FHashAlgorithm != 32767)
            SBJWCrypto.saveStringToJSON(result, "hashM", SBJAdESCore.jAdESHashAlgorithmToString(FHashAlgorithm));
        
        if (FHashValues.getCount() > 0)
            SBJWCrypto.saveByteArrayListToJSON(result, "hashV", FHashValues, true);
        
        if (FContentTypes.getCount() > 0)
            SBJWCrypto.saveStringListToJSON(result, "ctys", FContentTypes);
        
        return result;
    }
    
    public void setHashAlgorithm(int Value)
    {
        FHashAlgorithm = Value;
    }
    
    public void setMechId(String Value)
    {
        FMechId = Value;
    }
    
    static public void fpc_init_typed_consts_helper()
    {
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
}
