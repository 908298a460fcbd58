package obnorix.XML;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
 * Represents a list of XML nodes.
 */
public class TElXMLNodeSet extends DestructibleObject {

   protected ArrayList FNodes;
   protected boolean FOwnNodes;

   /**
    * Deep-clones every node of the list, and the set owns the clones, so freeing the set never
    * frees nodes of the source list.
    */
   public TElXMLNodeSet(TElXMLDOMNodeList list) {
      super();
      this.FNodes = new ArrayList();
      this.FOwnNodes = true;
      TElXMLDOMNode node = list.getFirstNode();
      while (node != null) {
          this.add(node.cloneNode(true)); 
          node = list.getNextNode(node);
      }
   }

   public TElXMLNodeSet(boolean ownNodes) {
      super();
      this.FNodes = new ArrayList();
      this.FOwnNodes = ownNodes;
   }

   /**
    * Creates an empty list here; the set does not own its nodes.
    */
   public TElXMLNodeSet() {
      super();
      this.FNodes = new ArrayList();
   }

   @Override
   public void Destroy() {
      // Clear first, so owned nodes are freed while the list holding them still exists.
      this.clear();
      Object[] tempObj = new Object[1];
      tempObj[0] = this.FNodes;
      SBUtils.freeAndNil(tempObj);
      this.FNodes = (ArrayList)tempObj[0];
      super.Destroy();
   }

   public final int add(TElXMLDOMNode node) {
      // Null is never stored; the caller gets -1 instead of an index.
      if (node == null)
         return -1;
      return FNodes.add_2(node);
   }

   /**
    * Clears the node set.
    */
   public final void clear() {
      int lcv = -1;
      int stop = this.FNodes.getCount() - 1;
      if (stop >= 0)
         do
         {
            lcv++;
            // Nodes are freed only when the set owns them; otherwise the caller keeps
            // responsibility for them.
            if (this.FOwnNodes)
               ((TElXMLDOMNode)this.FNodes.getItem(lcv)).Free();
            this.FNodes.setItem(lcv, null);
         } while (!(stop <= lcv));
      this.FNodes.clear();
   }

   /**
    * Deletes a node from the node set, freeing it if the set owns its nodes.
    */
   public final void delete(int index) {
      if (index < 0 || this.FNodes.getCount() <= index)
         throw new EElXMLError(724995, "Index out of bounds (%d).", index);
      // The index check above guarantees an item exists to free before removal.
      if (this.FOwnNodes)
         ((TElXMLDOMNode)this.FNodes.getItem(index)).Free();
      this.FNodes.removeAt(index);
   }

   /**
    * The amount of nodes within the set.
    */
   public final int getCount() {
      return this.FNodes.getCount();
   }

   /**
    * Returns the node at the given index.
    */
   public final TElXMLDOMNode getNode(int index) {
      if (index < 0 || this.FNodes.getCount() <= index)
         throw new EElXMLError(724995, "Index out of bounds (%d).", index);
      return (TElXMLDOMNode)this.FNodes.getItem(index);
   }

   /**
    * If set, the node list owns the member nodes.
    */
   public boolean getOwnNodes() {
      return this.FOwnNodes;
   }

   /**
    * Checks if this node is present in the node set.
    */
   public final boolean hasNode(TElXMLDOMNode node) {
      int stop = this.FNodes.getCount() - 1;
      if (stop >= 0) {
          int lcv = -1;
          do {
             lcv++;
             // Compares references, so an equal but distinct node is not found.
             if (this.FNodes.getItem(lcv) == node)
                return true;
          } while (!(stop <= lcv));
		  return false;
      } else
         return false;
   }

   /**
    * Returns the index of the node within the set, or -1 if it is absent.
    */
   public final int indexOf(TElXMLDOMNode node) {
      int lcv = -1;
      int stop = this.FNodes.getCount() - 1;
      if (stop >= 0)
          do{
             lcv++;
             if (this.FNodes.getItem(lcv) == node)
                return lcv;
          } while (!(stop <= lcv));
      return -1;
   }

   /**
    * Unlike add, this does no bounds check and does not filter null.
    */
   public final void insert(int index, TElXMLDOMNode node) {
      this.FNodes.insert(index, node);
   }

   /**
    * The flag is read at clear, delete and Destroy time, so changing it also changes what happens
    * to nodes already in the set.
    */
   public void setOwnNodes(boolean ownNodes) {
      this.FOwnNodes = ownNodes;
   }


static {
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {

}
}
