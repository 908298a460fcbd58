/*
 * Wraps a method reference held by VirtualClassMethodInvoker so that it can be called with a DOM
 * node and a list of nodes to remove. invoke packs both into one Object array for invokeObjectFunc
 * and discards any result.
 */
package obnorix.XML;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;

final class NodeCallback extends VirtualClassMethodInvoker
{
   public NodeCallback(MethodRecord methodRecord)
   {
      super(methodRecord);
   }

   public NodeCallback(Object object, String methodName, Class[] paramTypes)
   {
      super(object, methodName, paramTypes);
   }

   public NodeCallback()
   {
   }

   public final void invoke(TElXMLDOMNode node, ArrayList nodesToRemove)
   {
      invokeObjectFunc(new Object[]{node, nodesToRemove});
   }
}
