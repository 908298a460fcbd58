/*
 * Copyable holder for two node sets, SelectedNodes and ExpandedNodes, with no logic added.
 */
package obnorix.XML.Security;

import app.crypto.support.Copyable;

import obnorix.XML.TElXMLNodeSet;

final class XPathNodeSetContext extends Copyable
{
    public TElXMLNodeSet SelectedNodes;
    public TElXMLNodeSet ExpandedNodes;

    public XPathNodeSetContext()
    {
    }
}
