package obnorix.SOAPClient;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Parses and manipulates parameters with string values.
 */
public class TElXMLSOAPBaseParameter extends TElXMLSOAPCustomParameter {

  /**
   * The parameter string value.
   */
  protected String FStringValue = SBXMLDefs.EmptyXMLString;

  /**
   * Releases the string value and destroys the parameter object.
   */
  @Override
  public void Destroy() {
    // releaseString works on an array slot, so the value is wrapped, released and read back before
    // the base destructor runs.
    String[] holder = new String[1];
    ArrayHelper.fillEmptyStrings(holder, 0);
    holder[0] = FStringValue;
    SBUtils.releaseString(holder);
    FStringValue = holder[0];
    super.Destroy();
  }

  /**
   * Clears the parameter and resets its string value.
   */
  @Override
  public void clear() {
    super.clear();
    // Reset to the empty XML string rather than null, the same as a new object, after the base
    // state is cleared.
    FStringValue = SBXMLDefs.EmptyXMLString;
  }

  /**
   * Clones the parameter object into a new object, preserving the
   * string value.
   *
   * @return An object containing the cloned parameter.
   */
  @Override
  public TElXMLSOAPCustomParameter clone_2() {
    // Always creates a TElXMLSOAPBaseParameter, so a subclass must override this to keep its own
    // type, as the Boolean and Base64 parameters do.
    TElXMLSOAPBaseParameter result = new TElXMLSOAPBaseParameter();
    result.setParameterName(FParameterName);
    result.setParameterNamespaceURI(FParameterNamespaceURI);
    cloneAttributes(result);
    result.setStringValue(FStringValue);
    return result;
  }

  /**
   * Returns the parameter string value.
   *
   * @return The string object.
   */
  public String getStringValue() {
    return FStringValue;
  }

  /**
   * Loads the XML representation of the parameter as a string
   * value from the specified Element object.
   *
   * @param Element Specify the Element object here.
   */
  @Override
  public void loadFromXML(TElXMLDOMElement Element) {
    super.loadFromXML(Element);
    // Base loading runs first. The value is then taken from the element text and replaces any
    // earlier value.
    FStringValue = SBXMLUtils.getTextFromXMLElement(Element);
  }

  /**
   * Saves the XML representation of the parameter to the specified Document
   * and appends the string value as its text.
   *
   * @param Doc Specify the Document object here.
   * @param Formatter The XML Formatter.
   * @return The element.
   */
  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument Doc,
      TElXMLCustomFormatter Formatter) {
    TElXMLDOMElement Result = super.saveToXML(Doc, Formatter);
    // The value is appended as text to the element built by the base class.
    TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, Formatter,
      Result, FStringValue, (short) 0);
    return Result;
  }

  /**
   * Assigns a string value to the parameter.
   *
   * @param stringValue Specify the string value here.
   */
  public void setStringValue(String stringValue) {
    // Stored without any check. Typed subclasses such as the Boolean and Base64 parameters
    // validate only when getValue reads it.
    FStringValue = stringValue;
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Creates a parameter object from an XML element.
   *
   * @param fpcvclasstype Input parameter. The class type of the object to create.
   * @param Element The XML element to recreate the parameter from.
   * @return The object.
   */
  public static TElXMLSOAPCustomParameter createFromXML(
    Class fpcvclasstype,
    TElXMLDOMElement Element) {
    return TElXMLSOAPCustomParameter.createFromXML(fpcvclasstype, Element);
  }

  public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(
    Class fpcvclasstype,
    TElXMLDOMElement Element) {

    // Elements with child elements (node type 1) are not handled here.
    TElXMLDOMNode n = Element.getFirstChild();
    while (n != null) {
      if (n.getNodeType() == 1) {
        return null;
      }
      n = n.getNextSibling();
    }

    // Now we can use the general loader to parse the parameter.
    TElXMLSOAPBaseParameter Param = new TElXMLSOAPBaseParameter();
    try {
      // Any text is accepted, so every element without child elements becomes a parameter unless
      // loading throws.
      Param.loadFromXML(Element);
      return Param;
    }
    catch (Exception e) {
      // Exceptions claimed by the default handler are rethrown. Any other failure frees the
      // half-built parameter and returns null.
      if (SBBaseClasses.defaultExceptionHandler(e)) {
        throw e;
      }
      else {
        Object[] holder = {Param};
        SBUtils.freeAndNil(holder);
        Param = (TElXMLSOAPBaseParameter) holder[0];
        return null;
      }
    }
  }

}
