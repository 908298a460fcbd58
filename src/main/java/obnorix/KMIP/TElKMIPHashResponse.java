/*
 * Holds a hash response batch item whose payload can carry data and a correlation value, and
 * converts it to and from TElKMIPNode trees. isSet adds no check of its own, so both payload
 * fields are optional. saveToNode throws when isSet is false, writes the common fields through the
 * superclass and, for a status other than 1, adds a payload containing only the non-empty byte
 * fields. loadFromNode checks the root tag, clears the object, finds the payload through
 * baseLoadFromNode and reads data and correlation-value children, reporting duplicate or unknown
 * tags into FLoadResult and FLoadErrorMessage.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPHashResponse extends TElKMIPResponseBatchItem {

    public TElKMIPHashResponse(int afailresponse,int achunks, byte[] aerrormessage){
        super(afailresponse, achunks, aerrormessage);
    }
    /**
     * The fixed value 39 goes to the base constructor with the status and message; both payload
     * arrays start empty.
     */
    public TElKMIPHashResponse(int aresultstatus, byte[] aerrormessage) {
        super(39, aresultstatus, aerrormessage);
        FData = SBUtils.emptyArray();
        FCorrelationValue = SBUtils.emptyArray();
    }

    /**
     * Leaves the byte fields null until clear, a setter, assign or loadFromNode sets them;
     * saveToNode tolerates null by skipping them.
     */
    public TElKMIPHashResponse()
    {
        super();
    }


    static {
        fpc_init_typed_consts_helper();
    };

    public static void fpc_init_typed_consts_helper(){

    }

    protected byte[] FData;
    protected byte[] FCorrelationValue;

    @Override
    public void assign(TElKMIPResponseBatchItem dest){
        // Any other type throws EElKMIPError. After the base copy, both arrays are set through the
        // setters, which use SBBufferUtils.cloneArray.
        if (!(dest instanceof TElKMIPHashResponse))
            throw new EElKMIPError("Invalid type cast");
        super.assign(dest);
        setData(((TElKMIPHashResponse)dest).getData());
        setCorrelationValue(((TElKMIPHashResponse)dest).getCorrelationValue());
    }
    @Override
    public void clear(){
        super.clear();
        // Resetting to empty arrays means a payload missing either child loads as empty rather
        // than keeping an old value.
        FData = SBUtils.emptyArray();
        FCorrelationValue = SBUtils.emptyArray();
    }

    public byte[] getCorrelationValue(){
        return FCorrelationValue;
    }
    public byte[] getData(){
        return FData;
    }
    @Override
    public boolean isSet(){
        boolean result;
        // Validity depends only on the base class, so a response with empty data is still
        // accepted.
        result = super.isSet();
        return result;
    }
    @Override
    public void loadFromNode(TElKMIPNode aroot, boolean ignoremandatoryfields){
        int i;
        int baseIndex, realCount;
        boolean CVFound, DFound;

        // A wrong root tag is reported and the method returns before clear, so earlier state
        // survives.
        if (!SBBufferUtils.compareContent(aroot.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
            int[] loadResult = {FLoadResult};
            String[] loadErrorMessage = new String[1];
            ArrayHelper.initStringArray(loadErrorMessage, 0);
            loadErrorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5,"Wrong Tag Name",ignoremandatoryfields,loadResult,loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
            return;
        }

        clear();

        // Load common stuff
        baseIndex = baseLoadFromNode(aroot, true);
        DFound = false;
        CVFound = false;

        // When the base load finds no payload index, the scan is skipped and only the final isSet
        // check runs.
        if (baseIndex > -1)
        {
            i = -1;
            // Response Payload
            aroot = aroot.getChildNode(baseIndex);

            // The last child index: two children give 1, so the do-while visits i = 0 and 1; -1
            // skips the loop.
            realCount = aroot.getChildNodesCount() - 1;
            if (realCount >= 0)
            {
                do
                {
                    i++;
                    if (SBBufferUtils.compareContent(aroot.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))
                    {
                        // Data
                        if (!DFound)
                            DFound = true;
                        else
                        {
                            int[] loadResult = {FLoadResult};
                            String[] loadErrorMessage = new String[1];
                            ArrayHelper.initStringArray(loadErrorMessage, 0);
                            loadErrorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3,"Message contains duplicate fields",ignoremandatoryfields,loadResult,loadErrorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = loadErrorMessage[0];
                        }

                        // A repeated data tag is reported, but its value still replaces the
                        // earlier one.
                        FData = aroot.getChildNode(i).getValueAsByteArray();
                    }
                    else if (SBBufferUtils.compareContent(aroot.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))
                    {
                        // Correlation Value
                        if (!CVFound)
                            CVFound = true;
                        else
                        {
                            int[] loadResult = {FLoadResult};
                            String[] loadErrorMessage = new String[1];
                            ArrayHelper.initStringArray(loadErrorMessage, 0);
                            loadErrorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3,"Message contains duplicate fields",ignoremandatoryfields,loadResult,loadErrorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = loadErrorMessage[0];
                        }

                        FCorrelationValue = aroot.getChildNode(i).getValueAsByteArray();
                    }
                    else
	                {
                        // Unknown tags are reported and their values dropped; scanning continues.
                        int[] loadResult = {FLoadResult};
                        String[] loadErrorMessage = new String[1];
                        ArrayHelper.initStringArray(loadErrorMessage, 0);
                        loadErrorMessage[0] = FLoadErrorMessage;
		                SBKMIPCommon.parsingError(2,"Message contains unknown field(s)",ignoremandatoryfields,loadResult,loadErrorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = loadErrorMessage[0];
	                }
                }
                while (!(realCount <= i));
            }
        }
        // Reports the item as invalid if the base fields failed to load, even after the payload
        // was read.
        if (!isSet())
        {
            int[] loadResult = {FLoadResult};
            String[] loadErrorMessage = new String[1];
            ArrayHelper.initStringArray(loadErrorMessage, 0);
            loadErrorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5,"Invalid Batch Item",ignoremandatoryfields,loadResult,loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
        }
    }

    @Override
    public void saveToNode(TElKMIPNode aroot) {
        int currentBranch;
        TElKMIPNode payloadNode;

        // Check if the Batch Item object is set
        if (!isSet())
            throw new EElKMIPError("Invalid Batch Item");

        // Save common stuff
        super.saveToNode(aroot);

        // Save payload
        if (FResultStatus != 1) {
            // For any status other than 1 a payload node is added, even when both arrays are empty
            // and it stays childless.
            currentBranch = aroot.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));

            payloadNode = aroot.getChildNode(currentBranch);

            // DATA
            if (FData != null && FData.length > 0)
                payloadNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8,FData));
            // Correlation Value
            if (FCorrelationValue != null && FCorrelationValue.length > 0)
                payloadNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));


        }
    }
    /**
     * Both setters store the result of SBBufferUtils.cloneArray for the given array.
     */
    public final void setCorrelationValue(byte[] avalue){
        FCorrelationValue = SBBufferUtils.cloneArray(avalue);
    }
    public final void setData(byte[] avalue){
        FData = SBBufferUtils.cloneArray(avalue);
    }

}
