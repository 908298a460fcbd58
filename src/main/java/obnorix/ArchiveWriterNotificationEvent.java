/*
 * Event pairing a notification ID string with a parameter string, both null until they are set.
 */
package obnorix;

public class ArchiveWriterNotificationEvent extends java.util.EventObject
{
  public String eventID = null;
  public String eventParam = null;

  public ArchiveWriterNotificationEvent(Object obj)
  {
    super(obj);
  }
}
