/*
 * Supplies a client pool with new TElDNSOverTLSClient instances, each given the requested server
 * address before being returned.
 */
package obnorix.SSLClient;

import obnorix.Base.TElCustomDNSClient;
import obnorix.Base.TElDNSClientPoolFactory;

class TElDNSOverTLSFactory extends TElDNSClientPoolFactory {
    public TElDNSOverTLSFactory() {
    }

    @Override
    public TElCustomDNSClient createClient(String serverAddress) {
        TElCustomDNSClient result = null;
        result = new TElDNSOverTLSClient();
        result.setAddress(serverAddress);
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static  {
        TElDNSOverTLSFactory.fpc_init_typed_consts_helper();
    }
}
