package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPArchiveRequest;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCancelRequest;
import obnorix.KMIP.TElKMIPCertifyRequest;
import obnorix.KMIP.TElKMIPCheckRequest;
import obnorix.KMIP.TElKMIPCreateKeyPairRequest;
import obnorix.KMIP.TElKMIPCreateRequest;
import obnorix.KMIP.TElKMIPCryptographicAlgorithmAttribute;
import obnorix.KMIP.TElKMIPCryptographicDomainParametersAttribute;
import obnorix.KMIP.TElKMIPCryptographicLengthAttribute;
import obnorix.KMIP.TElKMIPCryptographicUsageMaskAttribute;
import obnorix.KMIP.TElKMIPObjectGroupAttribute;
import obnorix.KMIP.TElKMIPX509CertificateIdentifierAttribute;
import obnorix.KMIP.TElKMIPX509CertificateIssuerAttribute;
import obnorix.KMIP.TElKMIPX509CertificateSubjectAttribute;
import obnorix.PKI.TElCertificateRequest;

public class TElKMIPSimpleServer extends TSBBaseObject {
    protected TSBKMIPSimpleServerCheckEvent FOnCheck = new TSBKMIPSimpleServerCheckEvent();
    protected TSBKMIPSimpleServerArchiveObjectEvent FOnArchiveObject = new TSBKMIPSimpleServerArchiveObjectEvent();
    protected TSBKMIPSimpleServerCancelEvent FOnCancel = new TSBKMIPSimpleServerCancelEvent();

    public final void doCustomArchiveObject(DestructibleObject Sender, long RequestId, TElKMIPArchiveRequest Request, TSBInteger ResultStatus) {
        // A nonzero starting status means that with no handler assigned the request always gets a
        // failure response. A handler must set ResultStatus to 0 to report success.
        TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
        if (this.FOnArchiveObject.method.handler != null)
            this.FOnArchiveObject.invoke(Sender, RequestId, Request.getUniqueIdentifier(), ResultStatus);
        if (TSBInteger.not_equal(ResultStatus, 0))
            ((TElKMIPServer) (Sender)).baseFailureResponse(Request.getOperation(), TSBInteger.assign(ResultStatus), Request.getUniqueID());
        else
            ((TElKMIPServer) (Sender)).archiveObject(0, Request.getUniqueIdentifier(), Request.getUniqueID(), null, null);
    }

    public final void doCustomCancel(DestructibleObject Sender, long RequestId, TElKMIPCancelRequest Request, TSBInteger ResultStatus) {
        TSBInteger CancellationResult = new TSBInteger();
        // Same nonzero default as archive. CancellationResult is filled in only by a handler, and
        // its value after the handler is what the cancel response reports.
        TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
        if (this.FOnCancel.method.handler != null)
            this.FOnCancel.invoke(Sender, RequestId, Request.getAsyncCorrelationValue(), CancellationResult, ResultStatus);
        if (TSBInteger.not_equal(ResultStatus, 0))
            ((TElKMIPServer) (Sender)).baseFailureResponse(Request.getOperation(), TSBInteger.assign(ResultStatus), Request.getUniqueID());
        else
            ((TElKMIPServer) (Sender)).cancel(0, Request.getAsyncCorrelationValue(), TSBInteger.assign(CancellationResult), Request.getUniqueID(), null);
    }

