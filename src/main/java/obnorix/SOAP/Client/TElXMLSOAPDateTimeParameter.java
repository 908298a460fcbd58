/*
 * Carries a SOAP parameter whose text is an XML date-time and converts between that text and
 * java.util.Date. The format and the time-zone flag apply only when setValue writes the text,
 * while getValue parses whatever text is stored. The static factory accepts only an element
 * without element children, and keeps the object only if its trimmed text parses as a date-time.
 */
package obnorix.SOAP.Client;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TSBXMLDateTimeFormat;

public class TElXMLSOAPDateTimeParameter extends TElXMLSOAPBaseParameter {
  TSBXMLDateTimeFormat FDateTimeFormat;
  boolean FIncludeTimeZone;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElXMLSOAPDateTimeParameter() {
    super();
    FDateTimeFormat = TSBXMLDateTimeFormat.xdfDateTimeWithSeconds;
    FIncludeTimeZone = true;
  }

 
 public static TElXMLSOAPCustomParameter createFromXML(Class cls_, TElXMLDOMElement xmlNode) {
 return TElXMLSOAPBaseParameter.createFromXML(cls_, xmlNode);
 }

 
 public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class cls_, TElXMLDOMElement xmlNode) {
 TElXMLSOAPDateTimeParameter result;
 TElXMLDOMNode child;

 result = null;
 child = xmlNode.getFirstChild();
 // a node with element children is not a simple value parameter
 while (child != null) {
 if (child != null) {
 // Node type 1 is the DOM element node type.
 if (child.getNodeType() == 1) return null;
 }
 child = child.getNextSibling();
 }
 result = new TElXMLSOAPDateTimeParameter();
 // getValue is called only to check that the loaded text parses; its result is thrown away.
 try {
 result.loadFromXML(xmlNode);
 result.getValue();
 }
 catch (Exception E) {
 // When the handler returns true, the original exception goes to the caller; otherwise the
 // candidate is released through freeAndNil and the value left in the slot becomes the result.
 if (SBBaseClasses.defaultExceptionHandler(E,  "")){ 
 throw E;
 }
 { Object[] _Ob = {result}; SBUtils.freeAndNil(_Ob);
 result = (TElXMLSOAPDateTimeParameter)_Ob[0]; }
 }

 return result;
 }


  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public TElXMLSOAPCustomParameter clone_2() {
    TElXMLSOAPCustomParameter result;

    // Copies the name, namespace, attributes, string value and format into a fresh instance.
    result = new TElXMLSOAPDateTimeParameter();
    ((TElXMLSOAPDateTimeParameter)result).setParameterName(FParameterName);
    ((TElXMLSOAPDateTimeParameter)result).setParameterNamespaceURI(FParameterNamespaceURI);
    cloneAttributes(((TElXMLSOAPBaseParameter)(result)));
    ((TElXMLSOAPDateTimeParameter)result).setStringValue(FStringValue);
    ((TElXMLSOAPDateTimeParameter)result).setDateTimeFormat(FDateTimeFormat);

    return result;
  }

  public TSBXMLDateTimeFormat getDateTimeFormat() {
    TSBXMLDateTimeFormat result;

    result = TSBXMLDateTimeFormat.xdfYear;
    result = FDateTimeFormat;
    return result;
  }

  public boolean getIncludeTimeZone() {
    boolean result;

    result = FIncludeTimeZone;
    return result;
  }

  public final Date getValue() {
    Date result;

    try {
      result = SBXMLUtils.xmlStringToDateTime(FStringValue);
    }
    catch (Exception E) {
      // The handler's answer decides which error escapes: true rethrows the original, false raises
      // error 729862 with the offending text.
      if (!SBBaseClasses.defaultExceptionHandler(E,  "")){ 
        throw new EElXMLSOAPParameterError(729862, "Parameter value '%s' is not a properly formatted DateTime", FStringValue);
      } else throw E;
    }

    return result;
  }

  @Override
  public void loadFromXML(TElXMLDOMElement xmlNode) {
    super.loadFromXML(xmlNode);
    // Trims after the base load has filled the string value, so whitespace around the element text
    // does not break parsing.
    FStringValue = SBStrUtils.stringTrim(FStringValue);
  }

  public void setDateTimeFormat(final TSBXMLDateTimeFormat value) {
    FDateTimeFormat = value;
  }

  public void setIncludeTimeZone(final boolean value) {
    FIncludeTimeZone = value;
  }

  public final void setValue(final Date value) {
    // When the time zone is excluded, the three-argument overload is called with -1000; otherwise
    // the two-argument overload is used.
    if (!FIncludeTimeZone) {
      FStringValue = SBXMLUtils.dateTimeToXMLString(value, FDateTimeFormat, -1000);
    }
    else {
      FStringValue = SBXMLUtils.dateTimeToXMLString(value, FDateTimeFormat);
    }
  }

}
