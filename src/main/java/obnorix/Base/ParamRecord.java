/*
 * Mutable record of one name and one value, whose static initializer calls a helper with an empty
 * body.
 */
package obnorix.Base;

import app.crypto.support.EventSender;

class ParamRecord extends EventSender {

public String Name;
public String Value;

static {
ParamRecord.fpc_init_typed_consts_helper();
}

public ParamRecord()
{
}

public static void fpc_init_typed_consts_helper()
{
}

}
