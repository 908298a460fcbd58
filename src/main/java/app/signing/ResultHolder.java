/*
 * Mutable holder for a completion flag and a DavEntry result.
 */
package app.signing;

public final class ResultHolder {

	public boolean complete;
	public DavEntry result;
}
