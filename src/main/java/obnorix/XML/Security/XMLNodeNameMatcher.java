/*
 * Matches a node when stringToLowerInvariant of its local name equals the argument, which is
 * compared unconverted.
 */
package obnorix.XML.Security;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLDOMNode;

public abstract class XMLNodeNameMatcher
{
  public static boolean matchesLocalName(TElXMLDOMNode node, String localName)
  {
    return SBStrUtils.stringToLowerInvariant(node.getLocalName()).equals(localName);
  }
}
