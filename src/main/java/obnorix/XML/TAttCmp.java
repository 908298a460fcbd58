/*
 * Orders DOM attributes for sorting. Equal prefixes fall through to a local-name comparison, and a
 * prefix of "xmlns" puts its attribute first; e.g. "xmlns" against "ds" gives -1. Otherwise
 * namespace URIs decide, with local names breaking ties.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Comparator;

import obnorix.Base.SBUtils;

class TAttCmp extends DestructibleObject implements Comparator {

  static 
  {
    fpc_init_typed_consts_helper();
  }


  @Override
  final public int compare (final Object obj1, final Object obj2)
  {
    TElXMLDOMAttr a1 = (TElXMLDOMAttr) obj1;
    TElXMLDOMAttr a2 = (TElXMLDOMAttr) obj2;
    String an1 = a1.getPrefix(), an2 = a2.getPrefix(); 
  
    int res;
    // Both prefixes must be non-null, and each object must be a TElXMLDOMAttr or the casts above
    // throw ClassCastException.
    if (an1.equals(an2))
      res = 0;
    // namespace declarations sort before other attributes
    else if (an1.equals("xmlns"))
      res = -1;
    else if (an2.equals("xmlns"))
      res = 1;
    else
      res = a1.getNamespaceURI().compareTo((a2.getNamespaceURI()));
  
    // Each prefix is wrapped in a one-element array for SBUtils.releaseString; res was already
    // computed, so the returned order does not depend on this step.
    String[] holder1 = new String[1];
    ArrayHelper.initStrings(holder1, 0);
    holder1[0] = an1;
    SBUtils.releaseString(holder1);
    String[] holder2 = new String[1];
    ArrayHelper.initStrings(holder2, 0);
    holder2[0] = an2;
    SBUtils.releaseString(holder2);
    return (res != 0) ? res : a1.getLocalName().compareTo((a2.getLocalName()));
  }

  public TAttCmp()
  {
    super(); 
  }


  public static void fpc_init_typed_consts_helper()
  {
  }
  

  
}
