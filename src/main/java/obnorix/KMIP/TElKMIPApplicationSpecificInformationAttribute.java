/*
 * Maps an Application Specific Information attribute to and from a KMIP node tree, holding a
 * namespace string and an optional data string. loadFromNode clears the object, lets the base
 * class parse the common part, then reads the two strings from the child node the base call points
 * to. saveToNode writes the base part first and then appends an attribute-value node holding the
 * strings. isSet gates both directions, so a load that yields no namespace throws, and so does a
 * save with no namespace.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Attribute holding a namespace and an optional data string. Both constructors set the name and
 * the multiple flag; the full one also sets the index.
 */
public class TElKMIPApplicationSpecificInformationAttribute extends TElKMIPAttribute {
   protected String FApplicationNamespace;
   protected String FApplicationData;

   public TElKMIPApplicationSpecificInformationAttribute(String aApplicationNamespace, String aApplicationData, int aIndex) {
      super();
      this.FApplicationNamespace = aApplicationNamespace;
      this.FApplicationData = aApplicationData;
      this.FIndex = aIndex;
      this.FName = "Application Specific Information";
      this.FMultiple = true;
   }

   public TElKMIPApplicationSpecificInformationAttribute() {
      super();
      this.FName = "Application Specific Information";
      this.FMultiple = true;
   }

   @Override
   public void assign(TElKMIPAttribute Value) {
      // Only the same concrete type is accepted, because the two string fields have no counterpart
      // on other attribute types.
      if (!(Value instanceof TElKMIPApplicationSpecificInformationAttribute)) {
         throw new EElKMIPError("Invalid type cast");
      }
      else {
         super.assign(Value);
         TElKMIPApplicationSpecificInformationAttribute typedValue = (TElKMIPApplicationSpecificInformationAttribute) Value;
         this.FApplicationNamespace = typedValue.getApplicationNamespace();
         this.FApplicationData = typedValue.getApplicationData();
      }
   }

   @Override
   public void clear() {
      // Resetting to empty strings makes isSet report false after clear, and loadFromNode relies
      // on that to detect a missing namespace.
      super.clear();
      this.FApplicationNamespace = "";
      this.FApplicationData = "";
   }

   public String getApplicationData() {
      return this.FApplicationData;
   }

   public String getApplicationNamespace() {
      return this.FApplicationNamespace;
   }

   @Override
   public boolean isSet() {
      // The namespace is the one required field, while data may be null or empty; for example,
      // namespace "a" with data "" still counts as set.
      if (!super.isSet() || this.FApplicationNamespace == null || this.FApplicationNamespace.length() == 0) return false;
      return true;
   }

   @Override
   public void loadFromNode(TElKMIPNode rootNode) {
      if (!SBBufferUtils.compareContent(rootNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
         throw new EElKMIPError("Wrong Tag Name");
      }

      // Clearing first keeps fields from an earlier load from surviving when the new node lacks
      // them.
      this.clear();
      // A negative result marks a failed base parse; otherwise it is the index of the child whose
      // own children carry the namespace and data.
      int nodeIndex = this.loadFromBaseNode(rootNode);
      if (nodeIndex < 0)
      {
         throw new EElKMIPError("Invalid Attribute");
      }
      else {
         TElKMIPNode node = rootNode.getChildNodes(nodeIndex);
         // Children with other tags are skipped, and if a tag repeats, the later value overwrites
         // the earlier one.
         for (int i = 0; i < node.getChildNodesCount(); ++i) {
            if (SBBufferUtils.compareContent(node.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_APPLICATION_NAMESPACE)) {
               this.FApplicationNamespace = node.getChildNodes(i).getValueAsString();
            }

            if (SBBufferUtils.compareContent(node.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_APPLICATION_DATA)) {
               this.FApplicationData = node.getChildNodes(i).getValueAsString();
            }

         }

         if (this.isSet() == false) {
            throw new EElKMIPError("Invalid Attribute");
         }
      }
   } /* loadFromNode */

   @Override
   public void saveToNode(TElKMIPNode rootNode, boolean includeValue) {
      if (!this.isSet()) {
         throw new EElKMIPError("Invalid Attribute");
      }
      else {
         super.saveToNode(rootNode, includeValue);
         int I = rootNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
         rootNode.getChildNodes(I).addChildNode
         (new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_APPLICATION_NAMESPACE), 7, this.FApplicationNamespace));
         // Data is written only when non-empty, mirroring isSet, which does not require it.
         if (this.FApplicationData != null && this.FApplicationData.length() != 0) {
            rootNode.getChildNodes(I).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_APPLICATION_DATA), 7, this.FApplicationData));
         }

      }
   } /* saveToNode */

   public void setApplicationData(String newValue) {
      this.FApplicationData = newValue;
   }

   public void setApplicationNamespace(String newValue) {
      this.FApplicationNamespace = newValue;
   }

}
