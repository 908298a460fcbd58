/*
 * Event raised before extraction. Besides path, size and source, it carries two writable fields,
 * an extraction path and a skip flag, which start as null and false.
 */
package obnorix;

public class ArchiveReaderBeforeExtractFileEvent extends java.util.EventObject
{
  public String path = null;
  public long fileSize = 0;
  public int dataSource = 0;
  public String extractionPath = null;
  public boolean skip = false;

  public ArchiveReaderBeforeExtractFileEvent(Object obj)
  {
    super(obj);
  }
}
