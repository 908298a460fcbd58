/*
 * WebSocket option that leaves messages unchanged: encode and decode each return the copy that
 * clone_2 makes of the given message. clone_3 creates a new extension and copies this one into it
 * through assign.
 */
package obnorix.HTTPCommon;

public class TElWebSocketExtension extends TElWebSocketOption {

    static {
        fpc_init_typed_consts_helper();
    }

    public TElWebSocketExtension clone_3() {
        TElWebSocketExtension Result;

        Result = new TElWebSocketExtension();
        Result.assign(this);
        return Result;
    }

    public TElWebSocketMessage decode(TElWebSocketMessage message) {
        return message.clone_2(); // no transformation
    }

    public TElWebSocketMessage encode(TElWebSocketMessage message) {
        return message.clone_2(); // no transformation
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElWebSocketExtension() {
        super();
    }

    public TElWebSocketExtension(int AExtensionID) {
        super(AExtensionID);
    }
}
