/*
 * Copyable holder for a single node set, Nodes, with no logic added.
 */
package obnorix.XML.Security;

import app.crypto.support.Copyable;

import obnorix.XML.TElXMLNodeSet;

final class NodesContext extends Copyable
{
    public TElXMLNodeSet Nodes;

    public NodesContext()
    {
    }
}
