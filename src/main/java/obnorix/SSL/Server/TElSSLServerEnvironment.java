/*
 * Holds one set of Diffie-Hellman key material for SSL servers and regenerates it under a shared
 * write lock. The constructor builds the keys at once through regenerateDH with the default key
 * length. When the requested size matches one of the first five FFDHE group sizes, regenerateDH
 * loads that group's fixed prime and generator. Destroy frees the key material under the lock and
 * then frees the lock.
 */
package obnorix.SSL.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TRC4RandomContext;
import obnorix.SSL.SBSSLCommon;

/**
 * <p>A helper class holding the Diffie-Hellman parameters used by SSL servers.</p>
 */
public class TElSSLServerEnvironment extends DestructibleObject
{
    protected TElDHKeyMaterial  FDHParams;
    protected TElSharedResource FSharedResource;
    protected boolean           FUseUniqueDHKeys;
    protected int               FBits;
    protected TRC4RandomContext FRC4RandomCtx;

	
	public final boolean regenerateDH()
    {
        // Uses SBSSLServer.G_SSLDHKeyLength as read at call time.
        return regenerateDH(SBSSLServer.G_SSLDHKeyLength);
    }
	
    public final boolean regenerateDH(int bits)
    {
        int index = -1;
        // Looks up bits in the first five entries of the FFDHE size table; index stays -1 when
        // none match.
        for (int i = 0; i <= 4; i++)
        {
            if (SBSSLCommon.SB_TLS13_FFDHE_GROUP_BITS[i] == bits)
            {
                index = i;
                break;
            }
        }
        FSharedResource.waitToWrite();
        try
        {
            // Unmatched sizes clear the preserve flag, while matched sizes load that group's prime
            // and generator and set the flag before generate.
            if (index < 0)
                FDHParams.setPreserveGroupParameters(false);
            else
            {
                FDHParams.setP(SBEncoding.base16DecodeString(SBSSLCommon.SB_TLS13_FFDHE_PRIMES[index]));
                FDHParams.setG(SBBufferUtils.getByteArrayFromByte((byte)(SBSSLCommon.SB_TLS13_FFDHE_GENERATORS[index] & 0xFF)));
                FDHParams.setPreserveGroupParameters(true);
            }

            FDHParams.generate(bits);

            // Set only after generate returns, so FBits keeps its old value if generation throws.
            FBits = bits;
        }
        finally
        {
            FSharedResource.done();
        }

        // Returns true on every path that completes.
        return true;
    }
    
    public TElSSLServerEnvironment() 
    {
        super();
        FRC4RandomCtx = new TRC4RandomContext();
        FSharedResource = new TElSharedResource();
        FDHParams = new TElDHKeyMaterial();
        FBits = 0;
        FUseUniqueDHKeys = true;
        // Runs last, after the lock and key material it uses have been created.
        regenerateDH();
    }
    
    /**
     * <p>Destroys the environment object by freeing the allocated resources.</p>
     */
    public void Destroy()
    {
        FSharedResource.waitToWrite();
        try
        {
            Object[] objs = {FDHParams};
            SBUtils.freeAndNil(objs);
            FDHParams = (TElDHKeyMaterial)objs[0];
        }
        finally
        {
            FSharedResource.done();
        }

        // The lock is freed only after its last use above.
        Object[] objs = {FSharedResource};
        SBUtils.freeAndNil(objs);
        FSharedResource = (TElSharedResource)objs[0];
        super.Destroy();
    }
    
    /**
     * <p>Stores the number of bits in the Diffie-Hellman moduli in use.</p>
     */
    public int getBits()
    {
        return FBits;
    }
    
	/**
	 * <p>Indicates whether the server should generate unique Diffie-Hellman keys.</p>
	 */
    public boolean getUseUniqueDHKeys()
    {
    	return FUseUniqueDHKeys;
    }
    
	/**
	 * <p>Indicates whether the server should generate unique Diffie-Hellman keys.</p>
	 */
    public void setUseUniqueDHKeys(boolean value)
    {
    	// Only stored and returned here; nothing else in this class reads it.
    	FUseUniqueDHKeys = value;
    }
}
