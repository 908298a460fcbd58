/*
 * Event that carries a file's archive path, its size and its data source code, in public fields
 * that are read after extraction.
 */
package obnorix;

public class ArchiveReaderAfterExtractFileEvent extends java.util.EventObject
{
  public String path = null;
  public long fileSize = 0;
  public int dataSource = 0;

  public ArchiveReaderAfterExtractFileEvent(Object obj)
  {
    super(obj);
  }
}
