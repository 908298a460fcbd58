/*
 * Plain holder for a qualified-status lookup result: the trust list, TSP, service, history
 * instance and status string matched, with no logic of its own.
 */
package obnorix.XMLSecurity;

import app.crypto.support.EventSender;

public class TElTSLManagerQualifiedStatusExResult extends EventSender {

    static {
        fpc_init_typed_consts_helper();
    }

    
    
    public static void fpc_init_typed_consts_helper() {

    }

    
    public TElTSLManagerQualifiedStatusExResult(
            
    ) {
    }
    public TElTrustServiceStatusList TSL;

    public TElTSLServiceHistoryInstance HistoryInstance;

    public TElTSLTSPType TSP;

    public TElTSLTSPService TSPService;

    public String QualifiedStatus;
}
