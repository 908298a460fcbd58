/*
 * Reports the owning IMAP session's total received byte count as a timestamp, or 0 while no client
 * exists.
 */
package app.signing;

public final class BytesReceivedCounter implements Timestamped
{
    public final ImapMailSession owner;
    
    @Override
    public final long getTimestamp()
    {
        return (owner.imapClient == null) ? 0 : owner.imapClient.getTotalBytesReceived();
    }
    
    public BytesReceivedCounter(ImapMailSession owner)
    {
    	super();
        this.owner = owner;
    }
}
