package obnorix.SSLClient;

/**
 * Every override here only delegates to TElCustomSimpleSSLClient. This class adds no behaviour of
 * its own.
 */
public class TElSimpleSSLClient extends TElCustomSimpleSSLClient {
    public static void fpc_init_typed_consts_helper() {
    }

    /**
    * <p>Checks if there's data ready to be received from the connected peer.</p>
    * @param timeout The maximum period of time to wait for data to become
    * ready for receiving, in milliseconds.
    */
    @Override
    public boolean canReceive(int timeout) {
        return super.canReceive(timeout);
    }

    /**
    * <p>If True, the component uses internal TCP socket</p>
    */
    @Override
    public boolean getUseInternalSocket() {
        return super.getUseInternalSocket();
    }

    @Override
    public void setUseInternalSocket(boolean value) {
        super.setUseInternalSocket(value);
    }

    @Override
    public void open() {
        super.open();
    }

    @Override
    public void startTLS() {
        super.startTLS();
    }

    @Override
    public void stopTLS(boolean needShutdown) {
        super.stopTLS(needShutdown);
    }

    static  {
        TElSimpleSSLClient.fpc_init_typed_consts_helper();
    }
}
