/*
 * Represents the request item of a KMIP revoke operation. It holds an optional unique identifier,
 * a required revocation reason, and a compromise occurrence date that reason codes 2 and 3 demand.
 * loadFromNode walks the request payload's children, routes each known tag into a field, and
 * reports wrong tags, duplicates, unknown fields and an incomplete result through
 * SBKMIPCommon.parsingError with the strict flag. saveToNode writes the base batch-item fields,
 * then a payload holding the identifier, reason and date in that order. isSet decides whether an
 * item may be saved and whether a loaded one is accepted.
 */
package obnorix.KMIP;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRevokeRequest extends TElKMIPRequestBatchItem
{
    protected String FUniqueIdentifier;
    protected TElKMIPRevocationReason FRevocationReason;
    protected Date FCompromiseOccurrenceDate;
    /**
     * Tracks the date separately because clear leaves the old Date in place; only this flag
     * decides whether a date counts as present.
     */
    protected boolean FIsSetCompromiseOccurrenceDate;

    /**
     * This constructor and the (operation, correlation) one leave FRevocationReason and
     * FUniqueIdentifier null. clear, isSet and assign call FRevocationReason, so they need it
     * created first.
     */
    public TElKMIPRevokeRequest()
    {
    }

    public TElKMIPRevokeRequest(byte[] correlation)
    {
        // Passes operation 19, the same value TElKMIPRevokeResponse passes for its own item.
        super(19, correlation);

        FRevocationReason = new TElKMIPRevocationReason();
        FUniqueIdentifier = "";
        FIsSetCompromiseOccurrenceDate = false;
    }

    public TElKMIPRevokeRequest(int operation, byte[] correlation)
    {
        super(operation, correlation);
    }

    public TElKMIPRevokeRequest(int revocationcode, String revocationmsg, String uniqueid, byte[] correlation)
    {
        // setReasonCode throws for codes outside 1 to 8, so such a code makes this constructor
        // fail.
        this(correlation);
        FRevocationReason.setReasonCode(revocationcode);
        FRevocationReason.setMessage(revocationmsg);
        FUniqueIdentifier = uniqueid;
    }

    @Override
    public void Destroy()
    {
        Object[] reasonRef = {FRevocationReason};
        SBUtils.freeAndNil(reasonRef);
        FRevocationReason = (TElKMIPRevocationReason) reasonRef[0];
        super.Destroy();
    }

    @Override
    public void assign(TElKMIPRequestBatchItem base)
    {
        if (!(base instanceof TElKMIPRevokeRequest))
            throw new EElKMIPError("Invalid type cast");

        super.assign(base);

        FUniqueIdentifier = ((TElKMIPRevokeRequest) base).getUniqueIdentifier();
        // The reason is copied into the existing instance, while the Date reference itself is
        // shared with base.
        FRevocationReason.assign(((TElKMIPRevokeRequest) base).getRevocationReason());
        FCompromiseOccurrenceDate = ((TElKMIPRevokeRequest) base).getCompromiseOccurrenceDate();
        FIsSetCompromiseOccurrenceDate = ((TElKMIPRevokeRequest) base).getIsSetCompromiseOccurrenceDate();
    }

    @Override
    public void clear()
    {
        super.clear();

        FUniqueIdentifier = "";
        // Only the flag is dropped; the stale date object remains but is ignored by isSet and
        // saveToNode.
        FIsSetCompromiseOccurrenceDate = false;
        FRevocationReason.clear();
    }

    public Date getCompromiseOccurrenceDate()
    {
        return FCompromiseOccurrenceDate;
    }

    public boolean getIsSetCompromiseOccurrenceDate()
    {
        return FIsSetCompromiseOccurrenceDate;
    }

    public TElKMIPRevocationReason getRevocationReason()
    {
        return FRevocationReason;
    }

    public String getUniqueIdentifier()
    {
        return FUniqueIdentifier;
    }

    @Override
    public boolean isSet()
    {
        boolean res = super.isSet() && FRevocationReason.isSet();

        // reason codes 2 and 3 also need the compromise occurrence date
        switch (FRevocationReason.getReasonCode())
        {
            // For example, code 2 without setCompromiseOccurrenceDate makes isSet false even when
            // everything else is set, while code 1 ignores the flag.
            case 2:
            case 3:
                res = res && FIsSetCompromiseOccurrenceDate;
                break;

            default:
                break;
        }

        return res;
    }

    @Override
    public void loadFromNode(TElKMIPNode node, boolean strict)
    {
        int reqpos;
        TElKMIPNode batchitem;
        int cnt;
        int i;
        boolean uid_used;
        boolean revreason_used;
        boolean compdate_used;

        // A wrong outer tag is reported and the method returns before clear, so the current field
        // values survive.
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
            // parsingError takes one-element arrays so it can hand back an updated result and
            // message, which are then copied back into the fields.
            int[] _loadResult = {FLoadResult};
            String[] _loadErrorMessage = {FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, _loadResult, _loadErrorMessage);
            FLoadResult = _loadResult[0];
            FLoadErrorMessage = _loadErrorMessage[0];

            return;
        }

        clear();

        // Gives the child index of the request payload, or a negative value that is reported as an
        // invalid batch item.
        reqpos = baseLoadFromNode(node, true);
        if (reqpos > -1)
        {
            batchitem = node.getChildNode(reqpos);

            uid_used = false;
            revreason_used = false;
            compdate_used = false;

            // cnt is the last index, so an empty payload runs no iterations.
            for (i = 0, cnt = batchitem.getChildNodesCount() - 1; i <= cnt; i++)
            {
                if (SBBufferUtils.compareContent(batchitem.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
                {

                    // A repeated identifier is reported, but the assignment below still runs, so
                    // the last value wins.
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
                    FUniqueIdentifier = batchitem.getChildNode(i).getValueAsString();
                    continue;
                }

                if (SBBufferUtils.compareContent(batchitem.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_REASON))
                {

                    if (!revreason_used)
                        revreason_used = true;
                    else
                    {
                        int[] _loadResult = {FLoadResult};
                        String[] _loadErrorMessage = {FLoadErrorMessage};
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, _loadResult, _loadErrorMessage);
                        FLoadResult = _loadResult[0];
                        FLoadErrorMessage = _loadErrorMessage[0];
                    }

                    // Any Throwable from the reason loader becomes a parsing error instead of
                    // propagating directly. Such failures include a wrong tag, a code outside 1 to
                    // 8 or a missing code.
                    try
                    {
                        FRevocationReason.loadFromNode(batchitem.getChildNode(i), false);
                    }
                    catch (Throwable e)
                    {
                        {
                            int[] _loadResult = {FLoadResult};
                            String[] _loadErrorMessage = {FLoadErrorMessage};
                            SBKMIPCommon.parsingError(5, "Invalid Revocation Reason", strict, _loadResult, _loadErrorMessage);
                            FLoadResult = _loadResult[0];
                            FLoadErrorMessage = _loadErrorMessage[0];
                        }
                    }

                    continue;
                }

                if (SBBufferUtils.compareContent(batchitem.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE))
                {

                    if (!compdate_used)
                        compdate_used = true;
                    else
                    {
                        int[] _loadResult = {FLoadResult};
                        String[] _loadErrorMessage = {FLoadErrorMessage};
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, _loadResult, _loadErrorMessage);
                        FLoadResult = _loadResult[0];
                        FLoadErrorMessage = _loadErrorMessage[0];
                    }

                    // setCompromiseOccurrenceDate also raises the presence flag, so any date child
                    // counts as supplied.
                    setCompromiseOccurrenceDate(batchitem.getChildNode(i).getValueAsDateTime());

                    continue;
                }

                {
                    // Only children matching none of the three tags reach here, because every
                    // matched branch ends with continue.
                    int[] _loadResult = {FLoadResult};
                    String[] _loadErrorMessage = {FLoadErrorMessage};
                    SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, _loadResult, _loadErrorMessage);
                    FLoadResult = _loadResult[0];
                    FLoadErrorMessage = _loadErrorMessage[0];
                }
            }
        }
        else
        {
            int[] _loadResult = {FLoadResult};
            String[] _loadErrorMessage = {FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, _loadResult, _loadErrorMessage);
            FLoadResult = _loadResult[0];
            FLoadErrorMessage = _loadErrorMessage[0];
        }
        // This check runs even after a payload error. A missing reason, or a missing date for
        // codes 2 or 3, adds this report.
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
        int reqpos;

        if (!isSet())
            throw new EElKMIPError("Invalid Batch Item");

        // Base batch-item fields are written first, and the payload is appended after them.
        super.saveToNode(node);

        reqpos = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
        // The identifier is optional and is left out when null or empty.
        if (FUniqueIdentifier != null && !FUniqueIdentifier.isEmpty())
            node.getChildNode(reqpos).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

        // Non-attribute mode gives the reason node the revocation-reason tag. The node comes from
        // KMIPNodeUtils.addChildAndGetNode for the payload at reqpos.
        FRevocationReason.saveToNode(KMIPNodeUtils.addChildAndGetNode(node, reqpos, null, node.getChildNode(reqpos)), false);

        // The date is written whenever the flag is set, whatever the code; isSet has already
        // ensured it exists for codes 2 and 3.
        if (FIsSetCompromiseOccurrenceDate)
            node.getChildNode(reqpos).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE), FCompromiseOccurrenceDate));
    }

    public final void setCompromiseOccurrenceDate(Date value)
    {
        // Even a null value raises the flag.
        FIsSetCompromiseOccurrenceDate = true;
        FCompromiseOccurrenceDate = value;
    }

    public void setUniqueIdentifier(String value)
    {
        FUniqueIdentifier = value;
    }
}
