/*
 * Holds a KMIP revocation reason, which is a numeric code from 1 to 8 plus an optional message,
 * and converts it to and from a TElKMIPNode tree. loadFromNode reads the code and message children
 * of either a revocation-reason node or, in attribute mode, an attribute-value node. saveToNode
 * writes the same structure back with the tag that matches the mode. A code of 0, stored by clear,
 * means unset, and both directions refuse an unset reason through isSet.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPRevocationReason extends TSBBaseObject
{
    /**
     * Zero after clear means unset; setReasonCode lets only 1 to 8 through.
     */
    protected int FReasonCode;
    protected String FMessage;

    public TElKMIPRevocationReason()
    {
        clear();
    }

    public TElKMIPRevocationReason(int reasonCode)
    {
        // this() runs clear first, so the message starts as an empty string rather than null.
        this();

        setReasonCode(reasonCode);
    }

    /**
     * Copies both fields directly without going through setReasonCode; value must not be null.
     */
    public final void assign(TElKMIPRevocationReason value)
    {
        FReasonCode = value.getReasonCode();
        FMessage = value.getMessage();
    }

    public final void clear()
    {
        FReasonCode = 0;
        FMessage = "";
    }

    public String getMessage()
    {
        return FMessage;
    }

    public int getReasonCode()
    {
        return FReasonCode;
    }

    public final boolean isSet()
    {
        return FReasonCode > 0;
    }

    public final void loadFromNode(TElKMIPNode node, boolean attribute)
    {
        // Throws unless the tag fits the mode: attribute true needs the attribute-value tag, false
        // needs the revocation-reason tag. For example, attribute false with an attribute-value
        // tag makes both clauses true and throws.
        if ((!attribute || !SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)) &&
                (attribute || !SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_REASON)))
            throw new EElKMIPError("Wrong Tag Name");

        // Resetting first means a node with no message child loads as an empty message, not a
        // leftover one.
        clear();

        for (int i = 0; i <= node.getChildNodesCount() - 1; i++)
        {
            if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_REASON_CODE))
            {
                int rcode = node.getChildNode(i).getValueAsInteger();
                // A code outside 1 to 8 throws here before setReasonCode is reached.
                switch (rcode)
                {
                    default:
                        throw new EElKMIPError("Unknown Revocation Reason Code");
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:

                        setReasonCode(rcode);
                        break;
                }
            }

            // This is not an else-if, so each child is tested against both tags, and a repeated
            // child overwrites the earlier value.
            if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_MESSAGE))
            {
                FMessage = node.getChildNode(i).getValueAsString();
            }
        } // For i

        // A node with no reason-code child leaves the code at 0 and is rejected.
        if (!isSet())
            throw new EElKMIPError("Invalid Cryptographic Parameters");
    }

    public final void saveToNode(TElKMIPNode node, boolean attribute)
    {
        if (!isSet())
            throw new EElKMIPError("Invalid Revocation Reason");

        if (!attribute)
            node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_REASON));
        else
            node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE));
        node.setTagType(1);

        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_REASON_CODE), 5, FReasonCode, null));

        // An empty or null message is left out, and on reload clear turns the absent message into
        // "".
        if (FMessage != null && !FMessage.isEmpty())
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_MESSAGE), 7, FMessage));
    }

    public void setMessage(String value)
    {
        FMessage = value;
    }

    public final void setReasonCode(int value)
    {
        // The field is assigned only after the switch, so a rejected value leaves the previous
        // code in place.
        switch (value)
        {
            default:
                throw new EElKMIPError("Unknown Revocation Reason Code");
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                break;
        }

        FReasonCode = value;
    }
}
