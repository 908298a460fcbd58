/*
 * Implements a DNS client that sends queries over a TLS session held by a TElSimpleSSLClient.
 * activate takes the certificate validator and expected server domains from a
 * TElDNSOverTLSParameters sender and keeps them only while open() runs. During the handshake the
 * SSL client calls handleCertificateValidate, which checks the certificate with those values and
 * the hasAltName and checkDNSName helpers. performExchange then writes each length-prefixed query
 * and reads the length-prefixed reply, closing the session on any timeout or bad size. activate,
 * deactivate and getActive take the lock, and reading getActive can close a stale session.
 */
package obnorix.SSLClient;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.EElDNSClientError;
import obnorix.Base.EElDNSTimeoutError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomDNSClient;
import obnorix.Base.TElDNSOverTLSParameters;
import obnorix.Base.TElGeneralName;
import obnorix.Base.TElGeneralNames;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBHostRole;

/**
* <p>A DNS-over-TLS DNS client.</p>
*/
public class TElDNSOverTLSClient extends TElCustomDNSClient {
    /**
     * Set only for the duration of activate, so the validation callback can reach it; cleared to
     * null in activate's finally block.
     */
    protected TElX509CertificateValidator FCertValidator;
    /**
     * Written by handleCertificateValidate and read by activate after a failed open() to pick the
     * error code; nonzero only when the certificate passed validation but no DNS name matched.
     */
    protected int FReason;
    /**
     * Expected server domain names, also live only during activate and reset to an empty array
     * afterwards.
     */
    protected String[] FServerDomains;
    protected TElSimpleSSLClient FClient;

    @Override
    public void Destroy() {
        // Closes any open session before the SSL client is released below.
        deactivate(null);
        // The one-element array lets freeAndNil replace the reference, which is then copied back
        // into FClient.
        Object[] clientRef = new Object[] { FClient };
        SBUtils.freeAndNil(clientRef);
        FClient = (TElSimpleSSLClient) clientRef[0];
        super.Destroy();
    }

    /**
    * Instantiates a new object of {@link TElDNSOverTLSClient} class.
    */
    public TElDNSOverTLSClient() {
        this.FPort = 853;
        this.FStayActive = true;
        this.FClient = new TElSimpleSSLClient();
        // The handler is bound by method name and parameter types, so renaming or changing the
        // signature of handleCertificateValidate breaks certificate checking.
        this.FClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleCertificateValidate", new Class[] {EventSender.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
    }

