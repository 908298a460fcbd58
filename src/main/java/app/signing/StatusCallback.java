/*
 * Called with two status text lines and a boolean cancel array.
 */
package app.signing;

public interface StatusCallback {
	public void notifyStatus(String line1, String line2, boolean[] cancel);
}
