/*
 * Response batch item for operation code 18 whose payload carries one Unique Identifier, converted
 * to and from a TElKMIPNode tree with the same parsingError pattern as TElKMIPActivateRequest.
 * Validity depends on the result status. When FResultStatus is 1 the identifier is optional and
 * saveToNode writes no payload. Any other status requires a non-empty identifier, written inside a
 * response payload.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPActivateResponse extends TElKMIPResponseBatchItem{
    protected String FUniqueIdentifier;
    
    public TElKMIPActivateResponse(){
    }
    
    /**
     * Passes operation 18 with the given status. For isSet to hold, the identifier must be
     * non-empty unless the status is 1.
     */
    public TElKMIPActivateResponse(int aResultStatus, String uniqueIdentifier, byte[] messageID){
        super(18, aResultStatus, messageID);
        FUniqueIdentifier = uniqueIdentifier;
    }

    public TElKMIPActivateResponse(int aOperation, int aResultStatus, byte[] messageID){
        super(aOperation, aResultStatus, messageID);
    }

    @Override
    public void assign(TElKMIPResponseBatchItem source){
        // Any other response subclass throws before anything is copied.
        if (!(source instanceof TElKMIPActivateResponse))
            throw new EElKMIPError("Invalid type cast");
        super.assign(source);
        FUniqueIdentifier = ((TElKMIPActivateResponse)source).getUniqueIdentifier();
    }

    @Override
    public void clear(){
        super.clear();
        FUniqueIdentifier = "";
    }

    public String getUniqueIdentifier(){
        return FUniqueIdentifier;
    }

    @Override
    public boolean isSet(){
        // Given set base fields, status 1 with an empty identifier is set, while status 0 with an
        // empty identifier is not.
        return super.isSet() && ((FResultStatus == 1) || ((FUniqueIdentifier != null) && (FUniqueIdentifier.length() != 0)));
    }

    /**
     * Parses like the request except in one case. A missing payload (baseLoadFromNode returning
     * -1) is not reported on its own and fails only through the final isSet check, and only when
     * the status is not 1.
     */
    @Override
    public void loadFromNode(TElKMIPNode node, boolean preferFailResponse){
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
            int[] loadResult = {FLoadResult};
            String[] loadErrorMessage = new String[1];
            ArrayHelper.initStringArray(loadErrorMessage, 0);
            loadErrorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", preferFailResponse, loadResult, loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
        }
        else
        {
            clear();
            final int tempArraySize = baseLoadFromNode(node, true);
            if (tempArraySize > -1)
            {
                TElKMIPNode tempNode = node.getChildNode(tempArraySize);
                // Marks the first Unique Identifier. A second one is reported as a duplicate with
                // code 3 but still overwrites the stored value.
                int uidCounter = 0;
                final int tempArraySize2 = tempNode.getChildNodesCount() - 1;
                if (tempArraySize2 >= 0)
                {
				int i = -1;
        		do{
					i++;
                    if (!SBBufferUtils.compareContent(tempNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
                    {
                        int[] loadResult = {FLoadResult};
                        String[] loadErrorMessage = new String[1];
                        ArrayHelper.initStringArray(loadErrorMessage, 0);
                        loadErrorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", preferFailResponse, loadResult, loadErrorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = loadErrorMessage[0];
                    }
                    else{
                        if (uidCounter == 0)
                            uidCounter = 1;
                        else
                        {
                            int[] loadResult = {FLoadResult};
                            String[] loadErrorMessage = new String[1];
                            ArrayHelper.initStringArray(loadErrorMessage, 0);
                            loadErrorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", preferFailResponse, loadResult, loadErrorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = loadErrorMessage[0];
                        }
                        FUniqueIdentifier = tempNode.getChildNode(i).getValueAsString();
                    }
                }while(tempArraySize2>i);
                }
            }

            // With status 1 this passes without any payload; otherwise an absent or empty
            // identifier is reported with code 5.
            if (!isSet())
            {
                int[] loadResult = {FLoadResult};
                String[] loadErrorMessage = new String[1];
                ArrayHelper.initStringArray(loadErrorMessage, 0);
                loadErrorMessage[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", preferFailResponse, loadResult, loadErrorMessage);
                FLoadResult = loadResult[0];
                FLoadErrorMessage = loadErrorMessage[0];
            }
        }
    }

    @Override
    public void saveToNode(TElKMIPNode node){
        if (!isSet())
        {
            throw new EElKMIPError("Invalid Batch Item");
        }

        super.saveToNode(node);
        // Status 1 gets no payload node. Any other status writes the identifier, which isSet has
        // already required to be non-empty.
        if (FResultStatus != 1)
        {
            TElKMIPNode tempNode = new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD));
            final int tempArr = node.addChildNode(tempNode);
            node.getChildNode(tempArr).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
        }
    }

    public void setUniqueIdentifier(String value){
        FUniqueIdentifier = value;
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
