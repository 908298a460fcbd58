/*
 * Keeps one certificate revocation list in crlHolder and works on it. addRevocation and
 * removeEntry edit entries, findSerial and loadEntry look them up, validate and generate check or
 * sign the list against the CA certificate in the inherited pendingWrite, and the save methods
 * write it in format 1 or 2. loadEntry hands back one entry through the shared certStatus object,
 * not through a return value. Every CRL method needs crlHolder set first, and reset drops it; a
 * ComponentException passes through unchanged, while any other exception is rewrapped with
 * "Operation failed". The remaining overrides relay connection and error events to listener when
 * one is set.
 */
package app.signing;

import java.io.FileOutputStream;
import java.io.OutputStream;

import obnorix.Base.TSBErrorEvent;

/**
 * CRL manager component: adds, looks up, removes, validates, generates and saves CRL entries.
 */
public final class CrlManager extends TlsConnectionBase implements TSBErrorEvent.Callback {
    /**
     * Null until a caller assigns a holder. reset sets it back to null, and every CRL method
     * checks it before use.
     */
    public CrlHolder crlHolder;
    /**
     * Output of loadEntry: each call overwrites its serial, dates, status and reason, so read it
     * before loading another entry.
     */
    public final CertStatus certStatus;
    /**
     * Set in the constructor only when the owner implements CRLManagerEvents; each forwarding
     * method skips its event while this is null.
     */
    public CRLManagerEvents listener;
    /**
     * Returned as the same instance by getProtocolSettings and cleared in place by reset.
     */
    public final ExternalCryptoData stateHolder;

    /**
     * Appends an entry for serial, sets its revocation date from the parsed string and returns the
     * index the CRL gave it. A reason of 0 leaves the entry's extensions alone. Any other reason
     * sets the included mask to 1 and stores the bit code from CryptoMappings, and that mask bit
     * is what loadEntry tests to read the reason back.
     */
    public final int addRevocation(int reason, String revocationDate, byte[] serial) {
        int result = 0;
        if (crlHolder == null) ValueUtils.throwHexError(1048578, "No CRL is provided");
        try {
            result = crlHolder.crl.add(serial);
            crlHolder.crl.getItem(result).setRevocationDate(ValueUtils.parseDateTime(revocationDate));
            if (reason != 0) {
                crlHolder.crl.getItem(result).getExtensions().setIncluded(1);
                crlHolder.crl.getItem(result).getExtensions().getReasonCode().setReason(CryptoMappings.toBitCode(reason));
            }
            traceStep(0, "CRLManager.AfterAdd.CRLEntry", crlHolder.crl.getItem(result));
            return result;
        }
        catch (ComponentException ex) { throw ex; }
        catch (Exception ex) { CodeUtils.throwWithMessage(ex, "Operation failed"); }
        return result;
    }

