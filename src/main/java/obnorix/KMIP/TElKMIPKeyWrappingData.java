/*
 * Describes how a key was wrapped and converts that description to and from a KMIP node tree. It
 * holds a wrapping method, an optional encoding option, optional encryption and MAC/signature key
 * information, a MAC/signature and an IV/counter/nonce. The object owns its two key information
 * objects: the setters and assign copy them into fresh instances, and clear, Destroy and the
 * setters release the old ones through SBUtils.freeAndNil. Only the wrapping method is required;
 * isSet checks it alone, and both loadFromNode and saveToNode refuse an object without it.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPKeyWrappingData extends TSBBaseObject
{
    protected int FWrappingMethod;
    protected int FEncodingOption;
    protected TElKMIPKeyInformation FEncryptionKeyInformation;
    protected TElKMIPKeyInformation FMACSignatureKeyInformation;
    protected byte[] FMACSignature;
    protected byte[] FIVCounterNonce;

    public TElKMIPKeyWrappingData()
    {
        super();
        // Nulled before clear() runs, because clear frees whichever key information fields are
        // non-null.
        FEncryptionKeyInformation = null;
        FMACSignatureKeyInformation = null;
        this.clear();

    }

    public TElKMIPKeyWrappingData(int AWrappingMethod)
    {
        this();
        this.setWrappingMethod(AWrappingMethod);

    }

    public void Destroy()
    {
        if (FEncryptionKeyInformation != null)
        {
            // freeAndNil takes a one-element array so that it can replace the reference; whatever
            // it leaves in the slot is written back to the field.
            Object[] os = {FEncryptionKeyInformation};
            SBUtils.freeAndNil(os);
            FEncryptionKeyInformation = (TElKMIPKeyInformation)os[0];
        }
        if (FMACSignatureKeyInformation != null)
        {
            Object[] os = {FMACSignatureKeyInformation};
            SBUtils.freeAndNil(os);
            FMACSignatureKeyInformation = (TElKMIPKeyInformation)os[0];
        }
        super.Destroy();

    }

    /**
     * Clears this object, then copies from Dest into it. The method and encoding option go
     * straight into the fields and skip the setters' checks, so a 0 from Dest is kept. Byte arrays
     * pass through cloneArray, and each key information is copied into a new object by its setter,
     * so the two objects never hold the same key information instance.
     */
    public final void assign(TElKMIPKeyWrappingData Dest)
    {
        this.clear();
        FWrappingMethod = Dest.getWrappingMethod();
        FEncodingOption = Dest.getEncodingOption();
        this.setMACSignature(Dest.getMACSignature());
        this.setIVCounterNonce(Dest.getIVCounterNonce());
        this.setEncryptionKeyInformation(Dest.getEncryptionKeyInformation());
        this.setMACSignatureKeyInformation(Dest.getMACSignatureKeyInformation());

    }

    public final void clear()
    {
        FWrappingMethod = 0;
        FEncodingOption = 0;
        if (FEncryptionKeyInformation != null)
        {
            Object[] os = {FEncryptionKeyInformation};
            SBUtils.freeAndNil(os);
            FEncryptionKeyInformation = (TElKMIPKeyInformation)os[0];
        }
        if (FMACSignatureKeyInformation != null)
        {
            Object[] os = {FMACSignatureKeyInformation};
            SBUtils.freeAndNil(os);
            FMACSignatureKeyInformation = (TElKMIPKeyInformation)os[0];
        }
        FMACSignature = SBUtils.emptyArray();
        FIVCounterNonce = SBUtils.emptyArray();

    }

    public int getEncodingOption()
    {
        return FEncodingOption;
    }

    public TElKMIPKeyInformation getEncryptionKeyInformation()
    {
        return FEncryptionKeyInformation;
    }

    public byte[] getIVCounterNonce()
    {
        return FIVCounterNonce;
    }

    public byte[] getMACSignature()
    {
        return FMACSignature;
    }

    public TElKMIPKeyInformation getMACSignatureKeyInformation()
    {
        return FMACSignatureKeyInformation;
    }

    public int getWrappingMethod()
    {
        return FWrappingMethod;
    }

    /**
     * Only the wrapping method counts. It is 0 after clear(), and the setter never stores 0.
     */
    public final boolean isSet()
    {
        boolean result = false;
        result = FWrappingMethod > 0;

        return result;
    }

    /**
     * Clears first, then reads children in any order; unknown tags are ignored and a repeated tag
     * replaces the earlier value. A node without a wrapping method child throws at the end, even
     * if other fields were read.
     */
    public final void loadFromNode(TElKMIPNode ANode)
    {
        int idx = 0;

        if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_WRAPPING_DATA)) 
        {
            throw new EElKMIPError("Wrong Tag Name");
        }
        this.clear();
        for (int li = 0; li <= ANode.getChildNodesCount() - 1; li++)
        {

            if (SBBufferUtils.compareContent(ANode.getChildNode(li).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_WRAPPING_METHOD)) 
            {
                idx = ANode.getChildNode(li).getValueAsInteger();
                // Checked here and again by setWrappingMethod; both accept only 1 to 5.
                switch (idx)
                {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    {
                        break;
                    }
                    default:
                    {
                        throw new EElKMIPError("Unknown Wrapping Method");
                    }
                }
                this.setWrappingMethod(idx);
            }

            if (SBBufferUtils.compareContent(ANode.getChildNode(li).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION)) 
            {
                // Each key information child gets a fresh object, which parses that child itself.
                FEncryptionKeyInformation = new TElKMIPKeyInformation("");
                FEncryptionKeyInformation.loadFromNode(ANode.getChildNode(li));
            }

            if (SBBufferUtils.compareContent(ANode.getChildNode(li).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION)) 
            {
                FMACSignatureKeyInformation = new TElKMIPKeyInformation("");
                FMACSignatureKeyInformation.loadFromNode(ANode.getChildNode(li));
            }
            if (SBBufferUtils.compareContent(ANode.getChildNode(li).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MACSIGNATURE)) 
            {
                FMACSignature = KMIPNodeValueUtils.getChildValueBytes(ANode, li);
            }
            if (SBBufferUtils.compareContent(ANode.getChildNode(li).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE)) 
            {
                FIVCounterNonce = KMIPNodeValueUtils.getChildValueBytes(ANode, li);
            }
            if (SBBufferUtils.compareContent(ANode.getChildNode(li).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ENCODING_OPTION)) 
            {
                idx = ANode.getChildNode(li).getValueAsInteger();
                switch (idx)
                {
                    case 1:
                    case 2:
                    {
                        break;
                    }
                    default:
                    {
                        throw new EElKMIPError("Unknown Encoding Option");
                    }
                }
                this.setEncodingOption(idx);
            }
        }
        // The empty branch is the success path; the only failure left at this point is a missing
        // wrapping method.
        if (isSet())
        {

        } else
        {
            throw new EElKMIPError("Invalid Key Wrapping Data");
        }

    }

    /*
     *     Sets the key wrapping data's encoding option. Accepted values are 1 and 2.
     */
    public final void setEncodingOption(int Value)
    {
        // Zero is rejected as well, so only clear() or assign can bring the option back to 0, and
        // saveToNode then leaves it out.
        switch (Value)
        {
            case 1:
            case 2:
            {
                break;
            }
            default:
            {
                throw new EElKMIPError("Unknown Encoding Option");
            }
        }
        FEncodingOption = Value;
    }

    public final void setEncryptionKeyInformation(TElKMIPKeyInformation Value)
    {
        // The old object is freed before the copy, so passing null just removes the key
        // information. A non-null Value is copied into a new object, and the caller keeps its own
        // Value.
        if (FEncryptionKeyInformation != null)
        {
            Object[] os = {FEncryptionKeyInformation};
            SBUtils.freeAndNil(os);
            FEncryptionKeyInformation = (TElKMIPKeyInformation)os[0];
        }
        if (Value != null)
        {
            FEncryptionKeyInformation = new TElKMIPKeyInformation("");
            FEncryptionKeyInformation.assign(Value);
        }

    }

    public final void setIVCounterNonce(byte[] Value)
    {
        FIVCounterNonce = SBBufferUtils.cloneArray(Value);

    }

    public final void setMACSignature(byte[] Value)
    {
        FMACSignature = SBBufferUtils.cloneArray(Value);

    }

    public final void setMACSignatureKeyInformation(TElKMIPKeyInformation Value)
    {
        // Same ownership rule as setEncryptionKeyInformation: free the current object, then copy
        // Value into a new one if it is non-null.
        if (FMACSignatureKeyInformation != null)
        {
            Object[] os = {FMACSignatureKeyInformation};
            SBUtils.freeAndNil(os);
            FMACSignatureKeyInformation = (TElKMIPKeyInformation)os[0];
        }
        if (Value != null)
        {
            FMACSignatureKeyInformation = new TElKMIPKeyInformation("");
            FMACSignatureKeyInformation.assign(Value);
        }

    }

    /*
     *     Sets the key wrapping data's wrapping method. Accepted values are 1 to 5.
     */
    public final void setWrappingMethod(int Value)
    {
        // Since 0 is rejected, a successful call always leaves isSet returning true.
        switch (Value)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            {
                break;
            }
            default:
            {
                throw new EElKMIPError("Unknown Wrapping Method");
            }
        }
        FWrappingMethod = Value;

    }

    /**
     * Writes into ANode itself, setting its tag and tag type 1, then adds children in a fixed
     * order. The order is: wrapping method (tag type 5), encryption key information, MAC/signature
     * key information, then MAC/signature and IV/counter/nonce (tag type 8), and last the encoding
     * option. Optional parts are skipped when null, unset, empty or zero; for example, an object
     * holding only method 1 yields a single child.
     */
    public final void saveToNode(TElKMIPNode ANode)
    {
        int I;

        if (!isSet())
        {
            throw new EElKMIPError("Invalid Key Wrapping Data");
        }
        ANode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_WRAPPING_DATA));
        ANode.setTagType(1);
        ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_WRAPPING_METHOD), 5, FWrappingMethod, null));
        if ((FEncryptionKeyInformation != null) && (FEncryptionKeyInformation.isSet())) 
        {
            // addChildNode(null) returns the index of a new child slot, and the key information
            // writes itself into that child, told which of the two kinds to write.
            I = ANode.addChildNode(null);
            FEncryptionKeyInformation.saveToNode(ANode.getChildNode(I),TSBKMIPKeyInformationType.kitEncryption);
        }
        if ((FMACSignatureKeyInformation != null) && (FMACSignatureKeyInformation.isSet())) 
        {
            I = ANode.addChildNode(null);
            FMACSignatureKeyInformation.saveToNode(ANode.getChildNode(I),TSBKMIPKeyInformationType.kitMACSignature);
        }
        if ((FMACSignature != null) && (FMACSignature.length > 0)) 
        {
            ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_MACSIGNATURE), 8, FMACSignature));
        }
        if ((FIVCounterNonce != null) && (FIVCounterNonce.length > 0)) 
        {
            ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE), 8, FIVCounterNonce));
        }
        if (FEncodingOption > 0) 
        {
            ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ENCODING_OPTION), 5, FEncodingOption, null));;
        }

    }


}
