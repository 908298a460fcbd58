/*
 * Plain mutable holder for one entry's URI, hash, comment and label strings.
 */
package app.signing;

public final class EntryInfo {

	public String uri;

	public String hash;

	public String comment;

	public String label;

}
