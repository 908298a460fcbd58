/*
 * Wraps a single TSBTerminalChangeNotificationEvent field, E, which is built with its no-argument
 * constructor whenever this object is created.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;

public class TSBChangeNotification extends DestructibleObject {

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public TSBTerminalChangeNotificationEvent E = new TSBTerminalChangeNotificationEvent();
}
