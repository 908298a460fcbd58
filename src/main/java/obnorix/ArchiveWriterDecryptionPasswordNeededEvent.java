/*
 * Event naming what a decryption password is needed for, with a writable cancel flag that starts
 * false.
 */
package obnorix;

public class ArchiveWriterDecryptionPasswordNeededEvent extends java.util.EventObject
{
  public String passwordTarget = null;
  public boolean cancel = false;

  public ArchiveWriterDecryptionPasswordNeededEvent(Object obj)
  {
    super(obj);
  }
}
