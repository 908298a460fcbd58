/*
 * Turns either an existing managed object or a tag byte array into a new, empty instance of one of
 * eight managed object classes: certificate, symmetric key, public key, private key, split key,
 * secret data, opaque and PGP key. The two createInstance overloads check the same eight classes
 * in the same order, assign the first match and return it. Any input that matches none of them
 * throws EElKMIPError. The factory keeps no state, so one instance can serve any number of calls
 * in any order.
 */
package obnorix.KMIP;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

/**
 * Maps an object or a tag to a new, empty managed object. The caller owns the result.
 */
public class TElKMIPObjectFactory extends TSBBaseObject 
{
    

    /**
     * Adds nothing to the base teardown because the factory has no fields to release. The objects
     * it creates belong to the caller and are not freed here.
     */
    @Override
    public void Destroy()
	{ 
		super.Destroy();
	}

	/**
	 * Creates a new instance of the same listed class as AObject without copying its contents. A
	 * null or unlisted object throws "Unknown Object".
	 */
	public final TElKMIPObject createInstance(TElKMIPObject AObject)
    {
        TElKMIPObject result = null;
        // Because instanceof also matches subclasses, an object whose class extends one of these
        // gets a new instance of the first matching listed class, not of its own class.
        if (AObject instanceof TElKMIPCertificateObject)
        {
          result = new TElKMIPCertificateObject();
        }
        else
        {
            if (AObject instanceof TElKMIPSymmetricKeyObject)
            {
              result = new TElKMIPSymmetricKeyObject();
            }
            else
            {
                if (AObject instanceof TElKMIPPublicKeyObject)
                {
                  result = new TElKMIPPublicKeyObject();
                }
                else
                {
                    if (AObject instanceof TElKMIPPrivateKeyObject)
                    {
                      result = new TElKMIPPrivateKeyObject();
                    }
                    else
                    {
                        if (AObject instanceof TElKMIPSplitKeyObject)
                        {
                          result = new TElKMIPSplitKeyObject();
                        }
                        else
                        {
                            if (AObject instanceof TElKMIPSecretDataObject)
                            {
                              result = new TElKMIPSecretDataObject();
                            }
                            else
                            {
                                if (AObject instanceof TElKMIPOpaqueObject)
                                {
                                  result = new TElKMIPOpaqueObject();
                                }
                                else
                                {
                                    if (AObject instanceof TElKMIPPGPKeyObject)
                                    {
                                      result = new TElKMIPPGPKeyObject();
                                    }
                                    else
                                    {
                                        throw new EElKMIPError("Unknown Object");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Never null here, since each branch either assigns a new object or throws.
        return result;
    }
    
    /**
     * Looks up the object class by tag content. Any tag not listed here throws "Unknown Object".
     */
    public final TElKMIPObject createInstance(byte[] ATag)
    {
        TElKMIPObject result = null;
        // Tags are compared by their bytes, so a tag read from a parsed node matches the shared
        // constant. For example, a tag equal to SB_KMIP_TAG_SYMMETRIC_KEY fails this first
        // comparison and produces a TElKMIPSymmetricKeyObject at the second.
        if (SBUtils.compareContent(ATag, TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE)))
        {
          result = new TElKMIPCertificateObject();
        }
        else
        {
            if (SBUtils.compareContent(ATag, TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SYMMETRIC_KEY)))
            {
              result = new TElKMIPSymmetricKeyObject();
            }
            else
            {
                if (SBUtils.compareContent(ATag, TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY)))
                {
                  result = new TElKMIPPublicKeyObject();
                }
                else
                {
                    if (SBUtils.compareContent(ATag, TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY)))
                    {
                      result = new TElKMIPPrivateKeyObject();
                    }
                    else
                    {
                        if (SBUtils.compareContent(ATag, TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY)))
                        {
                          result = new TElKMIPSplitKeyObject();
                        }
                        else
                        {
                            if (SBUtils.compareContent(ATag, TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA)))
                            {
                              result = new TElKMIPSecretDataObject();
                            }
                            else
                            {
                                if (SBUtils.compareContent(ATag, TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_OBJECT)))
                                {
                                  result = new TElKMIPOpaqueObject();
                                }
                                else
                                {
                                    if (SBUtils.compareContent(ATag, TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PGP_KEY)))
                                    {
                                      result = new TElKMIPPGPKeyObject();
                                    }
                                    else
                                    {
                                        throw new EElKMIPError("Unknown Object");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // As in the object overload, a returned value is never null.
        return result;
    }

/**
 * Its body is empty, so the static block below does nothing when the class loads.
 */
public static void fpc_init_typed_consts_helper()
	{
		
	}

static
{
	fpc_init_typed_consts_helper();
}
}
