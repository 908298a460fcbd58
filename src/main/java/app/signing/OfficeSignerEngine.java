/*
 * Office document signer that validates or applies a signature entry chosen by name, and builds
 * XAdES signers for new signatures. Both entry operations follow one pattern: clear the buffer and
 * load state, then open an edit. Next they find the entry and its handler at the same index,
 * require a XAdES verifier and a supported level, and run the verifier. They update the handler
 * only if that run marked the component dirty. Finally they close the edit and point
 * currentSignature back at originalSignature. Events reach the listener only when it implements
 * OfficeSignerEvents.
 */
package app.signing;

import obnorix.Office.TElOfficeCustomSignatureHandler;
import obnorix.XML.Security.TElXAdESSigner;
import obnorix.XML.Security.TElXAdESVerifier;

public final class OfficeSignerEngine extends OfficeSigner {
    public OfficeSignerEngine(Object owner, Object documentHandler) {
        super(owner, documentHandler);
        this.componentName = "OfficeSigner";
        ((SignatureInfoProperties) this.originalSignature).level = 6;
    }

    @Override
    public final void setListener(Object listener) {
        // Always clears listener. Only an OfficeSignerEvents replaces eventListener.
        this.listener = null;

        if (listener instanceof OfficeSignerEvents) {
            this.eventListener = (OfficeSignerEvents) listener;
        }

    }

    public final void validateSignature(String name, int options) {
        try {
            // The timestamp server is checked before any state is touched, so a missing server
            // leaves the buffer, load state and edit mode unchanged.
            if (ValueUtils.isNullOrEmpty(this.timestampServer)) {
                ValueUtils.throwHexError(1048578, "No timestamp server specified");
                throw null;
            }
            boolean success = false;
            this.buffer = ValueUtils.resizeBytes(0, (byte[]) null);
            this.clearLoadState();
            // Clearing dirty here means only changes made during this call decide whether the
            // handler is updated and whether the edit ends with success.
            this.dirty = false;
            this.beginEdit(true);

            try {
                // The entry list and the document's signature handlers are paired by index, so an
                // index found by name must also be below the handler count.
                int index = this.entries.indexOfName(CodecUtils.toSequenceName(name));
                if (index >= 0) {
                    if (index >= 0 && index < this.document.getSignatureHandlerCount()) {
                        SignatureInfoProperties entry = (SignatureInfoProperties) (this.currentSignature = this.entries.getEntry(index));
                        final TElOfficeCustomSignatureHandler handler = this.document.getSignatureHandler(index);
                        final TElXAdESVerifier verifier = OfficeSignatureComponent.getXAdESVerifier(handler);
                        if (verifier == null) {
                            ValueUtils.throwError("Unsupported signature type");
                            throw null;
                        }

                        if (!CodecUtils.isSupportedCode(entry.level)) {
                            ValueUtils.throwHexError(1048579, "The signature is not a XAdES signature");
                            throw null;
                        }

                        this.attachVerifierEvents(verifier);
                        this.verifySignature(verifier, entry, options);
                        // success stays false unless verification set dirty, so endEdit receives
                        // false when nothing changed or when an error was thrown.
                        if (this.dirty) {
                            OfficeSignatureComponent.updateSignature2(handler);
                            success = true;
                        }

                        if (this.openDepth > 1) {
                            this.updateVerifierState(index);
                        }
                    } else {
                        ValueUtils.throwError("Failed to load signature data");
                        throw null;
                    }

                    // Returning here skips the invalid-label error below, which is reached only
                    // when the name is not found.
                    return;
                }

                ValueUtils.throwHexError(1048577, "Invalid entity label");
                throw null;
            } finally {
                this.endEdit(success);
                // currentSignature points at the chosen entry only for the duration of the call.
                this.currentSignature = this.originalSignature;
            }
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Operation failed");
            throw null;
        }

    }

    /**
     * Works like validateSignature, but it needs no timestamp server and runs the deferred
     * verification between snapshotState and restoreState.
     */
    public final void applySignature(String name, int options) {
        try {
            boolean success = false;
            this.buffer = ValueUtils.resizeBytes(0, (byte[]) null);
            this.clearLoadState();
            this.dirty = false;
            this.beginEdit(true);

            try {
                int index = this.entries.indexOfName(CodecUtils.toSequenceName(name));
                if (index >= 0) {
                    if (index >= 0 && index < this.document.getSignatureHandlerCount()) {
                        SignatureInfoProperties entry = (SignatureInfoProperties) (this.currentSignature = this.entries.getEntry(index));
                        final TElOfficeCustomSignatureHandler handler = this.document.getSignatureHandler(index);
                        final TElXAdESVerifier verifier = OfficeSignatureComponent.getXAdESVerifier(handler);
                        if (verifier == null) {
                            ValueUtils.throwError("Unsupported signature type");
                            throw null;
                        }

                        if (!CodecUtils.isSupportedCode(entry.level)) {
                            ValueUtils.throwHexError(1048579, "The signature is not a XAdES signature");
                            throw null;
                        }

                        this.attachVerifierEvents(verifier);
                        this.snapshotState();

                        try {
                            this.verifySignatureDeferred(verifier, entry, options);
                        } finally {
                            // restoreState runs even when verification throws, so the snapshot is
                            // undone before the edit closes.
                            this.restoreState();
                        }

                        if (this.dirty) {
                            OfficeSignatureComponent.updateSignature2(handler);
                            success = true;
                        }

                        if (this.openDepth > 1) {
                            this.updateVerifierState(index);
                        }
                    } else {
                        ValueUtils.throwError("Failed to load signature data");
                        throw null;
                    }

                    return;
                }

                ValueUtils.throwHexError(1048577, "Invalid entity label");
                throw null;
            } finally {
                this.endEdit(success);
                this.currentSignature = this.originalSignature;
            }
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Operation failed");
            throw null;
        }

    }

    @Override
    public final TElXAdESSigner createXAdESProcessor() {
        SignatureInfoProperties signature = (SignatureInfoProperties) this.originalSignature;
        // An unsupported level returns null before any preparation, so no signer is created and no
        // event fires.
        if (!CodecUtils.isSupportedCode(signature.level)) {
            return null;
        }
        this.prepareSigning(true);
        this.snapshotState();
        final TElXAdESSigner signer = new TElXAdESSigner(null);
        this.applySignerOptions(signer, signature.signerOptions);
        final String componentName = this.componentName;
        String eventName;
        if (componentName != null) {
            // With the name set in the constructor, the event is
            // "OfficeSigner.AfterPrepareSigner.XAdESSigner"; a null name leaves only the suffix.
            eventName = componentName.concat(".AfterPrepareSigner.XAdESSigner");
        } else {
            eventName = ".AfterPrepareSigner.XAdESSigner";
        }

        // The intercept fires with the signer after its options are applied and before it is
        // returned.
        this.fireIntercept(0, eventName, signer);
        return signer;
    }

    @Override
    public final void fireTimestampRequest6(String hashAlgorithm, String hash, String[] signatureAlgorithm, boolean[] cancel) {
        if (this.eventListener != null) {
            ((!(this.eventListener instanceof OfficeSignerEvents)) ? null : (OfficeSignerEvents) this.eventListener).fireTimestampRequest(hashAlgorithm, hash, signatureAlgorithm, cancel);
        }

    }

    @Override
    public final void checkCancel(boolean[] cancel) {
        if (this.eventListener != null) {
            ((!(this.eventListener instanceof OfficeSignerEvents)) ? null : (OfficeSignerEvents) this.eventListener).fireDocumentLoaded(cancel);
        }

    }
}
