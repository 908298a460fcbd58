/*
 * Single-method callback reporting an authentication event with host, user and text.
 */
package app.signing;

public interface AuthEventListener
{
	void onAuth(int transferred, String host, java.lang.String user, java.lang.String authText, int[] maxDataToSend);
}
