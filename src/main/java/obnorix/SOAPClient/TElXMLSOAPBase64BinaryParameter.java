package obnorix.SOAPClient;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * The Base64 Binary Parameter class manipulates the value of Base64-encoded parameters.
 *
 * <p>
 * <b>Note!</b> Use the {@link TElXMLSOAPBase64BinaryParameter#setValue} and the {@link TElXMLSOAPBase64BinaryParameter#getValue}
 * methods to set and retrieve the binary value of the parameter.
 *
 * <p>
 * See also the {@link TElXMLSOAPBaseParameter} class, which is the base class for this one.
 */
public class TElXMLSOAPBase64BinaryParameter
  extends TElXMLSOAPBaseParameter {

  /**
   * Clones the parameter object into a new object, preserving
   * the Base64 encoded value.
   *
   * @return An object containing the cloned parameter.
   */
  @Override
  public TElXMLSOAPCustomParameter clone_2() {
    // Copies the name, namespace, attributes and raw string without decoding, so an invalid Base64
    // value is cloned without error.
    TElXMLSOAPBase64BinaryParameter result =
      new TElXMLSOAPBase64BinaryParameter();
    result.setParameterName(FParameterName);
    result.setParameterNamespaceURI(FParameterNamespaceURI);
    cloneAttributes(result);
    result.setStringValue(FStringValue);
    return result;
  }

  /**
   * Returns the parameter value as a binary, applying the Base64 decoding.
   *
   * @return The byte array.
   */
  public final byte[] getValue() {
    try {
      // Decodes on every call, so a value stored through setStringValue or loadFromXML is only
      // checked here.
      return SBXMLUtils.convertFromBase64String(FStringValue);
    }
    catch (Exception e) {
      // Exceptions claimed by the default handler are rethrown unchanged. Any other decoding
      // failure becomes a parameter error that carries the offending string.
      if (SBBaseClasses.defaultExceptionHandler(e)) {
        throw e;
      }
      else {
        throw new EElXMLSOAPParameterError(
          729863, SBXMLSOAPClient.SSOAPParamNotABase64, FStringValue);
      }
    }
  }

  /**
   * Encodes the specified binary value and assigns the result to the parameter. The stored string value
   * becomes its Base64 encoded representation.
   *
   * @param binaryValue Specify the byte array here.
   */
  public final void setValue(byte[] binaryValue) {
    FStringValue = SBXMLUtils.convertToBase64String(binaryValue);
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
    // Forwards to the base class helper with the requested class type unchanged.
    return TElXMLSOAPBaseParameter.createFromXML(fpcvclasstype, Element);
  }

  public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(
    Class fpcvclasstype,
    TElXMLDOMElement Element) {

    // Elements with child elements (node type 1) are not handled here.
    TElXMLDOMNode n = Element.getFirstChild();
    while (n != null) {
      if (n.getNodeType() == 1) {
        // Null means this class does not take the element.
        return null;
      }
      n = n.getNextSibling();
    }

    // Now check that the value is really a valid Base64 binary.
    TElXMLSOAPBase64BinaryParameter Param =
      new TElXMLSOAPBase64BinaryParameter();
    try {
      Param.loadFromXML(Element);
      // Called only for its check. A non-Base64 value throws, so the element yields null instead
      // of a parameter.
      Param.getValue();
      return Param;
    }
    catch (Exception e) {
      if (SBBaseClasses.defaultExceptionHandler(e)) {
        throw e;
      }
      else {
        // The holder array lets freeAndNil replace the reference. The result is read back into
        // Param.
        Object[] holder = {Param};
        SBUtils.freeAndNil(holder);
        Param = (TElXMLSOAPBase64BinaryParameter) holder[0];
        return null;
      }
    }
  }

}
