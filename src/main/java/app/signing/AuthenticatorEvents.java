/*
 * Declares five callbacks that report authentication stages for a package: overall start, custom
 * start, each attempt's start and result, and verification of supplied data.
 */
package app.signing;

public interface AuthenticatorEvents {
  void fireAuthAttemptResult(String package_, String name, int[] status, String[] settings);

  void fireAuthAttemptStart(String package_, String name, String args);

  void fireAuthStart(String package_, String[] methods);

  void fireAuthVerify(String package_, String name, String args, String data, boolean[] verify);

  void fireCustomAuthStart(String package_, String name2, String[] appIdAndPassword, String[] messages);
}
