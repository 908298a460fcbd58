/*
 * Event carrying a recipient's public key hash and a flag saying whether a matching certificate
 * was found.
 */
package obnorix;

public class ArchiveReaderRecipientFoundEvent extends java.util.EventObject
{
  public String publicKeyHash = null;
  public boolean certFound = false;

  public ArchiveReaderRecipientFoundEvent(Object obj)
  {
    super(obj);
  }
}
