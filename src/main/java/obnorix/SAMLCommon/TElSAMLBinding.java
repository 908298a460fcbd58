/*
 * Converts SAML 2.0 binding URIs to and from short codes, and passes prepared XML to an optional
 * callback. The codes are powers of two from 2 to 32 for SOAP, PAOS, HTTP-Redirect, HTTP-POST and
 * HTTP-Artifact, and 1 marks an unknown binding. In this class, getName and all the load and save
 * operations throw a "Not implemented" EElSAMLError. The event handler is copied on both get and
 * set, so no caller shares the stored instance.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMDocument;

public class TElSAMLBinding extends TSBBaseObject 
{
  protected TSBSAMLBindingXMLPreparedEvent FOnXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();

  static {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Maps a code to its URI: 16 gives the HTTP-POST binding URI. Code 1 gives EmptyString, and any
   * other value, such as 3, gives "".
   */
  public static String bindingToStr(short binding) {
    String result;
    
    do
{
      if (binding == 2) {
        result = "urn:oasis:names:tc:SAML:2.0:bindings:SOAP";
        break;
      }
      if (binding == 4) {
        result = "urn:oasis:names:tc:SAML:2.0:bindings:PAOS";
        break;
      }
      if (binding == 8) {
        result = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect";
        break;
      }
      if (binding == 16) {
        result = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";
        break;
      }
      if (binding == 32) {
        result = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact";
        break;
      }
      if (binding == 1) {
        result = SBStrUtils.EmptyString;
        break;
      }
      result = "";
    } while (false);
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * The inverse of bindingToStr: any string that matches none of the five URIs, including an empty
   * one, gives 1. So the codes 2 to 32 round-trip, while an unknown binding turns into an empty
   * string and back into 1.
   */
  public static short strToBinding(String binding) {
    short result;
    
    do
{
      if (SBStrUtils.stringEquals(binding, "urn:oasis:names:tc:SAML:2.0:bindings:SOAP")) {
        result = (short) 2;
        break;
      }
      if (SBStrUtils.stringEquals(binding, "urn:oasis:names:tc:SAML:2.0:bindings:PAOS")) {
        result = (short) 4;
        break;
      }
      if (SBStrUtils.stringEquals(binding, "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect")) {
        result = (short) 8;
        break;
      }
      if (SBStrUtils.stringEquals(binding, "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST")) {
        result = (short) 16;
        break;
      }
      if (SBStrUtils.stringEquals(binding, "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact")) {
        result = (short) 32;
        break;
      }
      result = (short) 1;
    } while (false);
    return result;
  }

  @Override
  public void Destroy() {
    super.Destroy();
  }

  public final void doXMLPrepared(String xml) {
    TSBSAMLBindingXMLPreparedEvent handler;
    // Logs the XML at debug level before the handler runs, when a dumper is active.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLBinding", "DoXMLPrepared", "" + "XML: " + xml);
    handler = FOnXMLPrepared;
    // The handler is called only when a method is assigned, and it receives this binding as the
    // sender together with the XML.
    if (handler.method.method != null) {
      handler.invoke(this, xml);
    }
  }

  public String getName() {
    throw new EElSAMLError("Not implemented");
  }

  public TSBSAMLBindingXMLPreparedEvent getOnXMLPrepared() {
    // Returns a deep copy, so changing the returned event does not change the stored one.
    TSBSAMLBindingXMLPreparedEvent result = new TSBSAMLBindingXMLPreparedEvent();
    FOnXMLPrepared.fpcDeepCopy(result);
    return result;
  }

  public byte[] loadArtifact(String sArtifact) {
    throw new EElSAMLError("Not implemented");
  }

  public String loadRequest(String request) {
    throw new EElSAMLError("Not implemented");
  }

  public String loadResponse(String response) {
    throw new EElSAMLError("Not implemented");
  }

  public String saveArtifact(byte[] artifact) {
    throw new EElSAMLError("Not implemented");
  }

  public String saveRequest(TElXMLDOMDocument tmpNode) {
    throw new EElSAMLError("Not implemented");
  }

  public String saveResponse(TElXMLDOMDocument tmpNode) {
    throw new EElSAMLError("Not implemented");
  }

  public void setOnXMLPrepared(TSBSAMLBindingXMLPreparedEvent value) {
    // Copies the given handler into the stored event instead of keeping a reference to the
    // argument.
    value.fpcDeepCopy(FOnXMLPrepared);
  }
}
