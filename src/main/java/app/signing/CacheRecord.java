/*
 * Plain mutable holder of a name, size, byte content and compressed flag, with no behaviour of its
 * own.
 */
package app.signing;

public final class CacheRecord {
	public String name;
	public long size;
	public byte[] content;
	public boolean compressed;
}
