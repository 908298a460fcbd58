package obnorix.PDF;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Identifiers of the PDF security handlers: the Adobe attribute that archives revocation
 * information (CRLs and OCSP responses) in a signature's signed attributes.
 */
public final class SBPDFSecurity {

    public static final TByteArrayConst SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL =
            TByteArrayConst.assign(SBStrUtils.strToOID("1.2.840.113583.1.1.8"));

    private SBPDFSecurity() {
    }
}
