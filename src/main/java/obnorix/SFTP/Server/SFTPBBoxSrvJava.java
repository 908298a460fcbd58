/*
 * Empty public class with only a default constructor and no state.
 */
package obnorix.SFTP.Server;

public final class SFTPBBoxSrvJava {
  public SFTPBBoxSrvJava() {
    super();
  }
}
