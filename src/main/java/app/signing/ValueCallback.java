/*
 * Declares a callback that receives one string value.
 */
package app.signing;

public interface ValueCallback {
	void onValue(String value);
}
