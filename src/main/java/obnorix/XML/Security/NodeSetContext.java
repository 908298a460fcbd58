/*
 * Copyable holder for two node sets, Nodes and ExpandedNodes, with no logic added.
 */
package obnorix.XML.Security;

import app.crypto.support.Copyable;

import obnorix.XML.TElXMLNodeSet;

final class NodeSetContext extends Copyable
{
    public TElXMLNodeSet Nodes;
    public TElXMLNodeSet ExpandedNodes;

    public NodeSetContext()
    {
    }
}