    /**
     * Copies entry index into certStatus. An index at or past the count goes to the index error,
     * but a negative index returns and leaves certStatus untouched. The count check runs first, so
     * on an empty CRL index 0 hits the error.
     */
    public final void loadEntry(int index) {
        if (crlHolder == null) ValueUtils.throwHexError(1048578, "No CRL is provided");
        if (index >= crlHolder.crl.getCount()) ValueUtils.throwIndexError(index, "");
        if (index < 0) return;
        try {
            certStatus.serialNumber = ByteArrayUtils.copyBytes(crlHolder.crl.getSerialNumber(index));
            certStatus.revocationDate = ValueUtils.formatDateTime(crlHolder.crl.getRevocationDate(index));
            // Both update times are blanked and status is set to 2 for every entry loaded here,
            // whatever its reason.
            certStatus.thisUpdate = "";
            certStatus.nextUpdate = "";
            certStatus.status = 2;
            // The reason is read only when bit 1 of the included mask is set, as addRevocation
            // does for a nonzero reason; otherwise it is 0.
            if ((crlHolder.crl.getItem(index).getExtensions().getIncluded() & 1) == 1) {
                // Maps the stored reason to certStatus's value. 1, 2, 4, 8, 16, 32 and 64 pass
                // through; 256, 512 and 1024 halve to 128, 256 and 512; anything else, 128
                // included, becomes 0. For example, a stored 512 yields 256.
                int val1 = crlHolder.crl.getItem(index).getExtensions().getReasonCode().getReason();
                if ((val1 - 1 == 0) || (val1 == 1)) {
                    certStatus.revocationReason = 1;
                }
                else {
                    if ((val1 - 1 == 1) || (val1 == 2)) {
                        certStatus.revocationReason = 2;
                    }
                    else {
                        if ((val1 - 1 == 3) || (val1 == 4)) {
                            certStatus.revocationReason = 4;
                        }
                        else {
                            if (val1 == 8) {
                                certStatus.revocationReason = 8;
                            }
                            else {
                                if (val1 == 16) {
                                    certStatus.revocationReason = 16;
                                }
                                else {
                                    if (val1 == 32) {
                                        certStatus.revocationReason = 32;
                                    }
                                    else {
                                        if (val1 == 64) {
                                            certStatus.revocationReason = 64;
                                        }
                                        else {
                                            if (val1 == 256) {
                                                certStatus.revocationReason = 128;
                                            }
                                            else {
                                                if (val1 == 512) {
                                                    certStatus.revocationReason = 256;
                                                }
                                                else {
                                                    if (val1 == 1024) {
                                                        certStatus.revocationReason = 512;
                                                    }
                                                    else certStatus.revocationReason = 0;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                certStatus.revocationReason = 0;
            }
        }
        catch (ComponentException ex) { throw ex; }
        catch (Exception ex) { CodeUtils.throwWithMessage(ex, "Operation failed"); }
    }

    @Override
    public final void saveSessionData(String info, String session) {
        if (listener != null) listener.fireTLSCertNeeded(info, session);
    }

    @Override
    public final void endSession(String host) {
        if (listener != null) listener.fireTLSShutdown(host);
    }

    @Override
    public final void handleRemoteSignResult(String keyAlgorithm, String signatureAlgorithm, String signatureData, String[] signature) {
    }

    /**
     * Validates the CRL against the CA certificate, so both crlHolder and pendingWrite must be
     * set. The library result is then mapped: 0 stays 0, 8708 becomes 2, 8707 becomes 3 and any
     * other value becomes 4, so 1 is never returned.
     */
    public final int validate() {
        int result = 0;
        if (crlHolder == null) ValueUtils.throwHexError(1048578, "No CRL is provided");
        if (pendingWrite == null) ValueUtils.throwHexError(1048578, "No CA certificate provided");
        try {
            traceStep(0, "CRLManager.BeforeValidate.CRL", crlHolder.crl);
            traceStep(0, "CRLManager.BeforeValidate.CACertificate", pendingWrite.certificate);
            result = crlHolder.crl.validate(pendingWrite.certificate);
            switch (result) {
                case 0: result = 0; break;
                case 8708: result = 2; break;
                case 8707: result = 3; break;
                default: result = 4;
            }
        }
        catch (ComponentException ex) { throw ex; }
        catch (Exception ex) { CodeUtils.throwWithMessage(ex, "Operation failed"); }
        return result;
    }

    /**
     * Signs and encodes the CRL with the CA certificate, which must have a private key. After a
     * successful save the CRL is cleared and rebuilt from the bytes just produced, so the
     * in-memory object comes from the signed encoding. A nonzero code from either step goes to the
     * error helper with "CRL generation failed".
     */
    public final void generate() {
        byte[] buf = null;
        int errorCode = 0;
        
        if (crlHolder == null) ValueUtils.throwHexError(1048578, "No CRL is provided");
        if (pendingWrite == null) ValueUtils.throwHexError(1048578, "No CA certificate provided");
        if (!pendingWrite.certificate.getPrivateKeyExists()) ValueUtils.throwHexError(1048581, "The CA certificate does not have an associated private key");
        // When crlHolder.comment is not empty it selects the hash, first as a hash name and then
        // as a signature algorithm name whose hash is looked up. A lookup giving 32767 ends that
        // path, so an unrecognised name leaves the preferred hash as it was.
        if ((crlHolder.comment != null) && (crlHolder.comment.length() > 0)) {
            int val1 = CryptoMappings.hashIdFromName(crlHolder.comment);
            if (val1 != 32767) crlHolder.crl.setPreferredHashAlgorithm(val1);
            else {
                val1 = CryptoMappings.algorithmIdByName(crlHolder.comment);
                if (val1 != 32767) {
                    int val2 = obnorix.Base.SBConstants.getHashAlgorithmBySigAlgorithm(val1);
                    if (val2 != 32767) crlHolder.crl.setPreferredHashAlgorithm(val2);
                }
            }
        }
        // resizeByteRows supplies a row array whose first slot saveToBuffer fills with the
        // encoding. The slot is nulled before the call and read back after it.
        byte[][] buffer = ValueUtils.resizeByteRows(null);
        buffer[0] = null;
        errorCode = crlHolder.crl.saveToBuffer(buffer, pendingWrite.certificate);
        buf = buffer[0];
        if (errorCode != 0) { 
            ValueUtils.throwHexError(errorCode, "CRL generation failed"); 
            return; }
        // clear empties the CRL so that the reload starts from an empty list.
        crlHolder.crl.clear();
        // A null buffer is passed on with length 0 rather than dereferenced.
        errorCode = crlHolder.crl.loadFromBuffer(buf, 0, buf!=null?buf.length:0);
        if (errorCode != 0) ValueUtils.throwHexError(errorCode, "CRL generation failed");
    }
    
    /**
     * Drops the CRL and clears certStatus and stateHolder in place; both are final, so they are
     * reset rather than replaced. Runs from the constructor and from reset5 after the base reset.
     */
    public final void reset() {
        crlHolder = null;
        certStatus.reset();
        stateHolder.resetFields();
    }

    @Override
    public final void reset5() throws ClassNotFoundException {
        super.reset5();
        reset();
    }

    @Override
    public final void prepareSession(String source, boolean[] cancel) {
        if (listener != null) listener.fireTLSHandshake(source, cancel);
    }

    @Override
    public final void handleSessionEstablished(String peerName, String host, String sessionInfo, byte[] sessionID, boolean[] cancel) {
        if (listener != null) listener.fireTLSEstablished(peerName, host, sessionInfo, sessionID, cancel);
    }

    @Override
    public final void validateChain(String host, String subject, boolean[] cancel) {
        if (listener != null) listener.fireTLSCertValidate(host, subject, cancel);
    }

    @Override
    public final void providePsk(String host, String connectionId) {
        if (listener != null) listener.fireTLSPSK(host, connectionId);
    }

    @Override
    public final void setOcspStatus(String host, String certificateStatus) {
        // Joins both values as host;status, turning null parts into empty text. For example, host
        // null and status "good" give ";good", while host "h" and status null give "h;".
        if (listener != null) listener.fireNotification("TLSExtensions.CertificateStatus", (host!=null?host + ";":";") + (certificateStatus!=null?certificateStatus:""));
    }

    /**
     * Scans every entry and compares serial's byte content with each one. It returns the first
     * matching index, or -1 when none matches, so later duplicates are never reported. The count
     * is read once, before the loop.
     */
    public final int findSerial(byte[] serial) {
        int count = 0;
        if (crlHolder == null) ValueUtils.throwHexError(1048578, "No CRL is provided");
        try {
            count = crlHolder.crl.getCount();
            int tempCount = count;
            for (int i = 0; i < tempCount; i++) {
                if (obnorix.Base.SBBufferUtils.compareContent(serial, crlHolder.crl.getSerialNumber(i))) return i;
            }
        }
        catch (ComponentException ex) { throw ex; }
        catch (Exception ex) { CodeUtils.throwWithMessage(ex, "Operation failed"); }
        return -1;
    }
    
    /**
     * Sends both a negative index and one at or past the count to the index error, unlike
     * loadEntry, which returns quietly on a negative index.
     */
    public final void removeEntry(int index) {
        if (crlHolder == null) ValueUtils.throwHexError(1048578, "No CRL is provided");
        if ((index < 0) || (index >= crlHolder.crl.getCount())) ValueUtils.throwIndexError(index, "");
        try { crlHolder.crl.remove(index); }
        catch (ComponentException ex) { throw ex; }
        catch (Exception ex) { CodeUtils.throwWithMessage(ex, "Operation failed"); }
    }
    
    /**
     * Encodes format 1 with saveToBuffer and format 2 with saveToBufferPEM, each writing into
     * buffer[0]; any other format goes to the unsupported-format error. No certificate is passed
     * here, unlike in generate.
     */
    public final byte[] saveToBytes(int crlFormat) 
    {
    	byte[] result;
    	int errorCode=0;
        if (crlHolder == null) ValueUtils.throwHexError(1048578, "No CRL is provided");
        try {
            traceStep(0, "CRLManager.BeforeSave.CRL", crlHolder.crl);
            byte[][] buffer;
            switch (crlFormat) {
                case 1:
                	buffer = ValueUtils.resizeByteRows(null);
                    buffer[0] = null;
                    errorCode = crlHolder.crl.saveToBuffer(buffer);
                    result = buffer[0];
                    break;
                case 2:
                	buffer = ValueUtils.resizeByteRows(null);
                    buffer[0] = null;
                    errorCode = crlHolder.crl.saveToBufferPEM(buffer, "");
                    result = buffer[0];
                    break;
                default:
                    ValueUtils.throwHexError(1048577, "Unsupported CRL format");
                    return null;
            }
            if (errorCode != 0) ValueUtils.throwHexError(errorCode, "CRL generation failed");
        }
        catch (ComponentException ex) { throw ex; }
        catch (Exception ex) { 
        	CodeUtils.throwWithMessage(ex, "Operation failed"); 
        	return null; 
        }
        return result;
    }
    
    /**
     * Opens fileName with FileOutputStream, which creates or truncates the file, and writes format
     * 1 or 2 to it. The finally block closes the stream on every path out of the inner try,
     * including the unsupported-format return.
     */
    public final void saveToFile(String fileName, int crlFormat) 
    {
    	int errorCode=0;
        if (crlHolder == null) ValueUtils.throwHexError(1048578, "No CRL is provided");
        try {
            traceStep(0, "CRLManager.BeforeSave.CRL", crlHolder.crl);
            OutputStream stream = new FileOutputStream(fileName);
            
            try {
                switch (crlFormat) {
                    case 1:
                        errorCode = crlHolder.crl.saveToStream(stream);
                        break;
                    case 2:
                        errorCode = crlHolder.crl.saveToStreamPEM(stream);
                        break;
                    default:
                        ValueUtils.throwHexError(1048577, "Unsupported CRL format");
                        return;
                }
                if (errorCode != 0) ValueUtils.throwHexError(errorCode, "CRL generation failed");
            }
            finally {
                stream.close();
            }
        }
        catch (ComponentException ex) { throw ex; }
        catch (Exception ex) { CodeUtils.throwWithMessage(ex, "Operation failed"); }
    }
    
    /**
     * Uses the same format choice as saveToFile, but on a caller-supplied stream that this method
     * neither opens nor closes.
     */
    public final void saveToStream(int crlFormat, OutputStream stream) 
    {
    	int errorCode=0;
        if (crlHolder == null) ValueUtils.throwHexError(1048578, "No CRL is provided");
        try {
            traceStep(0, "CRLManager.BeforeSave.CRL", crlHolder.crl);
            switch (crlFormat) {
                case 1:
                    errorCode = crlHolder.crl.saveToStream(stream);
                    break;
                case 2:
                    errorCode = crlHolder.crl.saveToStreamPEM(stream);
                    break;
                default:
                    ValueUtils.throwHexError(1048577, "Unsupported CRL format");
                    return;
            }
            if (errorCode != 0) ValueUtils.throwHexError(errorCode, "CRL generation failed");
        }
        catch (ComponentException ex) { throw ex; }
        catch (Exception ex) { CodeUtils.throwWithMessage(ex, "Operation failed"); }
    }

    /**
     * Forwards only the error code, with an empty message; the object and the recovery and remote
     * flags are dropped.
     */
    @Override
    public final void tsbErrorEventCallback(Callbacks.DestructibleObject obj, int code, boolean willRecover, boolean remote) {
        if (listener != null) listener.fireError(code, "");
    }

    /**
     * Handles Location, NextUpdate and ThisUpdate by case-insensitive name and parses the two
     * dates from the string value. Every other name goes to the base class. A known name sent
     * while no CRL is loaded is ignored and not passed on.
     */
    @Override
    public final void setProperty(String name, String value) {
        if (ValueUtils.equalsIgnoreCaseNullable(name, "Location")) {
            if (crlHolder != null) {
                if (crlHolder.crl != null) {
                    crlHolder.crl.setLocation(value);
                    return;
                }
            }
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "NextUpdate")) {
            if (crlHolder != null) {
                if (crlHolder.crl != null) {
                    crlHolder.crl.setNextUpdate(ValueUtils.parseDateTime(value));
                    return;
                }
            }
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "ThisUpdate")) {
            if (crlHolder != null) {
                if (crlHolder.crl != null) {
                    crlHolder.crl.setThisUpdate(ValueUtils.parseDateTime(value));
                    return;
                }
            }
        }
        else super.setProperty(name, value);
    }

    /**
     * Reads the same three names back, formatting the dates. A known name with no CRL yields "",
     * and other names go to the base class.
     */
    @Override
    public final String getProperty(String name) {
        if (ValueUtils.equalsIgnoreCaseNullable(name, "Location")) {
            if (crlHolder != null) {
                if (crlHolder.crl != null) return crlHolder.crl.getLocation();
            }
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "NextUpdate")) {
            if (crlHolder != null) {
                if (crlHolder.crl != null) return ValueUtils.formatDateTime(crlHolder.crl.getNextUpdate());
            }
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "ThisUpdate")) {
            if (crlHolder != null) {
                if (crlHolder.crl != null) return ValueUtils.formatDateTime(crlHolder.crl.getThisUpdate());
            }
        }
        else return super.getProperty(name);
        return "";
    }

    /**
     * Returns the stateHolder instance itself, so changes the caller makes show up here and are
     * cleared by reset.
     */
    @Override
    public final ExternalCryptoData getProtocolSettings() {
        return stateHolder;
    }

    public CrlManager(Object owner, Object settings) {
        super(owner, settings);
        // The owner becomes the listener only if it implements CRLManagerEvents.
        if (owner instanceof CRLManagerEvents) listener = (CRLManagerEvents) owner;
        certStatus = new CertStatus();
        stateHolder = new ExternalCryptoData();
        // reset calls certStatus.reset and stateHolder.resetFields, so it must run after both
        // fields are built; it also leaves crlHolder null.
        reset();
        RetrieverRegistry.getInstance().ensureInitialized();
    }
}
