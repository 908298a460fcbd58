/*
 * Carries a SOAP parameter whose text is a decimal number and converts it to and from a Java
 * double. The static factory accepts only an element without element children, loads it, and keeps
 * the object only if the trimmed text parses as a double.
 */
package obnorix.SOAP.Client;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPDoubleParameter extends TElXMLSOAPBaseParameter {
  static {
    fpc_init_typed_consts_helper();
  }

  public TElXMLSOAPDoubleParameter() {
    super();
  }

 
 public static TElXMLSOAPCustomParameter createFromXML(Class cls_, TElXMLDOMElement xmlNode) {
 return TElXMLSOAPBaseParameter.createFromXML(cls_, xmlNode);
 }

 
 public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class cls_, TElXMLDOMElement xmlNode) {
 TElXMLSOAPDoubleParameter result;
 TElXMLDOMNode child;

 result = null;
 child = xmlNode.getFirstChild();
 // a node with element children is not a simple value parameter
 while (child != null) {
 if (child != null) {
 // Node type 1 is the DOM element node type, so a node with any element child is rejected.
 if (child.getNodeType() == 1) return null;
 }
 child = child.getNextSibling();
 }
 result = new TElXMLSOAPDoubleParameter();
 try {
 result.loadFromXML(xmlNode);
 // Called only to check that the text parses; the number itself is thrown away.
 result.getValue();
 }
 catch (Exception E) {
 // True from the handler rethrows the exception; otherwise the candidate is released through
 // freeAndNil and the value left in the slot is returned.
 if (SBBaseClasses.defaultExceptionHandler(E,  "")){ 
 throw E;
 }
 { Object[] _Ob = {result}; SBUtils.freeAndNil(_Ob);
 result = (TElXMLSOAPDoubleParameter)_Ob[0]; }
 }

 return result;
 }


  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public TElXMLSOAPCustomParameter clone_2() {
    TElXMLSOAPCustomParameter result;

    result = new TElXMLSOAPDoubleParameter();
    ((TElXMLSOAPDoubleParameter)result).setParameterName(FParameterName);
    ((TElXMLSOAPDoubleParameter)result).setParameterNamespaceURI(FParameterNamespaceURI);
    cloneAttributes(((TElXMLSOAPBaseParameter)(result)));
    ((TElXMLSOAPDoubleParameter)result).setStringValue(FStringValue);

    return result;
  }

  public final double getValue() {
    double result;

    try {
      // Accepts forms such as "3.25" or "1.0E7"; text that is not a number raises error 729861
      // unless the handler chooses to rethrow the original exception.
      result = Double.parseDouble(FStringValue);
    }
    catch (Exception E) {
      if (!SBBaseClasses.defaultExceptionHandler(E,  "")){ 
        throw new EElXMLSOAPParameterError(729861, "Parameter value '%s' is not a number", FStringValue);
      } else throw E;
    }

    return result;
  }

  @Override
  public void loadFromXML(TElXMLDOMElement xmlNode) {
    super.loadFromXML(xmlNode);
    // Trimming after the base load means text such as " 3.25 " still reads as 3.25.
    FStringValue = SBStrUtils.stringTrim(FStringValue);
  }

  public final void setValue(final double value) {
    // Uses Double's text form, so 1.5 becomes "1.5" and 10000000.0 becomes "1.0E7"; getValue reads
    // both back.
    FStringValue = new Double(value).toString();
  }

}
