/*
 * Builds and parses an Archive request batch item whose payload carries a unique identifier
 * string. saveToNode writes the base batch-item fields, then a request payload node that holds the
 * identifier when it is non-empty. loadFromNode reports problems through SBKMIPCommon.parsingError
 * instead of throwing. It passes FLoadResult and FLoadErrorMessage in one-element arrays and
 * copies them back, so the error state stays on the object for the caller to inspect.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPArchiveRequest extends TElKMIPRequestBatchItem {
   protected String FUniqueIdentifier;

   public TElKMIPArchiveRequest(int aOperation, byte[] aRequestPayloadAsnTree) {
      super(aOperation, aRequestPayloadAsnTree);
   }

   public TElKMIPArchiveRequest(String aUniqueIdentifier, byte[] aRequestPayloadAsnTree) {
      // The operation code is fixed here, whereas the first constructor takes it from the caller.
      super(21, aRequestPayloadAsnTree);
      this.FUniqueIdentifier = aUniqueIdentifier;
   }

   public TElKMIPArchiveRequest() {
      super();
   }

   @Override
   public void assign(TElKMIPRequestBatchItem Value) {
      if (!(Value instanceof TElKMIPArchiveRequest)) {
         throw new EElKMIPError("Invalid type cast");
      }
      else {
         super.assign(Value);
         this.FUniqueIdentifier = ((TElKMIPArchiveRequest) Value).getUniqueIdentifier();
      }
   }

   @Override
   public void clear() {
      super.clear();
      // The identifier resets to an empty string, which saveToNode treats the same as null and
      // leaves out of the payload.
      this.FUniqueIdentifier = "";
   }

   public String getUniqueIdentifier() {
      return this.FUniqueIdentifier;
   }

   @Override
   public boolean isSet() {
      // The identifier is not part of the check, so an item without one passes and saves with an
      // empty request payload.
      return super.isSet();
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
         // This is the index of the payload child, or a negative value when the base fields could
         // not be parsed. In that case the payload loop is skipped, but the isSet check below
         // still runs.
         int nodeIndex = this.baseLoadFromNode(node, true);
         if (nodeIndex <= -1)
         {
            int[] ref_FLoadResult = new int[]{this.FLoadResult};
            String[] ref_FLoadErrorMessage = new String[]{ this.FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", baseAlreadyParsed, ref_FLoadResult, ref_FLoadErrorMessage);
            this.FLoadResult = ref_FLoadResult[0];
            this.FLoadErrorMessage = ref_FLoadErrorMessage[0];
         }
         else {
            TElKMIPNode rootNode = node.getChildNodes(nodeIndex);
            boolean _seen_FUniqueIdentifier = false;
            for (int i = 0; i < rootNode.getChildNodesCount(); ++i) {
               // Any child other than a unique identifier is reported as an unknown field and
               // skipped without its value being read.
               if (!SBBufferUtils.compareContent(rootNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                  int[] ref_FLoadResult = new int[]{this.FLoadResult};
                  String[] ref_FLoadErrorMessage = new String[]{ this.FLoadErrorMessage};
                  SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", baseAlreadyParsed, ref_FLoadResult, ref_FLoadErrorMessage);
                  this.FLoadResult = ref_FLoadResult[0];
                  this.FLoadErrorMessage = ref_FLoadErrorMessage[0];
                  continue;
               }

               // A second identifier is reported as a duplicate, yet the assignment below still
               // runs; with identifiers "a" then "b", the field ends as "b".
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

         // This check runs on every path through this branch, including after a failed base parse,
         // so parsingError may be called a second time for the same item.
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
      // Unlike loadFromNode, saving throws on an invalid item instead of recording an error in the
      // load fields.
      if (!this.isSet()) {
         throw new EElKMIPError("Invalid Batch Item");
      }
      else {
         super.saveToNode(rootNode);
         int I = rootNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
         if (this.FUniqueIdentifier != null && this.FUniqueIdentifier.length() != 0) {
            rootNode.getChildNodes(I).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, this.FUniqueIdentifier));
         }

      }
   } /* saveToNode */

   public void setUniqueIdentifier(String newValue) {
      this.FUniqueIdentifier = newValue;
   }

}
