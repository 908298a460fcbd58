/*
 * Request batch item for operation code 18, with one optional Unique Identifier in its request
 * payload, moved to and from a TElKMIPNode tree. loadFromNode lets baseLoadFromNode read the
 * shared batch item fields and find the payload child, then checks each payload child itself.
 * Every problem goes through SBKMIPCommon.parsingError, with FLoadResult and FLoadErrorMessage
 * passed in one-element arrays and read back afterwards. saveToNode has the base write the shared
 * fields, then appends the payload.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPActivateRequest extends TElKMIPRequestBatchItem{
    /**
     * Empty after clear. isSet does not require it, and saveToNode writes it only when it is
     * non-empty.
     */
    protected String FUniqueIdentifier;
    
    public TElKMIPActivateRequest(){
    }
    
    /**
     * Passes operation 18 to the base. The identifier may be null or empty, which only leaves it
     * out on save.
     */
    public TElKMIPActivateRequest(String uniqueIdentifier, byte[] messageID){
        super(18, messageID);
        FUniqueIdentifier = uniqueIdentifier;
    }

    /**
     * Lets a caller choose any operation code; no identifier is set here.
     */
    public TElKMIPActivateRequest(int aOperation, byte[] messageID){
        super(aOperation, messageID);
    }

    @Override
    public void assign(TElKMIPRequestBatchItem source){
        // Any other batch item subclass throws before the base fields are copied.
        if (!(source instanceof TElKMIPActivateRequest))
            throw new EElKMIPError("Invalid type cast");
        super.assign(source);
        FUniqueIdentifier = ((TElKMIPActivateRequest)source).getUniqueIdentifier();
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
        return super.isSet();
    }

    /**
     * A wrong outer tag is reported with code 5, and nothing is cleared or read. Otherwise the
     * item is cleared and baseLoadFromNode returns a child index used as the payload node; -1 is
     * reported as an invalid batch item. In the payload, a child with another tag is reported with
     * code 2 and a second Unique Identifier with code 3. A final isSet check reports code 5.
     */
    @Override
    public void loadFromNode(TElKMIPNode node, boolean preferFailResponse){
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
            // parsingError receives these one-element arrays along with preferFailResponse.
            // Whatever it leaves in them is copied back into the fields right after.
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
                // Zero until the first Unique Identifier is seen, then 1, so any later one counts
                // as a duplicate.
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
                        // Also runs after a duplicate report, so if parsingError returns, the last
                        // identifier wins.
                        FUniqueIdentifier = tempNode.getChildNode(i).getValueAsString();
                    }
                }while(tempArraySize2>i);
                }
            }
            else
            {
                int[] loadResult = {FLoadResult};
                String[] loadErrorMessage = new String[1];
                ArrayHelper.initStringArray(loadErrorMessage, 0);
                loadErrorMessage[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", preferFailResponse, loadResult, loadErrorMessage);
                FLoadResult = loadResult[0];
                FLoadErrorMessage = loadErrorMessage[0];
            }

            // Runs even after earlier reports if parsingError returned. Here it checks only the
            // base fields, since this class's isSet adds nothing.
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
        // Unlike loading, saving throws EElKMIPError directly instead of going through
        // parsingError.
        if (!isSet())
        {
            throw new EElKMIPError("Invalid Batch Item");
        }

        super.saveToNode(node);
        // The payload child is always added after the base fields, even when empty; the identifier
        // goes inside it only when non-empty.
        TElKMIPNode tempNode = new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD));
        final int tempArr = node.addChildNode(tempNode);
        if ((FUniqueIdentifier != null) && (FUniqueIdentifier.length() != 0))
            node.getChildNode(tempArr).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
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
