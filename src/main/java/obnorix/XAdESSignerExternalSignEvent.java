package obnorix;

import java.util.EventObject;

/**
 * The handler writes its result into signedData. It starts null, so a handler that skips it leaves
 * no signed value.
 */
public class XAdESSignerExternalSignEvent extends EventObject {
  public XAdESSignerExternalSignEvent(Object source) {
    super(source);
  }
  /**
   * A string that uniquely identifies the current signing session (i.e. the current signature being fabricated).
   */
  public String operationId = null;
  /**
   * Algorithm identifier issued by the signing component.
   */
  public String hashAlgorithm = null;
  /**
   * Signing parameters.
   */
  public String pars = null;
  /**
   * An array of bytes to be signed.
   */
  public String data = null;
  /**
   * UPDATE THIS parameter with the value, produced by a signing component.
   */
  public String signedData = null;
}
