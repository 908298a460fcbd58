/*
 * Result record for a qualified-status query, with public fields for qualified and trusted flags,
 * a service status string, and trust list, provider, service and history instance references.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

public class TElTSLManagerQualifiedStatusExResult extends DestructibleObject {
    public boolean Qualified;
    public String ServiceStatus;
    public TElTrustServiceStatusList TSL;
    public TElTSLTSPType TSP;
    public TElTSLTSPService TSPService;
    public TElTSLServiceHistoryInstance HistoryInstance;
    public boolean Trusted;
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }


}
