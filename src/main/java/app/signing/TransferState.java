/*
 * Mutable record of a transfer's handler, completion flag and byte count.
 */
package app.signing;

public final class TransferState
{
	public CertificateSpec handler;

	public boolean done;

	public long bytes;
}
