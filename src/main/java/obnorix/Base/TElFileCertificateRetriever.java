/*
 * Supplies certificates only through a caller-assigned FOnCertificateNeeded handler and claims
 * every location as supported.
 */
package obnorix.Base;

public class TElFileCertificateRetriever extends TElCustomCertificateRetriever {
    protected TSBCertificateRetrievalEvent FOnCertificateNeeded = new TSBCertificateRetrievalEvent();

    /**
     * Returns null when no handler is assigned. A certificate the handler returns with source 0 is
     * marked with source 3, while a nonzero source set by the handler is kept.
     */
    @Override
    public TElX509Certificate retrieveCertificate(TElX509Certificate issuerCertificate, TSBGeneralName subjectName, String location) {
        TElX509Certificate result = null;
        {
            if (FOnCertificateNeeded.method.method != null) {
                result = FOnCertificateNeeded.invoke(this, issuerCertificate, subjectName, location);
                if ((result != null) && (result.getSource() == 0)) {
                    result.setSource((short) 3);
                }
            }
        }
        return result;
    }

    @Override
    public boolean supportsLocation(TSBGeneralName subjectName, String location) {
        return true;
    }

    public TElFileCertificateRetriever() {
    }

    public TElFileCertificateRetriever(TSBBaseObject der_owner) {
        super(der_owner);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Returns a deep copy, so changing the result does not rebind the retriever's handler.
     */
    public TSBCertificateRetrievalEvent getOnCertificateNeeded() {
        TSBCertificateRetrievalEvent result = new TSBCertificateRetrievalEvent();
        FOnCertificateNeeded.fpcDeepCopy(result);
        return result;
    }

    /**
     * Copies value into the held event, so later changes to value do not reach the retriever.
     */
    public void setOnCertificateNeeded(TSBCertificateRetrievalEvent value) {
        value.fpcDeepCopy(FOnCertificateNeeded);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
