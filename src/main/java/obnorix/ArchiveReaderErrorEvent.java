/*
 * Event carrying a numeric error code and a text description, which start as 0 and null.
 */
package obnorix;

public class ArchiveReaderErrorEvent extends java.util.EventObject
{
  public int errorCode = 0;
  public String description = null;

  public ArchiveReaderErrorEvent(Object obj)
  {
    super(obj);
  }
}
