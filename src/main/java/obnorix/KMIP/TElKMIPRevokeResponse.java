/*
 * Represents the response item of a KMIP revoke operation, whose payload carries only a unique
 * identifier. When FResultStatus is 1, no payload is required or written; any other status needs a
 * non-empty identifier. loadFromNode reads the response payload's children and reports duplicates,
 * unknown fields and an incomplete result through SBKMIPCommon.parsingError under the strict flag.
 * saveToNode writes the base response fields and then the payload, and both directions hinge on
 * isSet.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRevokeResponse extends TElKMIPResponseBatchItem
{
    protected String FUniqueIdentifier;

    /**
     * Leaves the identifier null until clear sets it to "" or a setter assigns it.
     */
    public TElKMIPRevokeResponse()
    {
    }

    public TElKMIPRevokeResponse(int operation, int revresultstatus, byte[] correlation)
    {
        super(operation, revresultstatus, correlation);
    }

    public TElKMIPRevokeResponse(int revresultstatus, String uniqueid, byte[] correlation)
    {
        // Uses operation 19, matching the value TElKMIPRevokeRequest passes.
        super(19, revresultstatus, correlation);
        FUniqueIdentifier = uniqueid;
    }

    @Override
    public void assign(TElKMIPResponseBatchItem base)
    {
        if (!(base instanceof TElKMIPRevokeResponse))
            throw new EElKMIPError("Invalid type cast");

        super.assign(base);

        FUniqueIdentifier = ((TElKMIPRevokeResponse) base).getUniqueIdentifier();
    }

    @Override
    public void clear()
    {
        super.clear();

        FUniqueIdentifier = "";
    }

    public String getUniqueIdentifier()
    {
        return FUniqueIdentifier;
    }

    @Override
    public boolean isSet()
    {
        // For example, status 1 with an empty identifier passes if the base is set, while any
        // other status with "" fails.
        return super.isSet() && ((FResultStatus == 1) || (FUniqueIdentifier != null && !FUniqueIdentifier.isEmpty()));
    }

    @Override
    public void loadFromNode(TElKMIPNode node, boolean strict)
    {
        int valuepos;
        int cnt;
        int i;
        boolean uid_used;

        // A wrong tag is reported and the method returns before clear, so existing fields are
        // kept.
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
            int[] _loadResult = {FLoadResult};
            String[] _loadErrorMessage = {FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, _loadResult, _loadErrorMessage);
            FLoadResult = _loadResult[0];
            FLoadErrorMessage = _loadErrorMessage[0];
            return;
        }

        clear();

        // A negative index means no payload and is not reported here. A status 1 response loads
        // without one, while other statuses fail the isSet check below.
        valuepos = baseLoadFromNode(node, true);
        if (valuepos > -1)
        {
            uid_used = false;

            TElKMIPNode rpnode = node.getChildNode(valuepos);

            // Any child other than the identifier falls into the unknown-field branch.
            for (i = 0, cnt = rpnode.getChildNodesCount() - 1; i <= cnt; i++)
            {
                if (SBBufferUtils.compareContent(rpnode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
                {
                    // A duplicate identifier is reported, but the later value still overwrites the
                    // earlier one.
                    if (!uid_used)
                        uid_used = true;
                    else
                    {
                        int[] _loadResult = {FLoadResult};
                        String[] _loadErrorMessage = {FLoadErrorMessage};
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, _loadResult, _loadErrorMessage);
                        FLoadResult = _loadResult[0];
                        FLoadErrorMessage = _loadErrorMessage[0];
                    }

                    FUniqueIdentifier = rpnode.getChildNode(i).getValueAsString();
                }
                else
                {
                    int[] _loadResult = {FLoadResult};
                    String[] _loadErrorMessage = {FLoadErrorMessage};
                    SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, _loadResult, _loadErrorMessage);
                    FLoadResult = _loadResult[0];
                    FLoadErrorMessage = _loadErrorMessage[0];
                }
            } // For i
        }

        // This fires, for example, when a status other than 1 arrives with no identifier child.
        if (!isSet())
        {
            int[] _loadResult = {FLoadResult};
            String[] _loadErrorMessage = {FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, _loadResult, _loadErrorMessage);
            FLoadResult = _loadResult[0];
            FLoadErrorMessage = _loadErrorMessage[0];
        }
    }

    @Override
    public void saveToNode(TElKMIPNode node)
    {
        int valuepos;

        if (!isSet())
            throw new EElKMIPError("Invalid Batch Item");

        super.saveToNode(node);

        // Mirrors isSet: status 1 writes no payload, and any other status reaches here with a
        // non-empty identifier already guaranteed.
        if (FResultStatus != 1)
        {
            valuepos = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));

            node.getChildNode(valuepos).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
        }
    }

    public void setUniqueIdentifier(String value)
    {
        FUniqueIdentifier = value;
    }
}
