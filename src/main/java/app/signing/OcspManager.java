/*
 * Keeps a list of per-certificate status entries next to a parsed OCSP response and converts
 * between the two forms. Entries come from parsing a loaded response, from an XML "OCSPEntries"
 * list when the bytes do not parse as a response, from addEntry, or from a response fetched over
 * HTTP from the OCSP responders named in the certificate's authority information access extension.
 * requestResponse goes the other way: it builds a request for the entries' certificates, answers
 * it with a local OCSP server whose per-certificate callback reads activeEntries, and loads the
 * produced bytes back. The inherited pendingRead is used as the checked certificate and
 * pendingWrite as the CA certificate. TLS and error callbacks are forwarded to listener when one
 * is set.
 */
package app.signing;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBOCSPClient;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAccessDescription;
import obnorix.Base.TElCertificateOCSPCheckParams;
import obnorix.Base.TElFileOCSPClient;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPClientRequest;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPServerReply;
import obnorix.Base.TElOCSPServerResultWithReply;
import obnorix.Base.TElOCSPSingleResponse;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBCertificateOCSPCheckEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.HTTP.Client.TElHTTPOCSPClient;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.PKI.TElOCSPServer;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import app.crypto.support.EventSender;

/**
 * Manages OCSP responses.
 */
public final class OcspManager extends TlsConnectionBase
    implements TSBCertificateOCSPCheckEvent.Callback,
        TSBErrorEvent.Callback {
    /**
     * Currently loaded OCSP response holder. It stays null until a load or retrieval succeeds, and
     * is set back to null when a parse attempt fails or a retrieval starts; addEntry,
     * checkCertStatus and validateResponse throw while it is null.
     */
    public OcspResponseHolder response;
    /**
     * Status entries shown to callers. populateEntries and readEntries rebuild this list from
     * scratch, and addEntry appends to it.
     */
    public final CertStatusList entries;
    /**
     * List that the OCSP server callback consults when answering requests. The constructor points
     * it at the same object as entries.
     */
    public CertStatusList activeEntries;

    /**
     * Target for forwarded events; every forwarder in this class checks it for null first.
     */
    public OCSPManagerEvents listener = null;

    /**
     * Creates new OCSP result entry.
     *
     * @param certStatus      certificate status
     * @param revocationReason revocation reason if the certificate was revoked
     * @param revocationDate   date of revocation if the certificate was revoked
     */
    public int addEntry(int certStatus, int revocationReason, String revocationDate) {
        // A loaded response is required here even though the new entry takes none of its data from
        // it.
        if (response == null) {
            throw ValueUtils.createHexOperationException(
                    1048578,
                    "No OCSP response has been provided");
        }
        if (pendingRead == null) {
            throw ValueUtils.createHexOperationException(
                    1048578,
                    "No certificate provided");
        }

        // The entry takes its serial number from pendingRead and its thisUpdate from the current
        // UTC time; nextUpdate is left blank.
        CertStatus result = new CertStatus();
        result.serialNumber =
                pendingRead.getSerialNumber();
        result.status = certStatus;
        result.nextUpdate = "";
        result.thisUpdate = ValueUtils.formatDateTime(SBDateUtils.dateTimeUtcNow());
        result.revocationDate = revocationDate;
        result.revocationReason = revocationReason;

        TElX509Certificate cert =
                pendingRead.certificate;
        // The certificate is cloned into a fresh object so the entry holds its own instance; if
        // clone throws, the exception is discarded and the entry keeps the blank certificate.
        result.certificate = new TElX509Certificate(null);
        try {
            cert.clone(result.certificate, false);
        } catch (Throwable e) {
        }

        // The result is whatever appendItem reports for the new item.
        return entries.appendItem(result);
    }

    public void loadResponse(InputStream data) {
        try {
            // Both clearing calls run before parsing, so a load that fails on both paths leaves
            // the list empty.
            entries.onClear();
            entries.clearElements();

            // The stream is read fully into memory once, so the same bytes can feed both the
            // binary parse and the XML fallback.
            byte[] response = SBUtils.streamToBuffer(data, 0);
            try {
                // First attempt: parse the bytes as a binary OCSP response; on success the entries
                // are rebuilt from it, a trace stage is recorded and the method returns.
                this.response = new OcspResponseHolder(response, 0, response != null ? response.length : 0);
                populateEntries();
                traceStage(0, "OCSPManager.AfterLoad.OCSPResponse",
                        this.response.response);
                return;
            } catch (Throwable e) {
                // A failed parse drops any holder already assigned, so response is null whenever
                // the XML fallback runs.
                if (this.response != null) {
                    this.response = null;
                }
            }

            // Fallback: read the same bytes as an XML entry list.
            InputStream stream = new ByteArrayInputStream(response);
            try {
                readEntries(stream);
            } catch (Throwable e) {
                // If the XML read also fails, the list is emptied again and the XML error is
                // rethrown; response stays null.
                entries.onClear();
                entries.clearElements();
                throw e;
            }
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorHandling.wrapException(e, "Operation failed");
        }
    }

    /**
     * Forwards the session end to the listener's shutdown event.
     */
    @Override
    public void endSession(String v) {
        if (listener != null) {
            listener.fireTLSShutdown(v);
        }
    }

    /**
     * Loads an OCSP response from a file or list of entries in XML from a file.
     *
     * @param filePath full path to file to load response from
     */
    public void loadResponseFile(String filePath) {
        try {
            try {
                // Same two-stage approach as loadResponse, except the holder is built straight
                // from the path and the file is opened a second time for the XML fallback.
                response = new OcspResponseHolder(filePath);
                populateEntries();
                traceStage(0, "OCSPManager.AfterLoad.OCSPResponse",
                        this.response.response);
                return;
            } catch (Throwable e) {
                if (this.response != null) {
                    this.response = null;
                }
            }

            InputStream fileStream = new FileInputStream(filePath);
            try {
                readEntries(fileStream);
            } catch (Throwable e) {
                // On an XML failure only clearElements is called here, not onClear as in
                // loadResponse.
                entries.clearElements();
                throw e;
            } finally {
                // The file is closed on both the success and the failure path.
                fileStream.close();
            }
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorHandling.wrapException(e, "Operation failed");
        }
    }

    /**
     * Generates an OCSP certificate request and retrieves the respective OCSP response from the internet,
     * using the responders listed in the certificate's authority information access extension.
     *
     * @param url custom responder location; only an empty value is supported
     */
    public boolean retrieveResponse(String url) {
        try {
            // Only null or "" is accepted; any other value throws before any state changes.
            if (url != null && url.length() > 0) {
                throw ValueUtils.createHexOperationException(
                        1048584,
                        "Retrieval of OCSP responses from custom locations is not supported.");
            }

            if (pendingRead == null) {
                throw ValueUtils.createHexOperationException(
                        1048578,
                        "No certificate provided");
            }
            if (pendingWrite == null) {
                throw ValueUtils.createHexOperationException(
                        1048578,
                        "No CA certificate provided");
            }

            // Earlier entries and response are dropped first, so a failed retrieval leaves no
            // stale data behind.
            entries.clearElements();
            response = null;

            TElX509Certificate cert = pendingRead.certificate;
            TElX509CertificateEx ca = pendingWrite.certificate;

            boolean accessHandled = false;
            // Requests are attempted only when the access extension exists, bit 0x2000 of
            // getIncluded() is set and there is at least one access description; otherwise
            // populateEntries empties the list and false is returned.
            if (cert.getExtensions() != null &&
                    cert.getExtensions().getAuthorityInformationAccess() != null &&
                    (cert.getExtensions().getIncluded() & 0x2000) != 0 &&
                    cert.getExtensions().getAuthorityInformationAccess().getCount() > 0) {
                short responseStatus = 0;
                // Descriptions are walked in order, and only those whose access method matches the
                // OCSP access-method OID are used.
                for (int i = 0, _end_ = cert.getExtensions().getAuthorityInformationAccess().getCount(); i < _end_; i++) {
                    TElAccessDescription access =
                            cert.getExtensions().getAuthorityInformationAccess().getAccessDescription(i);
                    if (SBBufferUtils.compareContent(access.getAccessMethod(), SBConstants.SB_OID_ACCESS_METHOD_OCSP.Data)) {
                        String ocspUrl = access.getAccessLocation().getUniformResourceIdentifier();
                        if (SBStrUtils.stringStartsWith(ocspUrl, "http://", true) ||
                                SBStrUtils.stringStartsWith(ocspUrl, "https://", true)) {
                            TElHTTPOCSPClient client = new TElHTTPOCSPClient();
                            TElHTTPSClient httpClient = new TElHTTPSClient();

                            boolean success = false;
                            try {
                                // prepareRequest runs before the client is configured, and the
                                // finally block pairs it with finishRequest on every attempt.
                                prepareRequest();
                                setupHttpClient(httpClient);
                                applyTlsSettings(httpClient);
                                applyHttpSettings(httpClient);
                                // HTTP client errors reach tsbErrorEventCallback, which forwards
                                // them to the listener.
                                httpClient.setOnError(new TSBErrorEvent(this));

                                client.setHTTPClient(httpClient);
                                client.setURL(ocspUrl);

                                // Each storage holds one certificate: the subject goes to the
                                // request storage and the CA to the issuer storage.
                                TElMemoryCertStorage storage =
                                        new TElMemoryCertStorage();
                                TElMemoryCertStorage caStorage =
                                        new TElMemoryCertStorage();
                                storage.add(cert, false);
                                caStorage.add(ca, false);
                                client.setCertStorage(storage);
                                client.setIssuerCertStorage(caStorage);

                                traceStage(0, "OCSPManager.BeforeRequest.OCSPClient", client);
                                int result = -1;
                                try {
                                    TElOCSPServerResultWithReply respV = new TElOCSPServerResultWithReply();
                                    result = client.performRequest(respV);
                                    responseStatus = respV.Result;
                                } catch (Exception e) {
                                    String msg;
                                    if (ocspUrl == null) {
                                        msg = "Failed to retrieve an OCSP response (";
                                    } else {
                                        msg = "Failed to retrieve an OCSP response (".concat(ocspUrl);
                                    }
                                    throw ErrorHandling.wrapException(e, msg == null ? ")" : msg.concat(")"));
                                }
                                traceStage(0, "OCSPManager.AfterRequest.OCSPClient", client);

                                // Success needs both codes to be zero. Otherwise an exception is
                                // thrown, which leaves the loop, so a later responder is not tried
                                // after a failing one.
                                if (result == 0 && responseStatus == 0) {
                                    response = new OcspResponseHolder();
                                    // The retrieved response is copied into a new holder that also
                                    // records the responder URL it came from.
                                    response.response.assign(client.getResponse());
                                    response.url = ocspUrl;
                                    accessHandled = true;
                                    success = true;
                                } else {
                                    String msg;
                                    if (ocspUrl == null)
                                        msg = "Failed to retrieve an OCSP response (";
                                    else
                                        msg = "Failed to retrieve an OCSP response (".concat(ocspUrl);
                                    throw ValueUtils.createHexOperationException(
                                            28311572,
                                            msg == null ? ")" : msg.concat(")"));
                                }
                            } finally {
                                finishRequest();
                            }
                            // The first successful responder ends the loop.
                            if (success) {
                                break;
                            }
                        }
                        accessHandled = true;
                    }
                    if (accessHandled && response == null) {
                        throw ValueUtils.createHexOperationException(
                                28311572,
                                "No usable OCSP responders identified");
                    }
                }
            }
            // Entries are rebuilt from the retrieved response; the returned flag is false only
            // when no OCSP description was found.
            populateEntries();
            return accessHandled;
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorHandling.wrapException(e, "Operation failed");
        }
    }

    /**
     * Builds an OCSP response locally from the stored entries, signed with the CA certificate, and loads it.
     */
    public void requestResponse() {
        if (pendingWrite == null) {
            throw ValueUtils.createHexOperationException(
                    1048578,
                    "No CA certificate provided");
        }

        // The signature algorithm is named by the current response holder's name field.
        String hashName = response.name;
        // 32767 means no specific signature algorithm
        int hashAlgorithm = 32767;
        // The name is looked up as a hash first and then as an algorithm name; if both give 32767
        // the server keeps its default signature algorithm.
        if (hashName != null && hashName.length() > 0) {
            hashAlgorithm = CryptoMappings.hashIdFromName(hashName);
            if (hashAlgorithm == 32767) {
                hashAlgorithm = CryptoMappings.algorithmIdByName(hashName);
            }
        }

        TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
        TElMemoryCertStorage caStorage = new TElMemoryCertStorage(null);
        byte[] ocspResponse;
        // Only entries that hold a certificate add it to the request storage.
        if (entries.items.size() > 0) {
            for (int i = 0, _end_ = entries.items.size(); i < _end_; i++) {
                if (entries.get(i).certificate != null) {
                    certStorage.add(entries.get(i).certificate, false);
                }
            }
        }
        // At least one certificate must be gathered, or no request can be built.
        if (certStorage.getCount() == 0) {
            throw ValueUtils.createHexOperationException(
                    1048578,
                    "No certificates provided");
        }
        // The CA certificate is used both as issuer for the request and as signing certificate for
        // the server.
        caStorage.add(pendingWrite.certificate, true);

        TElFileOCSPClient client = new TElFileOCSPClient(null);
        client.setCertStorage(certStorage);
        client.setIssuerCertStorage(caStorage);
        // An 8-byte random nonce is placed in the request.
        byte[] ocspNonce = ValueUtils.resizeBytes(8, (byte[]) null);
        SBRandom.sbRndGenerate(ocspNonce, 0, ocspNonce != null ? ocspNonce.length : 0);
        client.setNonce(ocspNonce);
        client.setHashAlgorithm(SBOCSPClient.getOCSPHashAlgorithm());
        client.setExplicitIssuerCert(true);
        TElOCSPClientRequest request =
                new TElOCSPClientRequest();
        // A non-zero code from createRequest throws with that code appended to the message.
        int errorCode = client.createRequest(request);
        if (errorCode != 0) {
            String code = Integer.toString(errorCode);
            String msg = "Failed to assemble the OCSP request, error ";
            if (code != null) {
                msg = msg.concat(code);
            }
            throw ValueUtils.createHexOperationException(
                    28311572,
                    msg);
        }

        // Responder id type 0 is used, and the produced-at time is taken from the current
        // response, passed through the text date format and parsed back.
        TElOCSPServer server = new TElOCSPServer(null);
        server.setResponderIdType((short) 0);
        if (hashAlgorithm != 32767) {
            server.setSignatureAlgorithm(hashAlgorithm);
        }
        server.setProducedAt(ValueUtils.parseDateTime(ValueUtils.formatDateTime(response.response.getProducedAt())));
        server.setIssuerHashAlgorithm(SBOCSPClient.getOCSPHashAlgorithm());
        server.setIncludeCertificates(true);
        server.setSigningCertStorage(caStorage);
        // The server calls tsbCertificateOCSPCheckEventCallback for each queried certificate,
        // which answers from activeEntries.
        server.setOnCertificateCheck(new TSBCertificateOCSPCheckEvent(this));

        TElOCSPServerReply serverResponse =
                new TElOCSPServerReply();
        // The request bytes are processed into reply bytes; a non-zero code throws with that code
        // in the message.
        errorCode = server.processRequest(request.Value, serverResponse);
        if (errorCode != 0) {
            String code = Integer.toString(errorCode);
            String msg = "Failed to process the OCSP request, error ";
            if (code != null) {
                msg = msg.concat(code);
            }
            throw ValueUtils.createHexOperationException(
                    28311557,
                    msg);
        }
        ocspResponse = serverResponse.Value;

        // Loading the reply replaces response and rebuilds entries through populateEntries.
        loadResponseBytes(ocspResponse);
    }

    /**
     * @return 1 if the certificate is reported good, 2 if it is reported revoked, or 0 if no matching certificate status report is found
     */
    public int checkCertStatus() {
        if (pendingRead == null) {
            throw ValueUtils.createHexOperationException(
                    1048578,
                    "No certificate provided");
        }

        if (response == null) {
            throw ValueUtils.createHexOperationException(
                    1048578,
                    "No CRL is provided");
        }

        TElX509Certificate cert = pendingRead.certificate;
        // Looks up the single response for pendingRead's certificate. Library status 0 gives 1 and
        // 1 gives 2; any other status or no match gives 0, so a revoked certificate (library 1)
        // returns 2.
        int responseIdx = response.response.findResponse(cert, null);
        if (responseIdx >= 0) {
            switch (response.response.getResponse(responseIdx).getCertStatus()) {
                case 0:
                    return 1;
                case 1:
                    return 2;
            }
        }
        return 0;
    }

    /**
     * @return 0 if the response signature is valid, 2 if it is invalid, 3 if the signer was not found,
     *         4 on a general failure, 1 otherwise
     */
    public int validateResponse() {
        if (response == null) {
            throw ValueUtils.createHexOperationException(
                    1048578,
                    "No OCSP response has been provided");
        }

        try {
            TElX509CertificateEx signingCert =
                    null;
            // The CA certificate is optional; without pendingWrite, validate receives null.
            if (pendingWrite != null) {
                signingCert = pendingWrite.certificate;
            }
            TElOCSPResponse ocspResponse =
                    response.response;
            traceStage(0, "OCSPManager.BeforeValidate.OCSPResponse",
                    ocspResponse);
            traceStage(0, "OCSPManager.BeforeValidate.CACertificate",
                    signingCert);
            TSBCMSSignatureValidity validity =
                    response.response.validate(signingCert);
            // Only the four listed validity values are mapped; null or any other value falls
            // through to 1.
            if (validity != null) {
                if (validity == TSBCMSSignatureValidity.csvValid) {
                    return 0;
                } else if (validity == TSBCMSSignatureValidity.csvInvalid) {
                    return 2;
                } else if (validity == TSBCMSSignatureValidity.csvSignerNotFound) {
                    return 3;
                } else if (validity == TSBCMSSignatureValidity.csvGeneralFailure) {
                    return 4;
                }
            }
            return 1;
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorHandling.wrapException(e, "Operation failed");
        }
    }

    /**
     * Rebuild {@link #entries} based on the available OCSP response data.
     */
    public void populateEntries() {
        CertStatus entry;
        // The list is cleared even when response is null, leaving it empty in that case.
        entries.clearElements();

        if (response != null) {
            TElOCSPSingleResponse singleResponse;
            for (int i = 0, _end_ = response.response.getResponseCount(); i < _end_; i++) {
                singleResponse = response.response.getResponse(i);
                entry = new CertStatus();

                // Serial numbers are normalized before storing, which indexOfEntry then compares
                // against.
                entry.serialNumber = SerialNumberUtils.normalize(singleResponse.getSerialNumber());
                // Same status mapping as checkCertStatus: library good (0) becomes 1, revoked (1)
                // becomes 2, anything else 0.
                switch (singleResponse.getCertStatus()) {
                    case 0:
                        entry.status = 1;
                        break;
                    case 1:
                        entry.status = 2;
                        break;
                    default:
                        entry.status = 0;
                        break;
                }
                // Dates equal to the library's empty date become "", other dates go through the
                // shared date formatter.
                entry.thisUpdate = singleResponse.getThisUpdate() != SBDateUtils.emptyDateTime()
                        ? ValueUtils.formatDateTime(singleResponse.getThisUpdate())
                        : "";
                entry.nextUpdate = singleResponse.getNextUpdate() != SBDateUtils.emptyDateTime()
                        ? ValueUtils.formatDateTime(singleResponse.getNextUpdate())
                        : "";
                entry.revocationDate = singleResponse.getRevocationTime() != SBDateUtils.emptyDateTime()
                        ? ValueUtils.formatDateTime(singleResponse.getRevocationTime())
                        : "";

                // Map the library's revocation reason flags to the entry's own flag layout
                int revocationReason = 0;
                int revocationReasonFlags = singleResponse.getRevocationReasons();
                if ((revocationReasonFlags & 0x1) == 0x1) {
                    revocationReason |= 0x1;
                }
                if ((revocationReasonFlags & 0x2) == 0x2) {
                    revocationReason |= 0x2;
                }
                if ((revocationReasonFlags & 0x4) == 0x4) {
                    revocationReason |= 0x4;
                }
                if ((revocationReasonFlags & 0x8) == 0x8) {
                    revocationReason |= 0x8;
                }
                if ((revocationReasonFlags & 0x10) == 0x10) {
                    revocationReason |= 0x10;
                }
                if ((revocationReasonFlags & 0x20) == 0x20) {
                    revocationReason |= 0x20;
                }
                if ((revocationReasonFlags & 0x40) == 0x40) {
                    revocationReason |= 0x40;
                }
                // Bits 0x1 to 0x40 are copied unchanged, while library bits 0x100, 0x200 and 0x400
                // move down one place to 0x80, 0x100 and 0x200; library bit 0x80 is not carried
                // over. For example, flags 0x102 become 0x82.
                if ((revocationReasonFlags & 0x100) == 0x100) {
                    revocationReason |= 0x80;
                }
                if ((revocationReasonFlags & 0x200) == 0x200) {
                    revocationReason |= 0x100;
                }
                if ((revocationReasonFlags & 0x400) == 0x400) {
                    revocationReason |= 0x200;
                }
                entry.revocationReason = revocationReason;
                entries.appendItem(entry);
            }
        }
    }

    /**
     * Called by the OCSP server for each requested serial number. The defaults (status 2, reason
     * 1, empty dates) are the answer for any serial with no matching entry. Entries match by a
     * byte comparison against their certificate's serial, so entries without a certificate never
     * match, and the first match wins.
     */
    @Override
    public void tsbCertificateOCSPCheckEventCallback(EventSender sender,
                                                     byte[] HashAlgorithm, byte[] IssuerNameHash,
                                                     byte[] IssuerKeyHash, byte[] SerialNumber,
                                                     TElCertificateOCSPCheckParams CheckParams) {
        CheckParams.CertStatus = (short) 2;
        CheckParams.Reason = 1;
        CheckParams.RevocationTime = SBDateUtils.emptyDateTime();
        CheckParams.ThisUpdate = SBDateUtils.emptyDateTime();
        CheckParams.NextUpdate = SBDateUtils.emptyDateTime();

        if (activeEntries.items.size() > 0) {
            for (int i = 0, _end_ = activeEntries.items.size(); i < _end_; i++) {
                if (activeEntries.get(i).certificate != null &&
                        SBBufferUtils.compareArrays(activeEntries.get(i).certificate.getSerialNumber(), SerialNumber) == 0) {
                    // Reverse of the populateEntries mapping: entry status 1 gives library 0, 2
                    // gives 1, and anything else gives 2.
                    switch (activeEntries.get(i).status) {
                        case 1:
                            CheckParams.CertStatus = (short) 0;
                            break;
                        case 2:
                            CheckParams.CertStatus = (short) 1;
                            break;
                        default:
                            CheckParams.CertStatus = (short) 2;
                            break;
                    }
                    // The reason flags go through CryptoMappings, and the stored date strings are
                    // parsed back into date values.
                    CheckParams.Reason = CryptoMappings.toRevocationReasons(activeEntries.get(i).revocationReason);
                    CheckParams.RevocationTime = ValueUtils.parseDateTime(activeEntries.get(i).revocationDate);
                    CheckParams.ThisUpdate = ValueUtils.parseDateTime(activeEntries.get(i).thisUpdate);
                    CheckParams.NextUpdate = ValueUtils.parseDateTime(activeEntries.get(i).nextUpdate);
                    return;
                }
            }
        }
    }

    /**
     * Only the error code is forwarded, with an empty message; the Fatal and Remote flags are not
     * passed on.
     */
    @Override
    public void tsbErrorEventCallback(EventSender sender,
                                      int ErrorCode,
                                      boolean Fatal,
                                      boolean Remote) {
        if (listener != null) {
            listener.fireError(ErrorCode, "");
        }
    }

    /**
     * Forwards the PSK request to the listener's PSK event.
     */
    @Override
    public void handlePskNeeded(String v,
                                String c) {
        if (listener != null) {
            listener.fireTLSPSK(v, c);
        }
    }

    /**
     * Wraps the bytes in a stream so loadResponse's two-stage parse and error handling apply.
     */
    public void loadResponseBytes(byte[] data) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
            loadResponse(inputStream);
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorHandling.wrapException(e, "Operation failed");
        }
    }

    /**
     * Expects a root element named "OCSPEntries" and reads each element child (node type 1) named
     * "Entry" through CertStatus.readXml; other children are skipped. The list is cleared first,
     * so a wrong root leaves it empty.
     */
    public void readEntries(InputStream data) {
        entries.clearElements();

        TElXMLDOMDocument doc = new TElXMLDOMDocument();
        TElStream temp = new TElMemoryStream(data, null);
        try {
            doc.loadFromStream(temp);
        } finally {
            temp.close();
        }
        TElXMLDOMElement root = doc.getDocumentElement();
        if (!SBStrUtils.stringEquals(root.getNodeName(), "OCSPEntries")) {
            throw ValueUtils.createHexOperationException(
                    28311575,
                    "Wrong OCSP list structure");
        }
        TElXMLDOMElement entryData;
        for (int i = 0, _end_ = root.getChildNodes().getLength(); i < _end_; i++) {
            if (root.getChildNodes().getItem(i).getNodeType() == 1) {
                if (SBStrUtils.stringEquals(root.getChildNodes().getItem(i).getNodeName(), "Entry")) {
                    TElXMLDOMNode item = root.getChildNodes().getItem(i);
                    entryData = item instanceof TElXMLDOMElement ? (TElXMLDOMElement) item : null;
                    CertStatus entry = new CertStatus();

                    entry.readXml(entryData);
                    entries.appendItem(entry);
                }
            }
        }
    }

    /**
     * Writes the layout readEntries expects: an "OCSPEntries" root with one "Entry" element per
     * item, filled by CertStatus.writeXml. An empty list produces just the root.
     */
    public void writeEntries(OutputStream data) {
        try {
            TElXMLDOMDocument doc = new TElXMLDOMDocument();
            TElXMLDOMNode root = (TElXMLDOMNode) doc.createElement("OCSPEntries");
            doc.appendChild(root);

            TElXMLDOMElement entryData;
            if (entries.items.size() > 0) {
                for (int i = 0, _end_ = entries.items.size(); i < _end_; i++) {
                    entryData = doc.createElement("Entry");
                    root.appendChild(entryData);
                    Object item = entries.items.get(i);
                    (item instanceof CertStatus ? (CertStatus) item : null).writeXml(doc, entryData);
                }
            }

            // The memory stream wraps the output stream so the document can be saved through it.
            TElStream temp = new TElMemoryStream(null, data);
            try {
                doc.saveToStream(temp);
            } finally {
                temp.close();
            }
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorHandling.wrapException(e, "Operation failed");
        }
    }

    public OcspManager(Object owner,
                       Object connectionListener) {
        super(owner, connectionListener);
        // The listener is set only when the owner implements OCSPManagerEvents. Otherwise every
        // event forwarder below does nothing.
        if (owner instanceof OCSPManagerEvents) {
            listener = (OCSPManagerEvents)owner;
        }
        response = null;
        // activeEntries starts as an alias of entries, so by default the server callback answers
        // from the same list that loads fill.
        entries = new CertStatusList();
        activeEntries = entries;
    }

    /**
     * Forwards to the listener's certificate-needed event.
     */
    @Override
    public void handleResumeKey(String v,
                                String c) {
        if (listener != null) {
            listener.fireTLSCertNeeded(v, c);
        }
    }

    /**
     * Builds the message as v, ";" and m. For v "a" and m "b" it is "a;b"; a null v gives ";b" and
     * a null m gives "a;".
     */
    @Override
    public void handleOcspStatus(String v,
                                 String m) {
        if (listener != null) {
            String t;
            t = ";";
            if (v != null) {
                t = v.concat(";");
            }

            if (t != null) {
                if (m == null) {
                    m = t;
                } else {
                    m = t.concat(m);
                }
            }

            listener.fireNotification("TLSExtensions.CertificateStatus", m);
        }
    }

    /**
     * Nothing is forwarded for this callback.
     */
    @Override
    public void handleValidatePassword(String v,
                                       String c,
                                       String p,
                                       String[] values) {
    }

    /**
     * Forwards the chain validation request and its error flags to the listener.
     */
    @Override
    public void handleValidateCertificateChain(String v,
                                               String c,
                                               boolean[] errorList) {
        if (listener != null) {
            listener.fireTLSCertValidate(v, c, errorList);
        }
    }

    /**
     * Forwards the completed negotiation details to the listener's established event.
     */
    @Override
    public void handleNegotiationComplete(String v,
                                          String c,
                                          String p,
                                          byte[] stage,
                                          boolean[] errorList) {
        if (listener != null) {
            listener.fireTLSEstablished(v, c, p, stage, errorList);
        }
    }

    /**
     * Forwards to the listener's handshake event.
     */
    @Override
    public void getAvailableCredentialsList(String v,
                                            boolean[] errorList) {
        if (listener != null) {
            listener.fireTLSHandshake(v, errorList);
        }
    }

    /**
     * Linear search that compares stored serial numbers by content and returns the index of the
     * first match, or -1 when no entry matches.
     */
    public int indexOfEntry(byte[] serialNumber) {
        try {
            for (int i = 0, _end_ = entries.items.size(); i < _end_; i++) {
                Object item = entries.items.get(i);
                if (SBBufferUtils.compareContent((item instanceof CertStatus ? (CertStatus) item : null).serialNumber, serialNumber)) {
                    return i;
                }
            }

            // Nothing found.
            return -1;
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorHandling.wrapException(e, "Operation failed");
        }
    }
}
