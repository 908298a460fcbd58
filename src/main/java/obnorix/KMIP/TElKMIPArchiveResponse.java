/*
 * Builds and parses an Archive response batch item whose payload holds a unique identifier, except
 * under result status 1, where the payload is neither required nor written. The same result-status
 * test drives isSet, the final check in loadFromNode and saveToNode, so all three agree on when
 * the identifier matters. Parse problems go through SBKMIPCommon.parsingError, with the load
 * result and message passed in one-element arrays and copied back onto the object.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPArchiveResponse extends TElKMIPResponseBatchItem {
   protected String FUniqueIdentifier;

   public TElKMIPArchiveResponse(int aOperation, int aResultStatus, byte[] aResponsePayloadAsnTree) {
      super(aOperation, aResultStatus, aResponsePayloadAsnTree);
   }

   public TElKMIPArchiveResponse(int aResultStatus, String aUniqueIdentifier, byte[] aResponsePayloadAsnTree) {
      // This constructor fixes the operation code, as the request class does, and the caller
      // supplies only the result status and identifier.
      super(21, aResultStatus, aResponsePayloadAsnTree);
      this.FUniqueIdentifier = aUniqueIdentifier;
   }

   public TElKMIPArchiveResponse() {
      super();
   }

   @Override
   public void assign(TElKMIPResponseBatchItem Value) {
      if (!(Value instanceof TElKMIPArchiveResponse)) {
         throw new EElKMIPError("Invalid type cast");
      }
      else {
         super.assign(Value);
         this.FUniqueIdentifier = ((TElKMIPArchiveResponse) Value).getUniqueIdentifier();
      }
   }

   @Override
   public void clear() {
      super.clear();
      this.FUniqueIdentifier = "";
   }

   public String getUniqueIdentifier() {
      return this.FUniqueIdentifier;
   }

   @Override
   public boolean isSet() {
      // The base fields must be valid before the status and identifier are considered.
      if ((super.isSet()) == (false)) 
         return false;

      // with result status 1 no identifier is required
      if (this.FResultStatus == 1)
         return true;

      // For any other status the identifier must be non-null and non-empty; for example, status 0
      // with identifier "" fails.
      if (this.FUniqueIdentifier != null && this.FUniqueIdentifier.length() != 0) 
         return true;
      else 
         return false;

   }

   @Override
   public void loadFromNode(TElKMIPNode node, boolean baseAlreadyParsed) {
      if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
         int[] ref_FLoadResult = new int[]{this.FLoadResult};
         String[] ref_FLoadErrorMessage = new String[]{ this.FLoadErrorMessage};
         SBKMIPCommon.parsingError(5, "Wrong Tag Name", baseAlreadyParsed, ref_FLoadResult, ref_FLoadErrorMessage);
         this.FLoadResult = ref_FLoadResult[0];
         this.FLoadErrorMessage = ref_FLoadErrorMessage[0];
      }
      else {
         this.clear();
         // A negative index means no payload was found, so the loop is skipped and the isSet check
         // decides. That check passes with status 1 and fails otherwise, because clear left the
         // identifier empty.
         int nodeIndex = this.baseLoadFromNode(node, true);
         if (nodeIndex > -1)
         {
            TElKMIPNode rootNode = node.getChildNodes(nodeIndex);
            boolean _seen_FUniqueIdentifier = false;
            for (int i = 0; i < rootNode.getChildNodesCount(); ++i) {
               // Unknown children are reported and skipped, so their values never reach the
               // identifier.
               if (!SBBufferUtils.compareContent(rootNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                  int[] ref_FLoadResult = new int[]{this.FLoadResult};
                  String[] ref_FLoadErrorMessage = new String[]{ this.FLoadErrorMessage};
                  SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", baseAlreadyParsed, ref_FLoadResult, ref_FLoadErrorMessage);
                  this.FLoadResult = ref_FLoadResult[0];
                  this.FLoadErrorMessage = ref_FLoadErrorMessage[0];
                  continue;
               }

               // A duplicate is reported but still overwrites the field, so the last identifier
               // read is kept.
               if (!_seen_FUniqueIdentifier) {
                  _seen_FUniqueIdentifier = true;
               }
               else {
                  int[] ref_FLoadResult = new int[]{this.FLoadResult};
                  String[] ref_FLoadErrorMessage = new String[]{ this.FLoadErrorMessage};
                  SBKMIPCommon.parsingError(3, "Message contains duplicate fields", baseAlreadyParsed, ref_FLoadResult, ref_FLoadErrorMessage);
                  this.FLoadResult = ref_FLoadResult[0];
                  this.FLoadErrorMessage = ref_FLoadErrorMessage[0];
               }

               this.FUniqueIdentifier = rootNode.getChildNodes(i).getValueAsString();
            }

         }

         if (this.isSet() == false) {
            int[] ref_FLoadResult = new int[]{this.FLoadResult};
            String[] ref_FLoadErrorMessage = new String[]{ this.FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", baseAlreadyParsed, ref_FLoadResult, ref_FLoadErrorMessage);
            this.FLoadResult = ref_FLoadResult[0];
            this.FLoadErrorMessage = ref_FLoadErrorMessage[0];
         }

      }
   } /* loadFromNode */

   @Override
   public void saveToNode(TElKMIPNode rootNode) {
      if (!this.isSet()) {
         throw new EElKMIPError("Invalid Batch Item");
      }
      else {
         super.saveToNode(rootNode);
         // Skipping the payload under status 1 matches isSet, which does not require an identifier
         // there; for other statuses, isSet has already ensured the identifier is non-empty.
         if (this.FResultStatus != 1) {
            int I = rootNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
            rootNode.getChildNodes(I).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, this.FUniqueIdentifier));
         }

      }
   } /* saveToNode */

   public void setUniqueIdentifier(String newValue) {
      this.FUniqueIdentifier = newValue;
   }

}