    /**
    * Instantiates a new object of {@link TElDNSOverTLSClient} class.
    */
    public static TElDNSOverTLSClient create(Class cls) {
        // Looks up create__fpcvirtualclassmethod__ on the given class by name, copies that pointer
        // into m and invokes it, so the static method found on cls is the one that builds the
        // object.
        TElDNSOverTLSClient.CreateMethodPointer m = new TElDNSOverTLSClient.CreateMethodPointer();
        new TElDNSOverTLSClient.CreateMethodPointer(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(m);
        return m.invoke();
    }

    public static TElDNSOverTLSClient create__fpcvirtualclassmethod__(Class cls) {
        return new TElDNSOverTLSClient();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
    * <p>Connects to the DNS server.</p>
    */
    @Override
    public void activate(EventSender sender) {
        lock();
        try {
            if (!getActive()) {
                // A missing or wrongly typed sender fails before any connection attempt, because
                // the handshake callback cannot run without a validator.
                if (!(sender instanceof TElDNSOverTLSParameters) || ((TElDNSOverTLSParameters) sender).getCertValidator() == null) {
                    throw new EElDNSClientError(42836, "Cannot establish a TLS session without an X.509 certificate validator");
                }

                FCertValidator = ((TElDNSOverTLSParameters) sender).getCertValidator();
                FServerDomains = ((TElDNSOverTLSParameters) sender).getServerDomains();

                FClient.setAddress(FAddress);
                // Keeps only the low 16 bits of the port, e.g. 853 stays 853 while 65537 becomes
                // 1.
                FClient.setPort(FPort & 0xFFFF & 0xFFFF);
                FClient.setSocketTimeout(FTimeout);
                FClient.setEnabled(true);
                FClient.setUseIPv6(FUseIPv6);
                FClient.setUseSSLSessionResumption(true);
                FClient.getSocketBinding().assign(FBinding);

                try {
                    FClient.open();
                } catch (EObnoRixError e1) {
                    FClient.close(true);
                    // A nonzero FReason means the callback rejected the certificate for a DNS-name
                    // mismatch, so a certificate error is reported instead of the generic one.
                    if (FReason == 0) {
                        throw new EElDNSClientError(42837, e1.getErrorCode(), SBStrUtils.format("Cannot establish a secure session with a DNS server at %s:%d because of error \"%s\" (code %d)", new Object[] {FClient.getAddress(), FClient.getPort(), e1.getMessage(), e1.getErrorCode()}));
                    }
                    else {
                        throw new EElDNSClientError(42838, SBStrUtils.format("Cannot validate a TLS certificate for a DNS server at %s:%d", new Object[] {FClient.getAddress(), FClient.getPort()}));

                    }

                } catch (Exception e) {
                    FClient.close(true);
                    throw new EElDNSClientError(42837, SBStrUtils.format("Cannot establish a secure session with a DNS server at %s:%d because of error \"%s\" (code %d)", new Object[] {FClient.getAddress(), FClient.getPort(), e.getMessage(), 0}));
                }

            }
        }
        finally {
            // Runs even on failure, so a later handshake never sees a validator or domain list
            // from an earlier activate call.
            FCertValidator = null;
            FServerDomains = new String[] {};
            unlock();
        }

    }

    /**
     * Returns false when no expected domains are set or the certificate has no subject alternative
     * names, so an empty domain list rejects every certificate that reaches this check; true on
     * the first DNS name equal to any expected domain.
     */
    public final boolean checkDNSName(TElX509Certificate certificate) {
        boolean result = false;
        if ((FServerDomains != null ? FServerDomains.length : 0) == 0) {
            return result;
        }

        if (certificate.getExtensions() == null || certificate.getExtensions().getSubjectAlternativeName() == null) {
            return result;
        }

        TElGeneralNames names = certificate.getExtensions().getSubjectAlternativeName().getContent();
        for (int i = 0; i <= names.getCount() - 1; i++) {
            TElGeneralName name = names.getName(i);
            // only non-empty DNS names are compared against the expected server domains
            if (name.getIsEmpty() || name.getNameType().fpcOrdinal() != 1) {
                continue;
            }

            for (int j = 0; j <= (FServerDomains != null ? FServerDomains.length : 0) - 1; j++) {
                if (SBStrUtils.stringEquals(name.getDNSName(), FServerDomains[j], true)) {
                    return true;
                }
            }

        }

        return result;
    }

    /**
    * <p>Drops any open connection with the DNS server.</p>
    */
    @Override
    public void deactivate(EventSender sender) {
        lock();
        try {
            if (getActive()) {
                FClient.close(false);
            }
        }
        finally {
            unlock();
        }

    }

    /**
    * <p>True if the client is currently connected to the DNS server.</p>
    */
    @Override
    public boolean getActive() {
        boolean result = false;
        lock();
        try {
            result = FClient != null && FClient.getInternalSocket() != null && FClient.getInternalSocket().getState() == 4 && FClient.getActive();
            // Side effect: an idle connection that reports readable data (such as a peer close) or
            // cannot send is closed here. Reading Active can therefore drop the session.
            if (result && (FClient.getInternalSocket().canReceive(0) || !FClient.getInternalSocket().canSend(0))) {
                FClient.close(true);
                result = false;
            }

        }
        finally {
            unlock();
        }

        return result;
    }

    /**
    * <p>The address of the network interface that the client is bound to.</p>
    */
    @Override
    public String getBoundAddress() {
        String result = "";
        result = FClient != null && FClient.getInternalSocket() != null ? FClient.getInternalSocket().getBoundAddress() : SBStrUtils.EmptyString;
        return result;
    }

    /**
    * <p>The port of the network interface that the client is bound to.</p>
    */
    @Override
    public short getBoundPort() {
        short result = 0;
        // The port is masked and then narrowed to short, so ports above 32767 come back negative,
        // e.g. 50000 is returned as -15536.
        result = (short) (FClient != null && FClient.getInternalSocket() != null ? FClient.getInternalSocket().getBoundPort() & 0xFFFF : 0);
        return result;
    }

    /**
    * <p>True if the client uses IPv6 to communicate with the DNS server.</p>
    */
    @Override
    public boolean getUsingIPv6() {
        boolean result = false;
        result = FClient != null && FClient.getUsingIPv6();
        return result;
    }

    public final void handleCertificateValidate(EventSender sender, TElX509Certificate certificate, TElX509CertificateValidateResult validateResult) {
        FReason = 0;
        // Certificates other than the first in the chain are marked acceptable here; only the
        // chain's first certificate, or one with no chain, goes through the checks below.
        if (certificate.getChain() != null && certificate.getChain().getCertificate(0) != certificate) {
            validateResult.Validity = TSBCertificateValidity.cvOk;
            validateResult.Reason = 0;
            return;
        }

        // A certificate with an IP-address alternative name is checked against the connected
        // address with key usage ignored, and skips the DNS-name comparison.
        if (hasIPAddress(certificate)) {
            FCertValidator.setIgnoreSSLKeyUsage(true);
            FCertValidator.validateForSSL(certificate, SBStrUtils.EmptyString, FClient.getAddress(), TSBHostRole.hrServer, null, true, SBUtils.dateTimeUtcNow(), validateResult);
            return;
        }

        // Rejected without setting FReason, so activate reports this as a generic session error
        // rather than a certificate error.
        if (!hasDNSName(certificate)) {
            validateResult.Validity = TSBCertificateValidity.cvInvalid;
            validateResult.Reason = 512;
            return;
        }

        FCertValidator.validate(certificate, null, true, SBUtils.dateTimeUtcNow(), validateResult);
        // The name comparison only runs when the validator left a validity of ordinal 0, so an
        // earlier validation failure is reported as the validator set it.
        if (validateResult.Validity.fpcOrdinal() == 0 && !checkDNSName(certificate)) {
            validateResult.Validity = TSBCertificateValidity.cvInvalid;
            validateResult.Reason = 512;
            FReason = 512;
            return;
        }

    }

    /**
     * Returns true on the first non-empty alternative name whose type ordinal equals nameType's,
     * and false when the certificate has no extensions or no such name.
     */
    public final boolean hasAltName(TElX509Certificate certificate, TSBGeneralName nameType) {
        if (certificate.getExtensions() == null || certificate.getExtensions().getSubjectAlternativeName() == null) {
            return false;
        }

        TElGeneralNames names = certificate.getExtensions().getSubjectAlternativeName().getContent();
        for (int i = 0; i <= names.getCount() - 1; i++) {
            TElGeneralName name = names.getName(i);
            if (name.getIsEmpty()) {
                continue;
            }

            if (nameType.fpcOrdinal() == name.getNameType().fpcOrdinal()) {
                return true;
            }

        }

        return false;
    }

    public final boolean hasDNSName(TElX509Certificate certificate) {
        return hasAltName(certificate, TSBGeneralName.gnDNSName);
    }

    public final boolean hasIPAddress(TElX509Certificate certificate) {
        return hasAltName(certificate, TSBGeneralName.gnIPAddress);
    }

    @Override
    public byte[] performExchange(byte[] query, EventSender sender) {
        byte[] result = new byte[0];

        // Each step re-checks the remaining time and uses FTimeLeft as the wait or socket timeout,
        // so the whole exchange shares one time budget.
        checkIfTimeLeft();
        // constructing a DNS message
        byte[] dataToSend = (byte[]) ArrayHelper.setLength(new byte[0], new byte[2 + (query != null ? query.length : 0)], false, true);
        byte[][] dataToSendRef = new byte[][] {dataToSend};
        int[] positionRef = new int[] {0};
        // Writes the query length as a two-byte prefix at position 0 and leaves positionRef where
        // the query bytes start, e.g. a 29-byte query gives a 31-byte buffer.
        SBUtils.swapUInt16((short) ((query != null ? query.length : 0) & 0xFFFF), dataToSendRef, positionRef);
        dataToSend = dataToSendRef[0];
        SBUtils.sbMove(query, 0, dataToSend, positionRef[0], 0 +(query != null ? query.length : 0));
        if (!FClient.getInternalSocket().canSend(FTimeLeft)) {
            // Closing before throwing ensures the next activate opens a fresh session instead of
            // reusing one in an unknown state.
            FClient.close(true);
            throw new EElDNSTimeoutError();
        }

        // sending query with length prepended to the DNS server
        checkIfTimeLeft();
        FClient.setSocketTimeout(FTimeLeft);
        FClient.sendData(dataToSend, 0, 0 + (dataToSend != null ? dataToSend.length : 0));
        dataToSendRef = new byte[][] {dataToSend};
        SBUtils.releaseArray(dataToSendRef);
        dataToSend = dataToSendRef[0];
        // reading length
        checkIfTimeLeft();
        if (!FClient.canReceive(FTimeLeft)) {
            FClient.close(true);
            throw new EElDNSTimeoutError();
        }

        checkIfTimeLeft();
        FClient.setSocketTimeout(FTimeLeft);
        // Reuses the released send buffer as a two-byte holder for the reply length prefix.
        byte[] lengthBuf = (byte[]) ArrayHelper.setLength(dataToSend, new byte[2], false, true);
        FClient.receiveData(lengthBuf, 0, 2, false);
        int resultLength = SBUtils.swapUInt16(lengthBuf, 0) & 0xFFFF;
        byte[][] lengthBufRef = new byte[][] {lengthBuf};
        SBUtils.releaseArray(lengthBufRef);
        lengthBuf = lengthBufRef[0];
        // A DNS message header alone is 12 bytes, so any shorter announced length cannot be a
        // valid reply and the session is dropped.
        if (resultLength < 12) {
            FClient.close(true);
            throw new EElDNSClientError(42801, "Invalid DNS message size: %d (expected at least 12 bytes)", resultLength);
        }

        // reading reply
        checkIfTimeLeft();
        FClient.setSocketTimeout(FTimeLeft);
        result = (byte[]) ArrayHelper.setLength(result, new byte[resultLength], false, true);
        FClient.receiveData(result, 0, resultLength, false);
        // A reply shorter than the announced length is treated as a timeout, with the partial
        // buffer released first.
        if ((result != null ? result.length : 0) != resultLength) {
            FClient.close(true);
            byte[][] resultRef = new byte[][] {result};
            SBUtils.releaseArray(resultRef);
            result = resultRef[0];
            throw new EElDNSTimeoutError();
        }

        return result;
    }

    static  {
        TElDNSOverTLSClient.fpc_init_typed_consts_helper();
    }

    public static final class CreateMethodPointer extends MethodPointer {
        public CreateMethodPointer() {
        }

        public CreateMethodPointer(Object data, String methodName, Class[] rtype) {
            super(data, methodName, rtype);
        }

        public CreateMethodPointer(ClassTypeDescriptor cls) {
            super(cls);
        }

        public final TElDNSOverTLSClient invoke() {
            Object result = invokeObjectFunc(new Object[] {});
            return (TElDNSOverTLSClient) result;
        }
    }
}
