/*
 * Holds one TElXMLDOMNodeList reference, owner, which is null until assigned.
 */
package obnorix.XML;

import app.crypto.support.Copyable;

final class NodeListHolder extends Copyable
{
   public TElXMLDOMNodeList owner;

   public NodeListHolder()
   {
   }
}
