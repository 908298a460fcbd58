/*
 * Builds an empty key value object of the right concrete class, either from a parsed key value
 * node or from an existing key value object. The node overload picks the class from the node's tag
 * type, its first key material child and the caller's key format type. The object overload picks
 * by the source's runtime type. Neither overload copies any key data, and any input that matches
 * no known shape raises EElKMIPError.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TSBBaseObject;

/*
 * Factory class for TElKMIPKeyValue objects.
 */
public class TElKMIPKeyValueFactory extends TSBBaseObject
{
    public TElKMIPKeyValueFactory()
    {
        super();
    }

    /**
     * Chooses the class in three steps. A node whose own tag type is 8 becomes a wrapped key value
     * built from the node's bytes. Otherwise the first child tagged as key material decides: tag
     * type 8 gives a plaintext key value, tag type 1 gives a transparent class picked by
     * AKeyFormatType, and any other type throws. For example, format type 11 with a type-1 key
     * material child yields a transparent RSA public key value built with null arguments; ANode is
     * not passed to it.
     */
    public final TElKMIPKeyValue createInstance(int AKeyFormatType, TElKMIPNode ANode)
    {
        
        TElKMIPKeyValue result = null;
        // Stays true unless a key material child is accepted, so a node with no such child, or
        // with no children at all, ends in the exception below.
        boolean invalidKeyValue = false;
        int i = 0;

        if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE)) 
        {
            throw new EElKMIPError("Wrong Tag Name");
        }
        if ((ANode.getTagType() == 8)) 
        {
            result = (TElKMIPKeyValue)(new TElKMIPWrappedKeyValue(ANode.getValueAsByteArray()));
        } else 
        {
            invalidKeyValue = true;
            // Children with other tags are skipped, and only the first key material child is
            // examined, because every accepted branch leaves the loop through a break.
            for (i = 0; i <= ANode.getChildNodesCount() - 1; i++) 
            {
                if (SBBufferUtils.compareContent(ANode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)) 
                {
                    if ((ANode.getChildNode(i).getTagType() == 8)) 
                    {
                        result = (TElKMIPKeyValue)(new TElKMIPPlaintextKeyValue(null));
                        invalidKeyValue = false;
                        break;
                    } else if ((ANode.getChildNode(i).getTagType() != 1)) throw new EElKMIPError("Invalid Key Value");else 
                    {
                        // Cleared before the switch, so an unknown format type is reported by the
                        // null check below rather than through this flag.
                        invalidKeyValue = false;
                        // the key format type selects the transparent key value class
                        switch (AKeyFormatType)
                        {
                            case 7:
                            {
                                result = (TElKMIPKeyValue)(new TElKMIPTransparentSymmetricKeyValue(null));
                                break;
                            }
                            case 8:
                            {
                                result = (TElKMIPKeyValue)(new TElKMIPTransparentDSAPrivateKeyValue(null, null, null, null));
                                break;
                            }
                            case 9:
                            {
                                result = (TElKMIPKeyValue)(new TElKMIPTransparentDSAPublicKeyValue(null, null, null, null));
                                break;
                            }
                            case 10:
                            {
                                result = (TElKMIPKeyValue)(new TElKMIPTransparentRSAPrivateKeyValue(null));
                                break;
                            }
                            case 11:
                            {
                                result = (TElKMIPKeyValue)(new TElKMIPTransparentRSAPublicKeyValue(null, null));
                                break;
                            }
                            case 12:
                            {
                                result = (TElKMIPKeyValue)(new TElKMIPTransparentDHPrivateKeyValue(null, null, null));
                                break;
                            }
                            case 13:
                            {
                                result = (TElKMIPKeyValue)(new TElKMIPTransparentDHPublicKeyValue(null, null, null));
                                break;
                            }
                            // The mapping goes by value alone: four format types share the EC
                            // private class and the next four share the EC public class, so 16 and
                            // 20 give the same kind of object as 14.
                            case 14:
                            case 16:
                            case 18:
                            case 20:
                            {
                                result = (TElKMIPKeyValue)(new TElKMIPTransparentECPrivateKeyValue());
                                break;
                            }
                            case 15:
                            case 17:
                            case 19:
                            case 21:
                            {
                                result = (TElKMIPKeyValue)(new TElKMIPTransparentECPublicKeyValue());
                                break;
                            }
                        }
                        // The result is null only when no case matched, so a format type outside 7
                        // to 21 with a type-1 key material child throws here.
                        if ((result == null)) 
                        {
                            throw new EElKMIPError("Invalid Key Value");
                        } else 
                        {
                            break;
                        }
                    }
                }
            }

            if (invalidKeyValue) 
            {
                throw new EElKMIPError("Invalid Key Value");
            }
        }
        return result;
    }

    /**
     * Returns a new instance of the same kind as ASource, built with null or no arguments, so
     * nothing is taken from the source. For example, a plaintext source gives a new plaintext key
     * value. The instanceof tests run top to bottom and the first match wins, so their order
     * decides the result if one listed class extends another. A null source matches no test and
     * throws, as does any unlisted class.
     */
    public final TElKMIPKeyValue createInstance(TElKMIPKeyValue ASource)
    {
        TElKMIPKeyValue result = null;
        
        if ((ASource instanceof TElKMIPTransparentECPublicKeyValue)) 
        {
            result = (TElKMIPKeyValue)(new TElKMIPTransparentECPublicKeyValue());
        } else 	if ((ASource instanceof TElKMIPTransparentECPrivateKeyValue)) 
        {
            result = (TElKMIPKeyValue)(new TElKMIPTransparentECPrivateKeyValue());
        } else 	if ((ASource instanceof TElKMIPTransparentDHPublicKeyValue)) 
        {
            result = (TElKMIPKeyValue)(new TElKMIPTransparentDHPublicKeyValue(null, null, null));
        } else 	if ((ASource instanceof TElKMIPTransparentDHPrivateKeyValue)) 
        {
            result = (TElKMIPKeyValue)(new TElKMIPTransparentDHPrivateKeyValue(null, null, null));
        } else 	if ((ASource instanceof TElKMIPTransparentRSAPublicKeyValue)) 
        {
            result = (TElKMIPKeyValue)(new TElKMIPTransparentRSAPublicKeyValue(null, null));
        } else 	if ((ASource instanceof TElKMIPTransparentRSAPrivateKeyValue)) 
        {
            result = (TElKMIPKeyValue)(new TElKMIPTransparentRSAPrivateKeyValue(null));
        } else 	if ((ASource instanceof TElKMIPTransparentDSAPublicKeyValue)) 
        {
            result = (TElKMIPKeyValue)(new TElKMIPTransparentDSAPublicKeyValue(null, null, null, null));
        } else 	if ((ASource instanceof TElKMIPTransparentDSAPrivateKeyValue)) 
        {
            result = (TElKMIPKeyValue)(new TElKMIPTransparentDSAPrivateKeyValue(null, null, null, null));
        } else 	if ((ASource instanceof TElKMIPTransparentSymmetricKeyValue)) 
        {
            result = (TElKMIPKeyValue)(new TElKMIPTransparentSymmetricKeyValue(null));
        } else 	if ((ASource instanceof TElKMIPPlaintextKeyValue)) 
        {
            result = (TElKMIPKeyValue)(new TElKMIPPlaintextKeyValue(null));
        } else 	if ((ASource instanceof TElKMIPWrappedKeyValue)) 
        {
            // A wrapped source still yields an instance built from null bytes, unlike the node
            // overload, which passes the node's bytes.
            result = (TElKMIPKeyValue)(new TElKMIPWrappedKeyValue(null));
        } else 
        {
            throw new EElKMIPError("Invalid Key Value");
        }
        return result;
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }


}
