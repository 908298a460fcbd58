/*
 * Derives a salted HMAC value from a request hash using a pre-shared key named by a key ID,
 * instead of a certificate. signHash keys an HMAC with the configured secret, runs it repeatedly
 * over a fresh random salt and the chained output, and returns the last MAC as the signature. The
 * salt and key ID are then appended to secParams as name=value entries beside the returned value.
 */
package obnorix.DC;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDC;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;

public class TElDCClientPSKRequestSignatureHandler extends TElDCClientRequestSignatureHandler
{
    /**
     * Must be non-empty before signHash, which otherwise throws; it is sent as a secParams entry.
     */
    protected String FKeyID;
    /**
     * Used as the HMAC key; null or empty falls back to the SB_DC_DEF_PSK constant.
     */
    protected String FKeySecret;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public String getKeyID()
    {
        return FKeyID;
    }
    
    
    public String getKeySecret()
    {
        return FKeySecret;
    }

    
    @Override
    public String getName()
    {
        return SBDC.SB_DC_SIGTYPE_PSK;
    }
    
    public void setKeyID(String id)
    {
        FKeyID = id;
    }
    
    
    public void setKeySecret(String secret)
    {
        FKeySecret = secret;
    }
    
    
    @Override
    public byte [] signHash(byte[] hash, obnorix.DC.TElDCParameters parameters, TElStringList secParams)
    {
        byte[] pwd = new byte[0];
        byte[] salt = new byte[0];

        if ((FKeyID == null) || (FKeyID.length() == 0))
        {
            throw new obnorix.DC.EElDCSigningError("Empty PSK KeyID is not allowed");
		} 

		// A new 16-byte random salt on each call makes two signatures of the same hash differ.
		salt = (byte[]) ArrayHelper.resize(salt, new byte[16], false, true);
		SBRandom.sbRndGenerate(salt,0,(int)(salt == null ? 0 : salt.length));
		TElHMACKeyMaterial km = new TElHMACKeyMaterial(null);
		try
		{
			if ((FKeySecret == null) || (FKeySecret.length() == 0))
            {
				km.setKey(SBUtils.bytesOfString(SBDC.SB_DC_DEF_PSK));
            }
			else
				km.setKey(SBUtils.bytesOfString(FKeySecret));
			// The HMAC algorithm is chosen to match the request's hash algorithm, so the returned
			// length equals that hash's digest size.
			int algID = SBConstants.getHMACAlgorithmByHashAlgorithm(parameters.getSecurityParameters().getHashAlgorithm());
			// The chain starts from a copy of the hash; each round computes the HMAC of the salt
			// followed by the previous value, and the last output is returned.
			pwd = SBBufferUtils.cloneArray(hash);
			// 1024 rounds of salted HMAC over the hash
			for (int i = 0; i <= 1023; i++)
            {
				// A fresh hash function per round, freed in finally, so no MAC state carries over
				// between rounds.
				TElHashFunction hf = new TElHashFunction(algID, km);
				try
				{
					hf.update(salt, 0, (int)(salt == null ? 0 : salt.length));
					hf.update(pwd, 0, (int)(pwd == null ? 0 : pwd.length));
					pwd = hf.finish();
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {hf});
                }
            }
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {km});
        }
		 
		
		String stockString = "";
        String[] stockArray1 = new String[1];
        ArrayHelper.initArray(stockArray1, 0);
        stockArray1[0] = stockString;
        {
            String[] stockArray2 = new String[3]; 
            ArrayHelper.initArray(stockArray2, 0);
            stockArray2[0] = SBDC.SB_DC_SIGPARAM_SALT;
            stockArray2[1] = "=";
            stockArray2[2] = SBBufferUtils.binaryToString(salt, 0, (int)(salt == null ? 0 : salt.length));
            ArrayHelper.concat(stockArray1, stockArray2);
        }
        stockString = stockArray1[0];
        // secParams must be non-null; the salt entry is added first, then the key ID entry.
        secParams.add(stockString);
		
		stockString = "";
        String[] stockArray1b = new String[1];
        ArrayHelper.initArray(stockArray1b, 0);
        stockArray1b[0] = stockString;
        {
            String[] stockArray2b = new String[3];
            ArrayHelper.initArray(stockArray2b, 0);
            stockArray2b[0] = SBDC.SB_DC_SIGPARAM_KEYID;
            stockArray2b[1] = "=";
            stockArray2b[2] = FKeyID;
            ArrayHelper.concat(stockArray1b, stockArray2b);
        }
        stockString = stockArray1b[0];
        secParams.add(stockString);
		
        return pwd;
    }
    
}
