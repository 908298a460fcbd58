/*
 * Holds a nonce as two byte arrays, an ID and a value, and converts it to and from a node tree.
 * loadFromNode and saveToNode treat the nonce as valid only when both arrays are non-empty, and
 * throw EElKMIPError otherwise.
 */
package obnorix.KMIP;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

/**
 * KMIP Nonce
 * <para> Represents the Nonce object.
 * </para>
 */
public class TElKMIPNonce extends TSBBaseObject
{   
    protected byte[] FID;
    protected byte[] FValue;
    

    public final void clear()
    {
        FID = SBUtils.emptyArray();
        FValue = SBUtils.emptyArray();
    }
    
    public final boolean isSet()
    {
        return ((FID != null ? FID.length : 0) > 0) && ((FValue != null ? FValue.length : 0) > 0);
    }

    public final void loadFromNode(TElKMIPNode ANode)
    {
        int i = 0;
        int i_ = 0;
        int stop = 0;
        // The tag is checked before clear, so a wrong node leaves the current ID and value in
        // place.
        if (!SBUtils.compareContent(ANode.getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_NONCE)))
        {
            throw new EElKMIPError("Wrong Tag Name");
        }
        clear();
        
        // Children are matched by tag: a repeated ID or value overwrites the earlier one, and
        // other tags are ignored.
        stop = ANode.getChildNodesCount() - 1;
        if (stop >= 0)
        {
            i_ = -1;
            do
            {
                i_++;
                i = i_;
                if (SBUtils.compareContent(ANode.getChildNodeAt(i).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_NONCE_ID)))
                {
                    FID = KMIPNodeValueUtils.getChildValueBytes(ANode, i);
                }
                if (SBUtils.compareContent(ANode.getChildNodeAt(i).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_NONCE_VALUE)))
                {
                    FValue = KMIPNodeValueUtils.getChildValueBytes(ANode, i);
                }
            }
            while (!(i_ == stop));
        }
        // Fails when either part was absent or empty, for example a nonce node with only an ID
        // child.
        if (!isSet())
        {
            throw new EElKMIPError("Invalid Nonce");
        }
    }

    public final void saveToNode(TElKMIPNode ANode)
    {
        if (!isSet())
        {
            throw new EElKMIPError("Invalid Nonce");
        }
        // Children are appended to whatever ANode already holds, so any existing children stay
        // ahead of the two new ones.
        ANode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_NONCE));
        ANode.setTagType(1);
        // Both parts are written as type 8, which the node keeps one character per byte, so every
        // byte survives.
        ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_NONCE_ID), 8, FID));
        ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_NONCE_VALUE), 8, FValue));
    }
    
    public final void assign(TElKMIPNonce ANonce)
    {
        setID(ANonce.getID());
        setValue(ANonce.getValue());
    }
    
    public byte[] getID()
    {
        return FID;
    }

    public byte[] getValue()
    {
        return FValue;
    }


    public final void setID(byte[] value)
    {
        FID = SBUtils.cloneArray(value);
    }

    public final void setValue(byte[] value)
    {
        FValue = SBUtils.cloneArray(value);
    }

	public TElKMIPNonce()
    {
        super();
    }
    
    
    public TElKMIPNonce(byte[] AID, byte[] AValue)
    {
        super();
        FID = SBUtils.cloneArray(AID);
        FValue = SBUtils.cloneArray(AValue);
    }

public static void fpc_init_typed_consts_helper()
	{
		
	}

static
{
	fpc_init_typed_consts_helper();
}
}
