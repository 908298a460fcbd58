package obnorix;

import java.util.EventObject;

/**
 * Information about errors.
 */
public class CertificateManagerErrorEvent extends EventObject {

/**
 * Indicates the error code.
 * 
 */
	public int errorCode = 0;

/**
 * The error description.
 * 
 */
	public String description = null;

  /**
   * Source is the manager that raised the error event.
   */
  public CertificateManagerErrorEvent(Object obj) {
super(obj);

  }
}
