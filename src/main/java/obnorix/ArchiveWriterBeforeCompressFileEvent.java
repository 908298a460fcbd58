/*
 * Event that carries a file's path, size and data source code before that file is compressed.
 */
package obnorix;

public class ArchiveWriterBeforeCompressFileEvent extends java.util.EventObject
{
  public String path = null;
  public long fileSize = 0;
  public int dataSource = 0;

  public ArchiveWriterBeforeCompressFileEvent(Object obj)
  {
    super(obj);
  }
}
