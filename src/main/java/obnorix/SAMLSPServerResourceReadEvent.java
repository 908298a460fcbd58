package obnorix;

import java.util.EventObject;

/**
 * size gives how many bytes are wanted. operationStatus starts at 0, which reports success unless
 * a handler sets an error code.
 */
public class SAMLSPServerResourceReadEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  /**
   * Session token (can be empty).
   */
  public String sessionID = null;

  /**
   * A handle of the resource being read. You can associate this handle with a particular file or memory block in your application to fetch the correct data here.
   */
  public String handle = null;

  /**
   * The component would like to read this number of bytes starting from the end of the resource&apos;s data.
   */
  public int size = 0;

  /**
   * Your application should set this parameter to zero in case of successful operation, or to an application-specific error code otherwise.
   */
  public int operationStatus = 0;

  public SAMLSPServerResourceReadEvent(Object source) {
    super(source);
  }
}
