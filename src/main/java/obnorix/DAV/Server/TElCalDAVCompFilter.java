/*
 * Parses a CalDAV comp-filter element into a filter tree. The tree holds the component name, an
 * is-not-defined flag, an optional TElWebDAVTimeRange, and child prop-filter or comp-filter
 * objects that each load their own element recursively. loadFromXML fills these fields, the
 * getters expose them, and isEmpty reports whether any condition was read. Sub-filters belong to
 * this filter and are freed in Destroy. create builds instances through a CreateInvoker956, which
 * calls create__fpcvirtualclassmethod__ on a given class.
 */
package obnorix.DAV.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAV.TElWebDAVFilter;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElCalDAVCompFilter extends TElWebDAVFilter
{
  /**
   * Set only when a time-range child is found; otherwise it stays null.
   */
  TElWebDAVTimeRange FTimeRange;
  /**
   * Child filters are added here in document order and freed in Destroy.
   */
  ArrayList FSubFilters;
  /**
   * When true, loadFromXML stops before reading any time range or sub-filters.
   */
  boolean FIsNotDefined;

  static 
  { 
    fpc_init_typed_consts_helper();
  } 

  public  TElCalDAVCompFilter( TElWebDAVFilter parent )
  {
    super( parent );
    FSubFilters = new ArrayList();
    FIsNotDefined = false;
  } 

  /**
   * Leaves every field at its Java default, FSubFilters included, so the list exists only through
   * the parent-taking constructor.
   */
  public TElCalDAVCompFilter() {
	}

  public static TElCalDAVCompFilter create(
     Class  cInstance,
      TElWebDAVFilter parent) {
          // An invoker is built for cInstance and the method name, deep-copied into the blank
          // invoker, and then called with parent as its only argument.
          CreateInvoker956 invoker = new CreateInvoker956();
          new CreateInvoker956(cInstance, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElWebDAVFilter.class}).fpcDeepCopy(invoker);
    return (TElCalDAVCompFilter) invoker.invoke(parent);
 }

  // looked up by name in create()
  public static TElCalDAVCompFilter create__fpcvirtualclassmethod__(
     Class  cInstance,
      TElWebDAVFilter parent) {
     return new TElCalDAVCompFilter(parent);
 }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    Object[] arrayHelperArray956 = null;
    int arrayHelperInt955 = 0;
    // Each sub-filter this filter added is freed before the list that holds it.
    arrayHelperInt955 = FSubFilters.getCount() - 1;
    if (arrayHelperInt955 >= 0)
      for (int i = 0; ; i++)
      {
        ((TElWebDAVFilter)FSubFilters.getItem(i)).Free();
        if (arrayHelperInt955 <= i)
          break;
      }
    arrayHelperInt955 = 0;
    // The list is passed in a one-element array so freeAndNil can replace that slot; reading the
    // slot back sets FSubFilters to whatever freeAndNil left there.
    arrayHelperArray956 = new Object[]{FSubFilters};
    SBUtils.freeAndNil(arrayHelperArray956);
    FSubFilters = (ArrayList)arrayHelperArray956[arrayHelperInt955];
    super.Destroy();
  } 

  public boolean getIsNotDefined()
  {
    return FIsNotDefined;
  } 

  public ArrayList getSubFilters()
  {
    return FSubFilters;
  } 

  public TElWebDAVTimeRange getTimeRange()
  {
    return FTimeRange;
  } 

  @Override
  public boolean isEmpty()
  {
    // For example, <comp-filter name="VEVENT"/> sets none of the three and is empty; adding
    // <is-not-defined/> makes it non-empty.
    return  !FIsNotDefined && FSubFilters.getCount() == 0 && FTimeRange == null;
  } 

  @Override
  public boolean loadFromXML( TElXMLDOMElement element)
  {
    TElXMLDOMAttr attr = null;
    TElXMLDOMNode subNode = null;
    TElXMLDOMElement subElement = null;
    TElWebDAVFilter filter = null;

    boolean result = false;
    attr = null;
    filter = null;

    // Trace output is written only when a dumper exists, its level is nonzero and element is not
    // null.
    if (SBDumper.Dumper != null &&
       SBDumper.Dumper.getLevel().fpcOrdinal() != 0 &&
       element != null) {

      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),
    "DAVServer", "SBWebDAVServer",
    "TElCalDAVCompFilter", "LoadFromXML",
         "Element: " + element.getInnerXML());

    }

    do
    {
      result = true;
      attr = null;
      // Only the local name is checked, so a comp-filter in any namespace passes this step.
      if ( !SBStrUtils.stringEquals(element.getLocalName(), "comp-filter")) {
        result = false;
        break;
      }
      attr = element.getAttributeNode("name");
      // A missing name attribute fails the load and leaves FName unchanged.
      if (attr == null) {
        result = false;
        break;
      }
      FName = attr.getValue();
      // check for is-not-defined
      if (SBXMLUtils.findChildElement(element, "is-not-defined", "urn:ietf:params:xml:ns:caldav", "") != null) {
        // The result stays true and no further children are read, so is-not-defined takes
        // precedence over any time-range or sub-filter in the same element.
        FIsNotDefined = true;
        break;
      }
      // check for time-range
      subElement = SBXMLUtils.findChildElement(element, "time-range", "urn:ietf:params:xml:ns:caldav", "");
      if (subElement != null) {
        FTimeRange = new TElWebDAVTimeRange();
        if ( !FTimeRange.loadFromXML(subElement)) {
          result = false;
          break;
        }
      }
      // check sub-filters; an element from another namespace fails the load
      subNode = element.getFirstChild();
      while (subNode != null) {
        if (subNode instanceof TElXMLDOMElement) {
          subElement = (TElXMLDOMElement)subNode;
          // A break leaves subNode non-null, and the check after the loop turns that into failure.
          // This covers foreign-namespace children, unknown local names and children that fail to
          // load; a child that fails is not added.
          if ( !SBStrUtils.stringEquals(subNode.getNamespaceURI(), "urn:ietf:params:xml:ns:caldav"))
            break;
          if (SBStrUtils.stringEquals(subNode.getLocalName(), "prop-filter"))
            filter = new TElCalDavPropFilter(this); else
          if (SBStrUtils.stringEquals(subNode.getLocalName(), "comp-filter"))
            filter = new TElCalDAVCompFilter(this); else
          if (SBStrUtils.stringEquals(subNode.getLocalName(), "time-range"))
          {
            // time-range was read above
            subNode = subNode.getNextSibling();
            continue;
          } else
            break;
          if ( !filter.loadFromXML(subElement))
            break;
          FSubFilters.add_2(filter);
        } // ignore non-elements
        subNode = subNode.getNextSibling();
      }
      // subNode is null only when the loop ran past the last child; any break means a child
      // element was rejected.
      if (subNode != null) {
        result = false;
        break;
      }
      result = true;
    }
    while (false);
    return  result;
  } 

  static public final class CreateInvoker956 extends VirtualClassMethodInvoker
  {
     public CreateInvoker956(MethodRecord mRec) {
        super(mRec);
     }
     public CreateInvoker956(Object data, String mName, Class<?>[] args) {
        super(data, mName, args);
     }

     public CreateInvoker956() {
     }

     /**
      * The argument array carries only parent, and the result is cast to TElCalDAVCompFilter.
      */
     public final TElCalDAVCompFilter invoke(TElWebDAVFilter parent) {
        return (TElCalDAVCompFilter) invokeObjectFunc(new Object[] {parent});
     }
  }
}
