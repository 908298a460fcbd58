/*
 * Represents a batch item response that carries one unique-identifier string, and converts it to
 * and from a tree of TElKMIPNode objects. loadFromNode checks the root tag, clears the object,
 * lets the base class read the common fields and find the payload child, then reads
 * unique-identifier children from that payload. saveToNode writes the common fields through the
 * superclass and adds a payload only when the result status is not 1. isSet controls both
 * directions: saving throws when it is false, and loading reports a parsing error. Parsing
 * problems are recorded in the inherited FLoadResult and FLoadErrorMessage fields.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPGetUsageAllocationResponse extends TElKMIPResponseBatchItem {

    public TElKMIPGetUsageAllocationResponse(int afailresponse,int achunks, byte[] aerrormessage){
        super(afailresponse, achunks, aerrormessage);
    }
    /**
     * The fixed first argument 17 goes to the base constructor along with the status and error
     * message; only the identifier is stored here.
     */
    public TElKMIPGetUsageAllocationResponse(int aresultstatus, String auniqueidentifier, byte[] aerrormessage) {
        super(17, aresultstatus, aerrormessage);
        FUniqueIdentifier = auniqueidentifier;
    }

    public TElKMIPGetUsageAllocationResponse()
        {
            super();
        }

    static {
        fpc_init_typed_consts_helper();
    };

    public static void fpc_init_typed_consts_helper(){

    }

    /**
     * Set by the second constructor, by the setter, by assign and by loadFromNode, and reset to ""
     * by clear; isSet requires it to be non-empty whenever the status is not 1.
     */
    protected String FUniqueIdentifier;

    @Override
    public void assign(TElKMIPResponseBatchItem dest){
        // Only this same class is accepted. The base fields are copied first, then the identifier
        // is read from the argument into this object.
        if (!(dest instanceof TElKMIPGetUsageAllocationResponse))
            throw new EElKMIPError("Invalid type cast");
        super.assign(dest);
        FUniqueIdentifier = ((TElKMIPGetUsageAllocationResponse)dest).getUniqueIdentifier();
    }
    @Override
    public void clear(){
        super.clear();
        // loadFromNode relies on this reset: a payload with no identifier leaves "", so the final
        // isSet check fails for a status other than 1.
        FUniqueIdentifier = "";
    }

    public String getUniqueIdentifier(){
        return FUniqueIdentifier;
    }
    @Override
    public boolean isSet(){
        boolean result;
        // The identifier is checked only if the base check passes and the status is not 1. This
        // matches saveToNode, which writes no payload for status 1.
        result = super.isSet();
        if (result)
        {
            // Unique Identifier
            if (FResultStatus != 1)
                result = FUniqueIdentifier != null && FUniqueIdentifier.length() != 0;
        }
        return result;
    }
    @Override
    public void loadFromNode(TElKMIPNode aroot, boolean ignoremandatoryfields){
        boolean UIDFound;
        TElKMIPNode payloadNode;
        int i, baseIndex, realCount;

        // A root without the batch-item tag is reported and loading stops before clear, so the
        // object's previous state is kept.
        if (!SBBufferUtils.compareContent(aroot.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
            // parsingError receives the load result and message through one-element arrays so it
            // can change them; the values are then copied back into the fields. The same pattern
            // repeats below.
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
        UIDFound = false;
        // A base index above -1 is used as the payload child's index; otherwise the scan is
        // skipped and only the final isSet check runs.
        if (baseIndex > -1)
        {
            payloadNode = aroot.getChildNode(baseIndex);
            // realCount is the last child index. A payload with three children gives 2, and the
            // do-while visits i = 0, 1, 2; an empty payload gives -1 and the loop is skipped.
            realCount = payloadNode.getChildNodesCount() - 1;
            i = -1;
            if (realCount >= 0)
            {
                do
                {
                    i++;
                    if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
                    {
                        // Unique Identifier
                        if (!UIDFound)
                            UIDFound = true;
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

                        FUniqueIdentifier = payloadNode.getChildNode(i).getValueAsString();
                    }
                    else
	                {
                        // Any other tag is reported as unknown, its value is ignored, and scanning
                        // continues.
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
        // This runs even when no payload was found, so a missing identifier with a status other
        // than 1 is caught here.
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
    public void saveToNode(TElKMIPNode aroot){
        int currentBranch;
        TElKMIPNode payloadNode;

        // Check if the Batch Item object is set
        if (!isSet())
            throw new EElKMIPError("Invalid Batch Item");

        // Save common stuff
        super.saveToNode(aroot);

        // Save payload
        if (FResultStatus != 1)
        {
            // The payload is appended after the common fields written by super.saveToNode; the
            // index returned by addChildNode is used to fetch it again.
            currentBranch = aroot.addChildNode( new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));

            // Unique Identifier
            payloadNode = aroot.getChildNode(currentBranch);
            payloadNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7,FUniqueIdentifier));
        }
    }
    /**
     * Stores the value as given, including null or ""; isSet rejects either when the status is not
     * 1.
     */
    public void setUniqueIdentifier(String avalue){
        FUniqueIdentifier = avalue;
    }

}
