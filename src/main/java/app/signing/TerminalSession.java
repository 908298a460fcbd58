/*
 * Pairs an SSH client with its terminal info, captured once at construction, and a byte buffer
 * that starts empty.
 */
package app.signing;

import obnorix.SSH.Client.TElSimpleSSHClient;
import obnorix.SSH.TElTerminalInfo;

public final class TerminalSession extends MessageBase {
   public final TElSimpleSSHClient client;
   public byte[] buffer;
   public final TElTerminalInfo terminalInfo;

   public TerminalSession(TElSimpleSSHClient client) {
      this.buffer = new byte[0];
      this.client = client;
      // A null client gives null terminal info instead of failing.
      this.terminalInfo = this.client != null ? this.client.getTerminalInfo() : null;
   }
}
