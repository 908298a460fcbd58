/*
 * Event asking for a decision on an entry: a whatFor code, the entry and destination paths, a
 * description, and a writable action code that starts at 0.
 */
package obnorix;

public class ArchiveWriterActionNeededEvent extends java.util.EventObject
{
  public int whatFor = 0;
  public String entryPath = null;
  public String destPath = null;
  public String description = null;
  public int action = 0;

  public ArchiveWriterActionNeededEvent(Object obj)
  {
    super(obj);
  }
}
