/*
 * Event pairing a notification ID string with a parameter string, both null until they are set.
 */
package obnorix;

public class ArchiveReaderNotificationEvent extends java.util.EventObject
{
  public String eventID = null;
  public String eventParam = null;

  public ArchiveReaderNotificationEvent(Object obj)
  {
    super(obj);
  }
}
