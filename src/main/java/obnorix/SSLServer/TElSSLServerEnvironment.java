/*
 * Holds Diffie-Hellman key material for SSL servers, with FSharedResource guarding its
 * regeneration and its destruction. The constructor generates parameters at
 * SBSSLServer.G_SSLDHKeyLength bits. regenerateDH(Bits) loads a predefined prime and generator
 * from SBSSLCommon when Bits matches one of five listed group sizes, and otherwise generates
 * without preserved group parameters. FBits records the size last generated, and FUseUniqueDHKeys
 * is only stored and returned in the code shown.
 */
package obnorix.SSLServer;

import app.crypto.support.EventSender;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TRC4RandomContext;
import obnorix.SSLCommon.SBSSLCommon;

public class TElSSLServerEnvironment extends EventSender
{
    protected TRC4RandomContext FRC4RandomCtx = new TRC4RandomContext();
    protected TElSharedResource FSharedResource;
    protected TElDHKeyMaterial FDHParams;
    protected int FBits;
    protected boolean FUseUniqueDHKeys;

    public TElSSLServerEnvironment()
    {
        FSharedResource = new TElSharedResource();
        FDHParams = new TElDHKeyMaterial();
        FBits = 0;
        FUseUniqueDHKeys = true;

        regenerateDH();
    }

    @Override
    public void Destroy()
    {
        // The key material is freed under the write lock, and the lock itself is freed only after
        // it has been released.
        FSharedResource.waitToWrite();
        try
        {
            Object[] _tempVar_FDHParams = new Object[]{FDHParams};
            SBUtils.freeAndNil(_tempVar_FDHParams);
            FDHParams = (TElDHKeyMaterial)_tempVar_FDHParams[0];
        }
        finally
        {
            FSharedResource.done();
        }

        Object[] _tempVar_FSharedResource = new Object[]{FSharedResource};
        SBUtils.freeAndNil(_tempVar_FSharedResource);
        FSharedResource = (TElSharedResource)_tempVar_FSharedResource[0];

        super.Destroy();
    }

    public int getBits()
    {
        return FBits;
    }

    public boolean getUseUniqueDHKeys()
    {
        return FUseUniqueDHKeys;
    }

    public final boolean regenerateDH()
    {
        return regenerateDH(SBSSLServer.G_SSLDHKeyLength);
    }

    /**
     * Scans the first five entries of SB_TLS13_FFDHE_GROUP_BITS for an exact match. A match loads
     * that group's hex-decoded prime and single-byte generator and sets PreserveGroupParameters;
     * always returns true.
     */
    public final boolean regenerateDH(int Bits)
    {
        int groupIndex = -1;
        for (int i = 0; i <= 4; i++)
            if (Bits == SBSSLCommon.SB_TLS13_FFDHE_GROUP_BITS[i])
            {
                groupIndex = i;
                break;
            }

        FSharedResource.waitToWrite();
        try
        {
            if (groupIndex < 0)
                FDHParams.setPreserveGroupParameters(false);
            else
            {
                FDHParams.setP(SBEncoding.base16DecodeString(SBSSLCommon.SB_TLS13_FFDHE_PRIMES[groupIndex]));
                FDHParams.setG(SBUtils.getByteArrayFromByte((byte)(0xFF & SBSSLCommon.SB_TLS13_FFDHE_GENERATORS[groupIndex] & 0xFF)));
                FDHParams.setPreserveGroupParameters(true);
            }

            FDHParams.generate(Bits);
            // FBits is updated only after generate returns, still under the lock.
            FBits = Bits;
        }
        finally
        {
            FSharedResource.done();
        }

        return true;
    }

    public void setUseUniqueDHKeys(boolean Value)
    {
        FUseUniqueDHKeys = Value;
    }

}
