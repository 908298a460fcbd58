/*
 * Event carrying a recipient's public key hash and a flag saying whether a matching certificate
 * was found.
 */
package obnorix;

public class ArchiveWriterRecipientFoundEvent extends java.util.EventObject
{
  public String publicKeyHash = null;
  public boolean certFound = false;

  public ArchiveWriterRecipientFoundEvent(Object obj)
  {
    super(obj);
  }
}
