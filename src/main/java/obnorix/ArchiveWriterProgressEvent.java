/*
 * Progress event with per-item and overall processed and total counts, plus a writable cancel
 * flag.
 */
package obnorix;

public class ArchiveWriterProgressEvent extends java.util.EventObject
{
  public long processed = 0;
  public long total = 0;
  public long overallProcessed = 0;
  public long overallTotal = 0;
  public boolean cancel = false;

  public ArchiveWriterProgressEvent(Object obj)
  {
    super(obj);
  }
}
