package obnorix;

/**
  *  Fired when a timestamp request is made.
  *
 **/
public class DCAuthWebServerTimestampRequestEvent extends java.util.EventObject {

  /**
  *  The address of the timestamping server.
  *
 **/
  public String TSA;

  /**
  *  The timestamp request itself.
  *
 **/
  public String timestampRequest;

  /**
  *  The timestamp response.
  *
 **/
  public String timestampResponse;

  /**
  *  Set to true to suppress the default handling.
  *
 **/
  public boolean suppressDefault;

  public DCAuthWebServerTimestampRequestEvent(Object source) {
    super(source);
    TSA = null;
    // Request and response both start null until filled in.
    timestampRequest = null;
    timestampResponse = null;
    // suppressDefault starts false, so default handling stays on unless a listener sets it true.
    suppressDefault = false;
  }
}
