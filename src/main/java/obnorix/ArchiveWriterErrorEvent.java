/*
 * Event carrying a numeric error code and a text description, which start as 0 and null.
 */
package obnorix;

public class ArchiveWriterErrorEvent extends java.util.EventObject
{
  public int errorCode = 0;
  public String description = null;

  public ArchiveWriterErrorEvent(Object obj)
  {
    super(obj);
  }
}
