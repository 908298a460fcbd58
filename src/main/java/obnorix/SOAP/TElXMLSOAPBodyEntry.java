package obnorix.SOAP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * <p>This class represents an entry of the SOAP Body element.</p>
 */
public class TElXMLSOAPBodyEntry extends TElXMLCustomElement
{

  /**
   * Namespace for the encodingStyle attribute, passed in by the body. It is never checked against
   * the entry element's own namespace.
   */
  String FNamespaceURI;

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Returns the value of encodingStyle attribute.
   * @return The value of encodingStyle attribute.
   */
  public final String getEncodingStyle()
  {
    // Throws until loadFromXML has attached an element.
    if (FXMLElement == null) {
      throw new EElXMLSOAPError(729104, "Header block is not loaded");
    }

    return FXMLElement.getAttributeNS(FNamespaceURI, "encodingStyle");
  }

  /**
   * Sets the value of encodingStyle attribute.
   * @param value The new value of encodingStyle attribute.
   */
  public final void setEncodingStyle(String value)
  {
    if (FXMLElement == null) {
      throw new EElXMLSOAPError(729104, "Header block is not loaded");
    }

    FXMLElement.setAttributeNS(FNamespaceURI, "encodingStyle", value);
  }

  /** Returns the entry namespace URI. */
  public String getNamespaceURI()
  {
    return FNamespaceURI;
  }

  /** Loads the entry from the XML element. */
  @Override
  public void loadFromXML(TElXMLDOMElement element)
  {
    // Any element is accepted, with no name or namespace check. clear() runs first, so a null
    // argument still leaves the entry cleared.
    clear();
    if (element == null) {
      throw new EElXMLSOAPError(725003, "No XML element available.");
    }

    FXMLElement = element;
  }

  /**
   * Not supported for body entries; always throws.
   */
  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter)
  {
    throw new EElXMLSOAPError(729093, "This operation is not supported");
  }

  /**
   * Class destructor.
   */
  @Override
  public void Destroy()
  {
    String[] tempStringArray__ = new String[1];
    ArrayHelper.initStrings(tempStringArray__, 0);
    // The string goes through a one-element array so releaseString can replace it; the field takes
    // whatever comes back.
    tempStringArray__[0] = FNamespaceURI;
    SBUtils.releaseString(tempStringArray__);
    FNamespaceURI = tempStringArray__[0];
    super.Destroy();
  }

  public TElXMLSOAPBodyEntry(String SOAPNamespaceURI)
  {
    super();
    FNamespaceURI = SOAPNamespaceURI;
  }

  public TElXMLSOAPBodyEntry()
  {
  }
}
