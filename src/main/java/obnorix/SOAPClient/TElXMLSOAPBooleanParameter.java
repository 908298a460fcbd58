package obnorix.SOAPClient;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * The Boolean Parameter class manipulates the value of parameters of the Boolean type.
 *
 * <p>
 * To set and retrieve the Boolean value, use the {@link TElXMLSOAPBooleanParameter#setValue}
 * and the {@link TElXMLSOAPBooleanParameter#getValue} methods.
 *
 * <p>
 * See also the {@link TElXMLSOAPBaseParameter} class, which is the base class for this one.
 */
public class TElXMLSOAPBooleanParameter extends TElXMLSOAPBaseParameter {

  /**
   * Clones the boolean parameter object into a new object, preserving
   * its value.
   *
   * @return An object containing the cloned parameter.
   */
  @Override
  public TElXMLSOAPCustomParameter clone_2() {
    // Copies the raw string without checking it, so an unrecognized value is cloned without error.
    TElXMLSOAPBooleanParameter result = new TElXMLSOAPBooleanParameter();
    result.setParameterName(FParameterName);
    result.setParameterNamespaceURI(FParameterNamespaceURI);
    cloneAttributes(result);
    result.setStringValue(FStringValue);
    return result;
  }

  /**
   * Retrieves the parameter's Boolean value.
   *
   * @return {@code true} if the value is "true" or "1", {@code false} if the value is "false" or "0".
   */
  public final boolean getValue() {
    // Digits must match exactly, while words are compared lowercased. "1", "TRUE" and "True" give
    // true; "0" and "False" give false; "yes" or an empty value throws.
    boolean result = ((ArrayHelper.compareStrings(FStringValue, "1") == 0) ||
      (ArrayHelper.compareStrings(SBStrUtils.
      stringToLowerInvariant(FStringValue), "true") == 0));
    if (!result) {
      if ((ArrayHelper.compareStrings(FStringValue, "0") != 0) &&
        (ArrayHelper.compareStrings(SBStrUtils.
        stringToLowerInvariant(FStringValue), "false") != 0)) {
        throw new EElXMLSOAPParameterError(
          729860, SBXMLSOAPClient.SSOAPInvalidBooleanValue);
      }
    }
    return result;
  }

  /**
   * Loads the XML representation of the parameter from the specified Element object.
   *
   * @param Element Specify the Element object here.
   */
  @Override
  public void loadFromXML(TElXMLDOMElement Element) {
    // Only values loaded from XML are trimmed. A value such as " 1" set through setStringValue
    // keeps its spaces, and getValue then throws.
    super.loadFromXML(Element);

    // Trim leading and trailing spaces from the value.
    FStringValue = SBStrUtils.stringTrim(FStringValue);
  }

  /**
   * Sets the parameter's Boolean value.
   *
   * @param booleanValue {@code true} means "true", {@code false} means "false".
   */
  public final void setValue(boolean booleanValue) {
    // Always writes the lowercase words. The digit forms are accepted on reading but never
    // produced.
    FStringValue = booleanValue ? "true" : "false";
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
    return TElXMLSOAPBaseParameter.createFromXML(fpcvclasstype, Element);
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

    // Now check that the value is really a valid Boolean value.
    TElXMLSOAPBooleanParameter Param = new TElXMLSOAPBooleanParameter();
    try {
      Param.loadFromXML(Element);
      // Called only for its check. An unrecognized value throws, so the element yields null
      // instead of a parameter.
      Param.getValue();
      return Param;
    }
    catch (Exception e) {
      if (SBBaseClasses.defaultExceptionHandler(e)) {
        throw e;
      }
      else {
        Object[] holder = {Param};
        SBUtils.freeAndNil(holder);
        Param = (TElXMLSOAPBooleanParameter) holder[0];
        // Null means this class does not take the element.
        return null;
      }
    }
  }

}
