/*
 * Models a CardDAV filter element: a test mode (anyof or allof) plus a list of
 * TElCardDavPropFilter children that the filter frees on Destroy. loadFromXML reads a filter
 * element and builds one child per carddav prop-filter element. saveToXML writes the test
 * attribute and then one prop-filter element per child, in list order. The static create looks up
 * a factory method by name on the given class and calls it through CardDavFilterFactory.
 */
package obnorix.DAV;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElCardDavFilter extends TElWebDAVFilter {

 protected TSBWebDAVFilterTest FTest;
 /**
  * Each item is cast to TElCardDavPropFilter when read, so only that type may be stored here.
  */
 protected ArrayList FPropFilters;
 public TElCardDavFilter() {
  super(null);
  this.FTest = TSBWebDAVFilterTest.wdftAnyOf;
  this.FPropFilters = new ArrayList();
 }

 public TElCardDavFilter(TElWebDAVFilter AParent) {
  super(AParent);
  this.FTest = TSBWebDAVFilterTest.wdftAnyOf;
  this.FPropFilters = new ArrayList();
 }

 /**
  * Builds an empty factory, then deep-copies into it a pointer bound to the given class and to the
  * method named create__fpcvirtualclassmethod__. The call then goes through that pointer and its
  * result is cast.
  */
 public static TElCardDavFilter create(Class TElCardDavFilterClass, TElWebDAVFilter AParent) {
  CardDavFilterFactory factory = new CardDavFilterFactory();
new CardDavFilterFactory(TElCardDavFilterClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElWebDAVFilter.class}).fpcDeepCopy(factory);
  return factory.invoke(AParent);
 }

 // Looked up by name through reflection in create().
 public static TElCardDavFilter create__fpcvirtualclassmethod__(Class TElCardDavFilterClass, TElWebDAVFilter AParent) {
  // Always builds a plain TElCardDavFilter, whatever class is passed in.
  return new TElCardDavFilter(AParent);
 }

 @Override public void Destroy() {
  int I = 0;
  int stop = (this.FPropFilters.getCount() - 1);
  // When the list is empty, stop is -1 and the guard skips the do-while body entirely.
  if (I <= stop) do {
      ((TElCardDavPropFilter) this.FPropFilters.getItem(I)).Free();
      I++;
    }
 while (I <= stop);
{
// freeAndNil receives a one-element array so it can change the slot, and the field is then
// reassigned from O[0].
Object[] O = {this.FPropFilters};
SBUtils.freeAndNil(O);
this.FPropFilters = (ArrayList) O[0];
};
  // The children and the list are released before the inherited teardown runs.
  super.Destroy();
 }

 public final int addPropFilter(TElCardDavPropFilter AValue) {
  return this.FPropFilters.add_2(AValue);
 }

 public final TElCardDavPropFilter getPropFilter(int I) {
  // An out-of-range index returns null instead of throwing. For example, with 2 items, I = 2 or I
  // = -1 both yield null.
  if ((I < 0) || (this.FPropFilters.getCount() <= I)) {
    return null;
  } else {
    return (TElCardDavPropFilter) this.FPropFilters.getItem(I);
  } 
 }

 public final int getPropFilterCount() {
  return this.FPropFilters.getCount();
 }

 public TSBWebDAVFilterTest getTest() {
  TSBWebDAVFilterTest stbResult = this.FTest;
  return stbResult;
 }

 @Override public boolean loadFromXML(TElXMLDOMElement AXMLElement) {
  boolean bstbResult = false;
  TElCardDavPropFilter vTemp;
  TElXMLDOMAttr XAttr;
  TElXMLDOMNode FX;
  TElDumper dumper = SBDumper.Dumper;
  // Trace output, including the getInnerXML call, runs only when a dumper exists and its level
  // ordinal is not 0.
  if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElCardDavFilter", "LoadFromXML", ("Element: "+
 AXMLElement.getInnerXML()));
  }
  // Every break out of this block leaves the result false. Only a full pass through all children
  // reaches the true assignment.
  mainblock:
  {
    // For the filter element itself, only the local name is checked, not the namespace.
    if (!(SBStrUtils.stringEquals(AXMLElement.getLocalName(), "filter"))) {
      break mainblock;
    } 
    XAttr = AXMLElement.getAttributeNode("test");
    // A missing test attribute keeps the current FTest. An unrecognised value fails the load after
    // nothing else has changed.
    if (XAttr != null) {
      if (SBStrUtils.stringEquals(XAttr.getValue(), "anyof")) {
        this.FTest = TSBWebDAVFilterTest.wdftAnyOf;
      } else 
      if (SBStrUtils.stringEquals(XAttr.getValue(), "allof")) {
        this.FTest = TSBWebDAVFilterTest.wdftAllOf;
      } else {
        break mainblock;
      } 
    } 
    // Existing prop filters are not cleared, so loading into an already filled filter appends to
    // the list. If the load fails partway, FTest and any children added so far remain.
    FX = AXMLElement.getFirstChild();
    while (true){
      if (FX == null) {
        break;
      } 
      // Non-element nodes such as text and comments are skipped. Any element that is not a carddav
      // prop-filter aborts the whole load.
      if (FX instanceof TElXMLDOMElement) {
        if ((! SBStrUtils.stringEquals(FX.getNamespaceURI(),"urn:ietf:params:xml:ns:carddav") ) || (! SBStrUtils.stringEquals(FX.getLocalName(),"prop-filter")) ) {
          break mainblock;
        } 
        // The child gets this filter as its parent. If the child fails to load, it is freed here
        // and never enters the list.
        vTemp = new TElCardDavPropFilter(this);
        if (!(vTemp.loadFromXML((TElXMLDOMElement) FX))) {
          {
Object[] O = {vTemp};
SBUtils.freeAndNil(O);
vTemp = (TElCardDavPropFilter) O[0];
};
          break mainblock;
        } 
        this.FPropFilters.add_2(vTemp);
      } 
      FX = FX.getNextSibling();
    }
    bstbResult = true;
  }
  return bstbResult;
 }

 public final void removePropFilter(int I) {
  if ((I >= 0) && (this.FPropFilters.getCount() > I)) {
    this.FPropFilters.removeAt(I);
  } 
 }

 @Override public void saveToXML(TElXMLDOMElement ACalendarDataElem) {
  TElXMLDOMElement vElement;
  TElXMLDOMDocument vXMLDoc;
  int I = 0;
  // Only the non-default "allof" test is written out.
  if (this.FTest.fpcOrdinal() == 1) {
    ACalendarDataElem.setAttribute("test", "allof");
  }
  // Child elements are created through the owner document so they belong to the same DOM, in the
  // carddav namespace.
  vXMLDoc = ACalendarDataElem.getOwnerDocument();
  int stop = (this.FPropFilters.getCount() - 1);
  if (I <= stop) do {
      vElement = vXMLDoc.createElementNS("urn:ietf:params:xml:ns:carddav", "prop-filter");
      // The element is attached to the parent before the child fills it, so the output order
      // matches the list order.
      ACalendarDataElem.appendChild(vElement);
      (((TElCardDavPropFilter) this.FPropFilters.getItem(I))).saveToXML(vElement);
      I++;
    }
 while (I <= stop);
  TElDumper dumper = SBDumper.Dumper;
  // The trace runs after the children are written, so it shows the completed element.
  if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElCardDavFilter", "SaveToXML", ("Element: "+
 ACalendarDataElem.getInnerXML()));
  }
 }

 public void setTest(TSBWebDAVFilterTest Value) {
  this.FTest = Value;
 }

 /**
  * Typed wrapper over MethodPointer that create uses to call the factory method and return a
  * TElCardDavFilter.
  */
 public static final class CardDavFilterFactory extends MethodPointer {
  public CardDavFilterFactory(ClassTypeDescriptor rec) {
 super(rec);
 }

  public CardDavFilterFactory(Object target, String methodName, Class[] params) {
 super(target, methodName, params);
 }

  public CardDavFilterFactory() {
 }

  public final TElCardDavFilter invoke(TElWebDAVFilter AParent) {
   Object result;
   // Passes AParent as the only argument and casts whatever the target method returns.
   result = (Object) invokeObjectFunc(new Object[] {AParent});
   return (TElCardDavFilter) result;
  }

 }

 public static void fpc_init_typed_consts_helper() {
  // Intentionally empty; invoked from the static initializer.
 }

 static {
  fpc_init_typed_consts_helper();
 }

}
