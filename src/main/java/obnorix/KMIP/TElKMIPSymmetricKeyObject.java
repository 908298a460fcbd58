/*
 * Represents a KMIP symmetric key as a wrapper around a single key block, created in the
 * constructor and used by every other method. Loading checks the node's tag and hands matching
 * child nodes to that key block. Saving writes the symmetric-key tag and a new child node that the
 * key block fills.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSymmetricKeyObject extends TElKMIPObject {
   protected TElKMIPKeyBlock FKeyBlock;

   static {
      fpc_init_typed_consts_helper();
   }

   public TElKMIPSymmetricKeyObject() {
      this.FKeyBlock = new TElKMIPKeyBlock();
   }

   public TElKMIPSymmetricKeyObject(int keyFormatType) {
      this();
      this.FKeyBlock.setKeyFormatType(keyFormatType);
   }

   public static void fpc_init_typed_consts_helper() {
   }

   @Override
   public void Destroy() {
      Object[] objects = new Object[]{this.FKeyBlock};
      SBUtils.freeAndNil(objects);
      this.FKeyBlock = (TElKMIPKeyBlock)objects[0];
      super.Destroy();
   }

   @Override
   public void assign(TElKMIPObject source) {
      // Only another symmetric key object is accepted; its key block contents are assigned into
      // this object's existing block.
      if (source instanceof TElKMIPSymmetricKeyObject) {
         this.FKeyBlock.assign(((TElKMIPSymmetricKeyObject)source).getKeyBlock());
      } else {
         throw new EElKMIPError("Invalid type cast");
      }
   }

   public final void clear() {
      this.FKeyBlock.clear();
   }

   public TElKMIPKeyBlock getKeyBlock() {
      return this.FKeyBlock;
   }

   @Override
   public boolean isSet() {
      return this.FKeyBlock.isSet();
   }

   @Override
   public void loadFromNode(TElKMIPNode node) {
      if (SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SYMMETRIC_KEY)) {
         this.clear();
         // Walks child indexes from 0 to lastIndex, skipping the loop when there are no children.
         // Each child tagged as a key block is loaded into the same block.
         int index = -1;
         int lastIndex = node.getChildNodesCount() - 1;
         if (lastIndex >= 0) {
            do {
               index++;
               if (SBBufferUtils.compareContent(node.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK)) {
                  this.FKeyBlock.loadFromNode(node.getChildNode(index));
               }
            } while (lastIndex > index);
         }

         // With no key-block child, the block stays cleared and loading fails here.
         if (!this.isSet()) {
            throw new EElKMIPError("Invalid Object");
         }
      } else {
         throw new EElKMIPError("Wrong Tag Name");
      }
   }

   @Override
   public void saveToNode(TElKMIPNode node) {
      if (this.isSet()) {
         node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SYMMETRIC_KEY));
         node.setTagType(1);
         // Reassigns node to a freshly added child, so the key block is written beneath the
         // symmetric-key node.
         node = node.getChildNode(node.addChildNode(null));
         this.FKeyBlock.saveToNode(node);
      } else {
         throw new EElKMIPError("Invalid Object");
      }
   }
}
