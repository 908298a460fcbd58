/*
 * Builds and parses a hash request batch item: cryptographic parameters, data, a correlation value
 * and two indicator flags, all carried under a request payload node. The byte[] constructor gives
 * every field a default. saveToNode first requires isSet, writes the base fields through the
 * superclass, then adds to the payload only non-empty byte fields and flags that are true.
 * loadFromNode mirrors this: it checks the root tag, clears the object, locates the payload
 * through baseLoadFromNode and stores each known child, reporting duplicate and unknown tags
 * through SBKMIPCommon.parsingError into FLoadResult and FLoadErrorMessage. The parameters object
 * is owned here and released in Destroy.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPHashRequest extends TElKMIPRequestBatchItem {

    /**
     * Forwards both arguments and creates no cryptographic parameters, so isSet cannot return true
     * until assign or loadFromNode supplies them.
     */
    public TElKMIPHashRequest(int aoptag, byte[] aid){
        super(aoptag, aid);
    }

    @Override
    public void saveToNode(TElKMIPNode aroot){
        int payloadNodeIndex;

        // isSet requires a present, set parameters object, so a request without one throws before
        // any node is added to aroot.
        if (!isSet())
            throw new EElKMIPError("Invalid Batch Item");

        // Save common stuff
        super.saveToNode(aroot);

        // Save Payload
        payloadNodeIndex = aroot.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

        // Cryptographic Parameters
        if (FCryptographicParameters != null) {
	        // The parameters are written under the node returned by
	        // KMIPNodeUtils.addChildAndGetNode for the payload. Empty data or correlation arrays
	        // and false indicators are not written at all, so a loaded copy ends up with the
	        // defaults that clear sets.
	        FCryptographicParameters.saveToNode(KMIPNodeUtils.addChildAndGetNode(aroot, payloadNodeIndex,null,aroot.getChildNode(payloadNodeIndex)),false);
        }
        // Data
        if (FData != null && FData.length > 0)
	        aroot.getChildNode(payloadNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA),8, FData));
        // Correlation Value
        if (FCorrelationValue != null && FCorrelationValue.length > 0)
	        aroot.getChildNode(payloadNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE),8, FCorrelationValue));
        // Init Indicator
        if (FInitIndicator)
	        aroot.getChildNode(payloadNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR),FInitIndicator));
        // Final Indicator
        if (FFinalIndicator)
	        aroot.getChildNode(payloadNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR),FFinalIndicator));

    }

    /**
     * Passes the fixed value 39 and the chunk bytes to the base constructor, then gives each
     * payload field its default: a new parameters object, empty arrays, and both flags false.
     */
    public TElKMIPHashRequest(byte[] achunks){
        super(39, achunks);
        FCryptographicParameters = new TElKMIPCryptographicParameters();
        FData = SBUtils.emptyArray();
        FCorrelationValue = SBUtils.emptyArray();
        FInitIndicator = false;
        FFinalIndicator = false;
    }

    /**
     * Leaves everything to the base constructor; the byte fields and the parameters reference keep
     * Java's null default until clear, assign, a setter or loadFromNode sets them.
     */
    public TElKMIPHashRequest()
    {
        super();
    }


    static {
        fpc_init_typed_consts_helper();
    };

    public static void fpc_init_typed_consts_helper(){

    }

    /**
     * Created by the byte[] constructor, by assign or by loadFromNode, released by Destroy, and
     * required by isSet.
     */
    protected TElKMIPCryptographicParameters FCryptographicParameters;
    /**
     * Reset to SBUtils.emptyArray() by clear; setData passes new values through
     * SBBufferUtils.cloneArray.
     */
    protected byte[] FData;
    protected byte[] FCorrelationValue;
    protected boolean FInitIndicator;
    protected boolean FFinalIndicator;

    @Override
    public void Destroy() {
        {
            // freeAndNil takes the reference in a one-element array so it can release the object
            // and change the slot; the slot is copied back into the field before super.Destroy
            // runs.
            Object[] o1 = {
                    FCryptographicParameters};
            SBUtils.freeAndNil(o1);
            FCryptographicParameters = (TElKMIPCryptographicParameters)o1[0];
        }

        super.Destroy();
    }


    @Override
    public void assign(TElKMIPRequestBatchItem dest){
        // Any other type throws EElKMIPError before any field changes.
        if (!(dest instanceof TElKMIPHashRequest))
            throw new EElKMIPError("Invalid type cast");
        super.assign(dest);
        // A parameters object is created when absent, for example after the no-argument
        // constructor, so that its assign has a target to copy into.
        if (FCryptographicParameters == null)
            FCryptographicParameters = new TElKMIPCryptographicParameters();
        FCryptographicParameters.assign(((TElKMIPHashRequest)dest).getCryptographicParameters());
        // The byte fields go through setData and setCorrelationValue, which pass the argument's
        // arrays through SBBufferUtils.cloneArray.
        setData(((TElKMIPHashRequest)dest).getData());
        setCorrelationValue(((TElKMIPHashRequest)dest).getCorrelationValue());
        FInitIndicator = ((TElKMIPHashRequest)dest).getInitIndicator();
        FFinalIndicator = ((TElKMIPHashRequest)dest).getFinalIndicator();
    }
    @Override
    public void clear(){
        super.clear();
        FData = SBUtils.emptyArray();
        FCorrelationValue = SBUtils.emptyArray();
        FInitIndicator = false;
        FFinalIndicator = false;
        // The parameters object is cleared in place, only when present, rather than replaced.
        if (FCryptographicParameters != null)
            FCryptographicParameters.clear();
    }

    public byte[] getCorrelationValue(){
        return FCorrelationValue;
    }
    public TElKMIPCryptographicParameters getCryptographicParameters(){
        return FCryptographicParameters;
    }
    public byte[] getData(){
        return FData;
    }

    public boolean getFinalIndicator(){
        return FFinalIndicator;
    }

    public boolean getInitIndicator(){
        return FInitIndicator;
    }

    @Override
    public boolean isSet(){
        boolean result;
            // Beyond the base check, only the parameters object is required; data, the correlation
            // value and both flags are optional.
            result = super.isSet();
            // Cryptographic Parameters
            if (result)
                result = FCryptographicParameters != null && FCryptographicParameters.isSet();
            return result;
    }
    @Override
    public void loadFromNode(TElKMIPNode aroot, boolean ignoremandatoryfields){
        int i, baseIndex, realcount;
        boolean CPFound, IIFound, FIFound, DFound, CVFound;

        // A wrong root tag is reported and the method returns before clear, leaving the current
        // state unchanged.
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
        // A missing payload is reported here, and the isSet check at the end still runs and may
        // report again.
        if (baseIndex <= -1)
        {
            int[] loadResult = {FLoadResult};
            String[] loadErrorMessage = new String[1];
            ArrayHelper.initStringArray(loadErrorMessage, 0);
            loadErrorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5,"Invalid Batch Item",ignoremandatoryfields,loadResult,loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
        }
        else
        {
            i = -1;
            // Request Payload
            aroot = aroot.getChildNode(baseIndex);

            // The last child index: four children give 3 and the loop visits i = 0 to 3; no
            // children give -1 and the loop is skipped.
            realcount = aroot.getChildNodesCount() - 1;
            CPFound = false;
            IIFound = false;
            FIFound = false;
            DFound = false;
            CVFound = false;

            if (realcount >= 0)
            {
                do
                {
                    i++;
                    if (SBBufferUtils.compareContent(aroot.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS))
                    {
                        // Cryptographic Parameters
                        if (!CPFound)
                            CPFound = true;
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

                        // Each occurrence gets a fresh object that replaces the field, so the last
                        // occurrence wins. A duplicate is reported but still loaded.
                        FCryptographicParameters = new TElKMIPCryptographicParameters();
                        try
                        {
                            // The nested load always receives false, whatever
                            // ignoremandatoryfields is.
                            FCryptographicParameters.loadFromNode(aroot.getChildNode(i), false);
                        }
                        catch (Throwable E)
                        {
                            {
                                Object[] o1 = {
                                        FCryptographicParameters};
                                // On failure the new object is released and the field takes
                                // whatever freeAndNil leaves in the slot; the parse error is then
                                // recorded, and the final isSet check reports the item again if no
                                // set parameters object remains.
                                SBUtils.freeAndNil(o1);
                                FCryptographicParameters = (TElKMIPCryptographicParameters)o1[0];
                            }
                            int[] loadResult = {FLoadResult};
                            String[] loadErrorMessage = new String[1];
                            ArrayHelper.initStringArray(loadErrorMessage, 0);
                            loadErrorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(5,"Invalid Cryptographic Parameters",ignoremandatoryfields,loadResult,loadErrorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = loadErrorMessage[0];
                        }
                    }
                    else if (SBBufferUtils.compareContent(aroot.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))
                    {
                        // Data
                        if (!DFound)
                            DFound = true;
	                    else {
                            int[] loadResult = {FLoadResult};
                            String[] loadErrorMessage = new String[1];
                            ArrayHelper.initStringArray(loadErrorMessage, 0);
                            loadErrorMessage[0] = FLoadErrorMessage;
		                    SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoremandatoryfields, loadResult, loadErrorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = loadErrorMessage[0];
	                    }
                        // Data is read as raw bytes; a duplicate is reported, then overwrites the
                        // earlier value.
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
                    else if (SBBufferUtils.compareContent(aroot.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR))
                    {
                        // Init Indicator
                        if (!IIFound)
                            IIFound = true;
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

                        // Indicators are read as booleans; a repeated tag is reported and the
                        // later value is kept.
                        FInitIndicator = aroot.getChildNode(i).getValueAsBoolean();
                    }
                    else if (SBBufferUtils.compareContent(aroot.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR))
                    {
                        // Final Indicator
                        if (!FIFound)
                            FIFound = true;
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

                        FFinalIndicator = aroot.getChildNode(i).getValueAsBoolean();
                    }
                    else
	                {
                        // A tag outside the five known ones is reported as unknown and skipped;
                        // scanning continues with the next child.
                        int[] loadResult = {FLoadResult};
                        String[] loadErrorMessage = new String[1];
                        ArrayHelper.initStringArray(loadErrorMessage, 0);
                        loadErrorMessage[0] = FLoadErrorMessage;
		                SBKMIPCommon.parsingError(2,"Message contains unknown field(s)",ignoremandatoryfields,loadResult,loadErrorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = loadErrorMessage[0];
	                }
                }
                while (!(realcount <= i));
            }
        }
        // Also runs after the missing-payload branch, so a request without set parameters is
        // always reported here.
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

    /**
     * setCorrelationValue and setData store the result of SBBufferUtils.cloneArray for the given
     * array.
     */
    public final void setCorrelationValue(byte[] avalue){
        FCorrelationValue = SBBufferUtils.cloneArray(avalue);
    }
    public final void setData(byte[] avalue){
        FData = SBBufferUtils.cloneArray(avalue);
    }
    /**
     * The flags are stored as given; saveToNode writes each one only when it is true.
     */
    public void setFinalIndicator(boolean avalue){
        FFinalIndicator = avalue;
    }
    public void setInitIndicator(boolean avalue){
        FInitIndicator = avalue;
    }

}
