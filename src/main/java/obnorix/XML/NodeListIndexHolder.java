/*
 * Pairs a TElXMLDOMNodeList with an int Index, which starts at zero.
 */
package obnorix.XML;

import app.crypto.support.Copyable;

final class NodeListIndexHolder extends Copyable
{
   public TElXMLDOMNodeList owner;
   public int Index;

   public NodeListIndexHolder()
   {
   }
}
