/*
 * Event that carries a file's path, size and source, plus a writable localPath and a writable
 * action code.
 */
package obnorix;

public class ArchiveWriterPrepareFileEvent extends java.util.EventObject
{
  public String path = null;
  public long fileSize = 0;
  public int dataSource = 0;
  public String localPath = null;
  public int action = 0;

  public ArchiveWriterPrepareFileEvent(Object obj)
  {
    super(obj);
  }
}