    public final void doCustomCertify(DestructibleObject Sender, long RequestId, TElKMIPCertifyRequest Request, TSBInteger ResultStatus) {
        TSBBoolean Rejected = new TSBBoolean();
        TSBString NewKeyId = new TSBString();
        TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
        TElX509Certificate Certificate = new TElX509Certificate(null);
        // set only when a certificate was generated; failure responses have already been sent otherwise
        boolean Generated = false;
        try {
            // The id is allocated before any parsing because it is passed by reference to the
            // generate and after hooks. Its value after them is what the certify response reports.
            TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(NewKeyId);
            // Each template attribute is optional. A missing one leaves that certificate field as
            // the new certificate had it.
            TElKMIPAttribute Attr = Request.getTemplateAttribute().getItemByName("X.509 Certificate Identifier", 0);
            if (Attr != null)
                Certificate.setSerialNumber(((TElKMIPX509CertificateIdentifierAttribute) (Attr)).getCertificateSerialNumber());
            Attr = Request.getTemplateAttribute().getItemByName("X.509 Certificate Issuer", 0);
            if (Attr != null) {
                try {
                    Certificate.getIssuerRDN().loadFromBuffer(((TElKMIPX509CertificateIssuerAttribute) (Attr)).getIssuerDistinguishedName(), 0, ((TElKMIPX509CertificateIssuerAttribute) (Attr)).getIssuerDistinguishedName() != null ? ((TElKMIPX509CertificateIssuerAttribute) (Attr)).getIssuerDistinguishedName().length : 0, false);
                } catch (Throwable ignored) {
                }
            }
            Attr = Request.getTemplateAttribute().getItemByName("X.509 Certificate Subject", 0);
            if (Attr != null) {
                try {
                    Certificate.getSubjectRDN().loadFromBuffer(((TElKMIPX509CertificateSubjectAttribute) (Attr)).getSubjectDistinguishedName(), 0, ((TElKMIPX509CertificateSubjectAttribute) (Attr)).getSubjectDistinguishedName() != null ? ((TElKMIPX509CertificateSubjectAttribute) (Attr)).getSubjectDistinguishedName().length : 0, false);
                } catch (Throwable ignored) {
                }
            }
            Attr = Request.getTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
            if (Attr != null)
                obnorix.KMIP.SBKMIPCommon.setCertificateKeyUsage(((TElKMIPCryptographicUsageMaskAttribute) (Attr)).getValue(), Certificate);
            // Validity runs from the current time to one year later.
            Certificate.setValidFrom(SBDateUtils.dateTimeNow());
            Certificate.setValidTo(SBDateUtils.dateTimeAddYears(Certificate.getValidFrom(), 1));
            Attr = Request.getTemplateAttribute().getItemByName("Object Group", 0);
            if (Attr != null) {
                ((TElKMIPObjectGroupAttribute) (Attr)).getValue();
            }
            if ((Request.getCertificateRequest() != null) && (Request.getCertificateRequest().length > 0)) {
                TElCertificateRequest Req = new TElCertificateRequest(null);
                try {
                    // Type 2 is read with loadFromBuffer and type 3 with loadFromBufferPEM. Both
                    // then copy the request's subject and extensions over whatever the template
                    // attributes set above.
                    switch (Request.getCertificateRequestType()) {
                        case 2: {
                            Req.loadFromBuffer(Request.getCertificateRequest());
                            Certificate.getSubjectRDN().assign(Req.getSubject());
                            Certificate.getExtensions().assign(Req.getExtensions());
                            TSBBoolean.assign(false).fpcDeepCopy(Rejected);
                            doBeforeGenerateCertificate(Sender, RequestId, Request.getUniqueIdentifier(), Certificate, Req, Rejected);
                            if (TSBBoolean.not(Rejected)) {
                                doGenerateCertificate(Sender, RequestId, Request.getUniqueIdentifier(), Certificate, Req, NewKeyId, ResultStatus);
                                Generated = true;
                            } else
                                TSBInteger.assign(((TElKMIPServer) (Sender)).failureResponse(Request.getOperation(), 12, "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                        }
                        break;
                        case 3: {
                            Req.loadFromBufferPEM(Request.getCertificateRequest());
                            Certificate.getSubjectRDN().assign(Req.getSubject());
                            Certificate.getExtensions().assign(Req.getExtensions());
                            TSBBoolean.assign(false).fpcDeepCopy(Rejected);
                            doBeforeGenerateCertificate(Sender, RequestId, Request.getUniqueIdentifier(), Certificate, Req, Rejected);
                            if (TSBBoolean.not(Rejected)) {
                                doGenerateCertificate(Sender, RequestId, Request.getUniqueIdentifier(), Certificate, Req, NewKeyId, ResultStatus);
                                Generated = true;
                            } else
                                TSBInteger.assign(((TElKMIPServer) (Sender)).failureResponse(Request.getOperation(), 12, "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                        }
                        break;
                        case 1:
                        case 4: {
                            TSBInteger.assign(((TElKMIPServer) (Sender)).failureResponse(Request.getOperation(), 5, "Operation not supported", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                        }
                        break;
                        default: {
                            TSBInteger.assign(((TElKMIPServer) (Sender)).failureResponse(Request.getOperation(), 7, "Invalid certificate request type", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                        }
                    }
                } finally {
                    // Req is freed on every path, including the branches that never load it.
                    Object[] copy1 = {Req};
                    SBUtils.freeAndNil(copy1);
                    Req = (TElCertificateRequest) copy1[0];
                }
            } else {
                TSBBoolean.assign(false).fpcDeepCopy(Rejected);
                // With no certificate request the hooks receive null for it, and the certificate
                // carries only what the template attributes supplied.
                doBeforeGenerateCertificate(Sender, RequestId, Request.getUniqueIdentifier(), Certificate, null, Rejected);
                if (TSBBoolean.not(Rejected)) {
                    doGenerateCertificate(Sender, RequestId, Request.getUniqueIdentifier(), Certificate, null, NewKeyId, ResultStatus);
                    Generated = true;
                } else
                    TSBInteger.assign(((TElKMIPServer) (Sender)).failureResponse(Request.getOperation(), 12, "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
            }
        } finally {
            // The certificate is freed here whether or not generation succeeded. The response code
            // below uses only NewKeyId and ResultStatus, so nothing after this block may touch
            // Certificate.
            Object[] copy1 = {Certificate};
            SBUtils.freeAndNil(copy1);
            Certificate = (TElX509Certificate) copy1[0];
        }
        // Every path that leaves Generated false has already sent its own failure response and
        // copied that call's result into ResultStatus, so nothing more is sent. Generated is set
        // even when the generate hook left a nonzero status, and that status then takes the
        // failure branch below.
        if (Generated) {
            doAfterGenerateCertificate(Sender, RequestId, NewKeyId, ResultStatus);
            if (TSBInteger.not_equal(ResultStatus, 0))
                ((TElKMIPServer) (Sender)).baseFailureResponse(Request.getOperation(), TSBInteger.assign(ResultStatus), Request.getUniqueID());
            else
                ((TElKMIPServer) (Sender)).certify(0, TSBString.assign(NewKeyId), null, Request.getUniqueID(), null, null);
        }
    }

    public final void doCustomCheck(DestructibleObject Sender, long RequestId, TElKMIPCheckRequest Request, TSBInteger ResultStatus) {
        TSBLong UsageLimitsCount = new TSBLong();
        TSBInteger CryptographicUsageMask = new TSBInteger();
        TSBInteger LeaseTime = new TSBInteger();
        // Nonzero default: without an OnCheck handler the check always fails.
        TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
        // The three limits start from the request so a handler sees what the client asked for and
        // may change them. The values left after the handler decide the response form.
        TSBLong.assign(Request.getUsageLimitsCount()).fpcDeepCopy(UsageLimitsCount);
        TSBInteger.assign(Request.getCryptographicUsageMask()).fpcDeepCopy(CryptographicUsageMask);
        TSBInteger.assign(Request.getLeaseTime()).fpcDeepCopy(LeaseTime);
        if (this.FOnCheck.method.handler != null)
            this.FOnCheck.invoke(Sender, RequestId, Request.getUniqueIdentifier(), UsageLimitsCount, CryptographicUsageMask, LeaseTime, ResultStatus);
        if (TSBInteger.not_equal(ResultStatus, 0))
            ((TElKMIPServer) (Sender)).baseFailureResponse(Request.getOperation(), TSBInteger.assign(ResultStatus), Request.getUniqueID());
        else {
            // Any nonzero limit after the handler produces a status-1 response carrying all three
            // values. Only when all are zero is a plain status-0 response sent. For example, mask
            // 0, lease 0 and usage count 10 still takes the status-1 branch.
            if ((TSBLong.not_equal(UsageLimitsCount, 0L)) || (TSBInteger.not_equal(CryptographicUsageMask, 0)) || (TSBInteger.not_equal(LeaseTime, 0)))
                ((TElKMIPServer) (Sender)).check(1, Request.getUniqueIdentifier(), TSBInteger.assign(CryptographicUsageMask), TSBLong.assign(UsageLimitsCount), TSBInteger.assign(LeaseTime), Request.getUniqueID(), null, null);
            else
                ((TElKMIPServer) (Sender)).check(0, Request.getUniqueIdentifier(), Request.getUniqueID(), null, null);
        }
    }

    public final void doCustomCreateKeyPair(DestructibleObject Sender, long RequestId, TElKMIPCreateKeyPairRequest Request, TSBInteger ResultStatus) {
        TSBInteger Algorithm = new TSBInteger();
        TSBInteger Length = new TSBInteger();
        TSBInteger Curve = new TSBInteger();
        TSBBoolean Rejected = new TSBBoolean();
        TSBString PublicKeyId = new TSBString();
        TSBString PrivateKeyId = new TSBString();
        String ObjectGroup;
        TElKMIPAttribute Attribute;
        TElKMIPAttribute Attribute2;
        // For length, the public template wins, then the common one, then 0. The private template
        // is read only to reject a mismatch when the public value exists. If the public value is
        // absent, a private-only value is ignored.
        Attribute = Request.getPublicKeyTemplateAttribute().getItemByName("Cryptographic Length", 0);
        if (Attribute == null) {
            Attribute2 = Request.getCommonTemplateAttribute().getItemByName("Cryptographic Length", 0);
            if (Attribute2 == null)
                TSBInteger.assign(0).fpcDeepCopy(Length);
            else
                TSBInteger.assign(((TElKMIPCryptographicLengthAttribute) (Attribute2)).getValue()).fpcDeepCopy(Length);
        } else {
            TSBInteger.assign(((TElKMIPCryptographicLengthAttribute) (Attribute)).getValue()).fpcDeepCopy(Length);
            Attribute2 = Request.getPrivateKeyTemplateAttribute().getItemByName("Cryptographic Length", 0);
            if (Attribute2 != null) {
                if (TSBInteger.not_equal(Length, ((TElKMIPCryptographicLengthAttribute) (Attribute2)).getValue())) {
                    // Failing here returns before any hook runs, and ResultStatus holds what
                    // failureResponse returned.
                    TSBInteger.assign(((TElKMIPServer) (Sender)).failureResponse(Request.getOperation(), 7, "Cryptographic length in public and private attributes not same", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                    return;
                }
            }
        }
        // Algorithm follows the same precedence and mismatch rule as length, with 0 when no
        // template has it.
        Attribute = Request.getPublicKeyTemplateAttribute().getItemByName("Cryptographic Algorithm", 0);
        int algValue = 0;
        if (Attribute == null) {
            Attribute2 = Request.getCommonTemplateAttribute().getItemByName("Cryptographic Algorithm", 0);
            if (Attribute2 == null)
                algValue = 0;
            else
                algValue = ((TElKMIPCryptographicAlgorithmAttribute) (Attribute2)).getValue();
        } else {
            algValue = ((TElKMIPCryptographicAlgorithmAttribute) (Attribute)).getValue();
            Attribute2 = Request.getPrivateKeyTemplateAttribute().getItemByName("Cryptographic Algorithm", 0);
            if (Attribute2 != null) {
                if (((TElKMIPCryptographicAlgorithmAttribute) (Attribute2)).getValue() != algValue) {
                    TSBInteger.assign(((TElKMIPServer) (Sender)).failureResponse(Request.getOperation(), 7, "Cryptographic algorithm in public and private attributes not same", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                    return;
                }
            }
        }
        TSBInteger.assign(obnorix.KMIP.SBKMIPCommon.publicKeyAlgorithmFromKMIP(algValue)).fpcDeepCopy(Algorithm);
        // -1 marks no curve. It stays so for algorithm values outside the three tested below, or
        // when neither the private nor the common template carries domain parameters.
        TSBInteger.assign(-1).fpcDeepCopy(Curve);
        if ((algValue == 6) || (algValue == 14) || (algValue == 26)) {
            // Unlike length and algorithm, domain parameters come from the private template first
            // and fall back to the common one. The public template is never read for them.
            Attribute2 = Request.getPrivateKeyTemplateAttribute().getItemByName("Cryptographic Domain Parameters", 0);
            if (Attribute2 == null) {
                Attribute2 = Request.getCommonTemplateAttribute().getItemByName("Cryptographic Domain Parameters", 0);
                if (Attribute2 != null)
                    TSBInteger.assign(obnorix.KMIP.SBKMIPCommon.ellipticCurveFromKMIP(((TElKMIPCryptographicDomainParametersAttribute) (Attribute2)).getRecommendedCurve())).fpcDeepCopy(Curve);
            } else
                TSBInteger.assign(obnorix.KMIP.SBKMIPCommon.ellipticCurveFromKMIP(((TElKMIPCryptographicDomainParametersAttribute) (Attribute2)).getRecommendedCurve())).fpcDeepCopy(Curve);
        }
        Attribute2 = Request.getCommonTemplateAttribute().getItemByName("Object Group", 0);
        if (Attribute2 == null)
            ObjectGroup = "";
        else
            ObjectGroup = ((TElKMIPObjectGroupAttribute) (Attribute2)).getValue();
        // Rejected is reset before the before-hook, so the hook must set it true to reject. The
        // hook may also change Algorithm, Length and Curve, and the values it leaves are what get
        // generated.
        TSBBoolean.assign(false).fpcDeepCopy(Rejected);
        doBeforeGenerateKeyPair(Sender, RequestId, Algorithm, Length, Curve, Rejected);
        if (TSBBoolean.not(Rejected)) {
            // ResultStatus is seeded only after the hook accepts. On rejection it holds the value
            // returned by failureResponse instead.
            TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
            TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(PublicKeyId);
            // The public id must exist first because it is passed in when generating the private
            // id.
            TSBString.assign(generateUniqueIdentifier(TSBString.assign(PublicKeyId))).fpcDeepCopy(PrivateKeyId);
            doGenerateKeyPair(Sender, RequestId, TSBInteger.assign(Algorithm), TSBInteger.assign(Length), TSBInteger.assign(Curve), ObjectGroup, PublicKeyId, PrivateKeyId, ResultStatus);
            doAfterGenerateKeyPair(Sender, RequestId, PublicKeyId, PrivateKeyId, ResultStatus);
            if (TSBInteger.not_equal(ResultStatus, 0))
                ((TElKMIPServer) (Sender)).baseFailureResponse(Request.getOperation(), TSBInteger.assign(ResultStatus), Request.getUniqueID());
            else
                ((TElKMIPServer) (Sender)).createKeyPair(0, TSBString.assign(PublicKeyId), TSBString.assign(PrivateKeyId), null, null, Request.getUniqueID(), null, null);
        } else
            TSBInteger.assign(((TElKMIPServer) (Sender)).failureResponse(Request.getOperation(), 12, "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
    }

    public final void doCustomCreateObject(DestructibleObject Sender, long RequestId, TElKMIPCreateRequest Request, TSBInteger ResultStatus) {
        TSBInteger Algorithm = new TSBInteger();
        TSBInteger Length = new TSBInteger();
        TSBBoolean Rejected = new TSBBoolean();
        TSBString NewKeyId = new TSBString();
        String ObjectGroup;
        // A missing length becomes 0. Length is passed with the algorithm value into the symmetric
        // mapping, so the mapped algorithm can depend on it.
        TElKMIPAttribute Attribute = Request.getTemplateAttribute().getItemByName("Cryptographic Length", 0);
        if (Attribute == null)
            TSBInteger.assign(0).fpcDeepCopy(Length);
        else
            TSBInteger.assign(((TElKMIPCryptographicLengthAttribute) (Attribute)).getValue()).fpcDeepCopy(Length);
        Attribute = Request.getTemplateAttribute().getItemByName("Cryptographic Algorithm", 0);
        TSBInteger.assign(SBKMIPCommon.symmetricKeyAlgorithmFromKMIP(Attribute == null ? 0 : ((TElKMIPCryptographicAlgorithmAttribute) (Attribute)).getValue(), Length)).fpcDeepCopy(Algorithm);
        Attribute = Request.getTemplateAttribute().getItemByName("Object Group", 0);
        if (Attribute == null)
            ObjectGroup = "";
        else
            ObjectGroup = ((TElKMIPObjectGroupAttribute) (Attribute)).getValue();
        TSBBoolean.assign(false).fpcDeepCopy(Rejected);
        // As for key pairs, the hook can alter Algorithm and Length before generation, and a
        // rejection skips id allocation entirely.
        doBeforeGenerateKey(Sender, RequestId, Algorithm, Length, Rejected);
        if (TSBBoolean.not(Rejected)) {
            TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
            TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(NewKeyId);
            doGenerateKey(Sender, RequestId, TSBInteger.assign(Algorithm), TSBInteger.assign(Length), ObjectGroup, NewKeyId, ResultStatus);
            doAfterGenerateKey(Sender, RequestId, NewKeyId, ResultStatus);
            if (TSBInteger.not_equal(ResultStatus, 0))
                ((TElKMIPServer) (Sender)).baseFailureResponse(Request.getOperation(), TSBInteger.assign(ResultStatus), Request.getUniqueID());
            else
                ((TElKMIPServer) (Sender)).createObject(0, Request.getObjectType(), TSBString.assign(NewKeyId), null, Request.getUniqueID(), null, null);
        } else
            TSBInteger.assign(((TElKMIPServer) (Sender)).failureResponse(Request.getOperation(), 12, "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
    }

}
