/*
 * Holds a KMIP response batch item whose payload carries one unique identifier, and converts it to
 * and from a TElKMIPNode tree. loadFromNode checks the batch-item tag, clears state, lets
 * baseLoadFromNode read the common header, then scans the payload children. saveToNode writes the
 * header through the superclass and then appends the payload. Both directions depend on isSet,
 * which waives the identifier when the result status is 1, so such a response carries no payload.
 * Parse problems are reported through SBKMIPCommon.parsingError rather than thrown here.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/*
'
'     Response Payload struct for Activate operation
'     <br/><br/>
'     
*/
public class TElKMIPActivateResponse extends TElKMIPResponseBatchItem {

    /**
     * Stays null after the operation-only constructor, while clear sets it to an empty string;
     * isSet treats both null and empty as missing.
     */
    protected String FUniqueIdentifier;

    public TElKMIPActivateResponse() {
        super();
    }

    /**
     * Fixes the operation code to 18 for the superclass, so callers supply only status, identifier
     * and message id.
     */
    public TElKMIPActivateResponse(int AResultStatus, String AUniqueIdentifier, byte[] AMessageId) {
        super(18, AResultStatus, AMessageId);
        FUniqueIdentifier = AUniqueIdentifier;
    }

    /**
     * Leaves the identifier null, so it must be set before saving unless the result status is 1.
     */
    public TElKMIPActivateResponse(int AOperation, int AResultStatus, byte[] AMessageId) {
        super(AOperation, AResultStatus, AMessageId);
    }

    @Override
    public void assign(TElKMIPResponseBatchItem Source) {
        // Rejects any other batch-item type before super.assign runs, so a bad source throws
        // before any field changes.
        if (!((Source) instanceof TElKMIPActivateResponse)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(Source);
        FUniqueIdentifier = ((TElKMIPActivateResponse) (Source)).getUniqueIdentifier();
    }


    /*
    '     Clears the contents of the struct.
    '     <br/><br/>
    '     The <b>Clear</b> method allows applications to reset a TElKMIPActivateResponse
    '     struct to its default state.
    '     <br/><br/>
    '     
    */
    @Override
    public void clear() {
        super.clear();
        FUniqueIdentifier = "";    //empty
    }

    /*
    '     The unique identifier of the activated object.
    '     <br/><br/>
    '     
    */
    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }

    /*
    '     Checks if the struct contains sufficient data.
    '     <br/><br/>
    '     This method verifies that this instance of the struct contains
    '     enough data to save.
    '     <br/><br/>
    '     
    */
    @Override
    public boolean isSet() {
        boolean Result;
        Result = false;
        if (!(super.isSet())) {
            return Result;
        }
        // A status of 1 needs no identifier; any other status, e.g. 0, with an identifier of null
        // or "" fails here.
        if (!(FResultStatus == 1)) {
            if (FUniqueIdentifier== null? 0 <= 0 : FUniqueIdentifier.length()<= 0) {
                return Result;
            }
        }
        Result = true;
        return Result;
    }

    @Override
    public void loadFromNode(TElKMIPNode Node, boolean ExactMatch) {
        int Index;
        boolean FUniqueIdentifier_Found;
        // A wrong tag returns before clear(), so previously loaded content stays in place. The
        // one-element arrays let parsingError update FLoadResult and FLoadErrorMessage, and their
        // values are copied back afterwards.
        if (!(SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))) {
            int[] LoadResult = {FLoadResult};
            String[] LoadErrorMessage = {FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", ExactMatch, LoadResult, LoadErrorMessage);
            FLoadResult = LoadResult[0];
            FLoadErrorMessage = LoadErrorMessage[0];
            return;
        }
        FUniqueIdentifier_Found = false;
        clear();
        // Returns the index of the payload child, or a value at most -1 when there is none; in
        // that case no fields are read and only the isSet check below decides.
        Index = baseLoadFromNode(Node, true);
        if (Index > -1) {
            Node = Node.getChildNode(Index);
            for (Index = 0; Index <= Node.getChildNodesCount() - 1; Index++) {
                if (SBUtils.compareContent(Node.getChildNode(Index).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))) {
                    if (FUniqueIdentifier_Found == false) {
                        FUniqueIdentifier_Found = true;
                    } else {
                        int[] LoadResult = {FLoadResult};
                        String[] LoadErrorMessage = {FLoadErrorMessage};
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ExactMatch, LoadResult, LoadErrorMessage);
                        FLoadResult = LoadResult[0];
                        FLoadErrorMessage = LoadErrorMessage[0];
                    }
                    FUniqueIdentifier = Node.getChildNode(Index).getValueAsString();
                    continue;
                }
                // Only children other than the identifier reach this point, since the identifier
                // branch ends in continue.
                int[] LoadResult = {FLoadResult};
                String[] LoadErrorMessage = {FLoadErrorMessage};
                SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", ExactMatch, LoadResult, LoadErrorMessage);
                FLoadResult = LoadResult[0];
                FLoadErrorMessage = LoadErrorMessage[0];
            }
        }
        // Runs even after earlier errors were reported, so one bad message can report more than
        // once.
        if (!(isSet())) {
            int[] LoadResult = {FLoadResult};
            String[] LoadErrorMessage = {FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", ExactMatch, LoadResult, LoadErrorMessage);
            FLoadResult = LoadResult[0];
            FLoadErrorMessage = LoadErrorMessage[0];
        }
    }

    @Override
    public void saveToNode(TElKMIPNode Node) {
        int I;
        TElKMIPNode SubNode;
        TElKMIPNode SubSubNode;
        // Throws EElKMIPError instead of writing a partial tree; isSet ensures the identifier
        // written below is non-empty.
        if (!(isSet())) {
            throw new EElKMIPError("Invalid Batch Item");
        }
        super.saveToNode(Node);
        if (!(FResultStatus == 1)) {
            SubNode = (new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
            // addChildNode returns the new child's index, which is used to fetch the payload node
            // again and attach the identifier under it.
            I = Node.addChildNode(SubNode);
            {
                // 7: text string value type
                SubSubNode = (new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
                Node.getChildNode(I).addChildNode(SubSubNode);
            }
        }
    }

    /*
    '     The unique identifier of the activated object.
    '     <br/><br/>
    '     
    */
    public void setUniqueIdentifier(String Value) {
        FUniqueIdentifier = Value;
    }

}
