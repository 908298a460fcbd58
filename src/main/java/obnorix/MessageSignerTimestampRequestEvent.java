/*
 * Event with TSA, timestampRequest and timestampResponse strings, all null at first, and a
 * suppressDefault flag that starts false.
 */
package obnorix;

public class MessageSignerTimestampRequestEvent extends java.util.EventObject {

  public String TSA;

  public String timestampRequest;

  public String timestampResponse;

  public boolean suppressDefault;

  public MessageSignerTimestampRequestEvent(Object source) {
    super(source);
    TSA = null;
    timestampRequest = null;
    timestampResponse = null;
    suppressDefault = false;
  }
}
