/*
 * Holds one knock target: a port and a protocol code, 0 for TCP and 1 for UDP.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElPortKnockEntry extends DestructibleObject
{

protected int Port ;
protected int Protocol ;

static {
    fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {}
}
