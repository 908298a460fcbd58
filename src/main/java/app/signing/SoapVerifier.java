/*
 * Runs SOAP signature work inside a nesting counter, operationDepth. verifyAll reloads the message
 * at depth zero and fires a cancellable MessageLoaded event, then validates every signature
 * handler. verifyReference and removeSignature each run between beginOperation and a finally step
 * that lowers the depth or saves the message. In all three methods an OperationException passes
 * through unchanged, and any other exception is rethrown through CodeUtils.throwWithMessage with a
 * short message.
 */
package app.signing;

import obnorix.SOAP.TElXMLSOAPBaseSignatureHandler;
import obnorix.SOAP.TElXMLSOAPCustomSignatureHandler;

// SOAP verifier that wraps SOAP message processing in an operation lifecycle
public final class SoapVerifier extends SoapSignatureDocument {

    // Extracts the signed data for a reference
    public void verifyReference(String entityLabel, int referenceIndex) {
        int sigIndex;
        TElXMLSOAPCustomSignatureHandler handler;

        // outputData is reset to a zero-length buffer before any work, so a failed call leaves no
        // bytes from an earlier one.
        outputData = ValueUtils.resizeBytes(0, null);

        try {
            beginOperation();
            try {
                // The label is converted with toSequenceName and used as a position in
                // signatureElements. That position must also be below the message's handler count.
                sigIndex = signatureElements.indexOfName(CodecUtils.toSequenceName(entityLabel));
                if (sigIndex < 0) {
                    ValueUtils.throwHexError(0x100001, "Invalid entity label");
                    return;
                } else if (sigIndex >= soapMessage.getSignatureHandlerCount()) {
                    ValueUtils.throwError("Failed to load signature data");
                    return;
                }

                handler = soapMessage.getSignatureHandler(sigIndex);
                // References can be read only from a TElXMLSOAPBaseSignatureHandler; any other
                // handler type is rejected.
                if (!(handler instanceof TElXMLSOAPBaseSignatureHandler)) {
                    ValueUtils.throwHexError(0x2000004, "Unsupported signature type");
                    return;
                }

                TElXMLSOAPBaseSignatureHandler baseHandler = (TElXMLSOAPBaseSignatureHandler) handler;
                // Valid reference indexes run from 0 to count minus 1. Example: with 2 references,
                // only 0 and 1 pass.
                if ((referenceIndex < 0) || (referenceIndex >= baseHandler.getReferences().getCount())) {
                    ValueUtils.throwError("Index out of bounds");
                    return;
                }

                outputData = CodeUtils.loadData(
                    baseHandler.getReferences().getReference(referenceIndex).getReferencedData((short) 1),
                    inputName, password, options);
            } finally {
                // The finally block lowers operationDepth rather than calling endOperation, so the
                // message is not saved after a read.
                --operationDepth;
            }
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Operation failed");
        }
    }

    // Removes one or all signatures from the message
    public void removeSignature(String signerLabel) {
        // A sigIndex of -1 marks "remove all", and it stays -1 when signerLabel is null or empty.
        int sigIndex = -1;
        outputData = ValueUtils.resizeBytes(0, null);
        boolean success = false;

        try {
            beginOperation();
            try {
                if (!ValueUtils.isNullOrEmpty(signerLabel)) {
                    sigIndex = signatureElements.indexOfName(CodecUtils.toSequenceName(signerLabel));
                    if (sigIndex < 0) {
                        ValueUtils.throwHexError(0x100001, "Invalid entity label");
                        return;
                    }
                }

                // Rejects a label whose position is past the message's signature handler count.
                if ((sigIndex < -1) || (sigIndex >= soapMessage.getSignatureHandlerCount())) {
                    ValueUtils.throwError("Failed to load signature data");
                    return;
                }

                // Removal of all signatures goes from the last handler down. Example: with 3
                // handlers, indexes 2, 1 and 0 are removed in that order.
                if (sigIndex >= 0)
                    soapMessage.removeSignature(sigIndex);
                else
                    while (soapMessage.getSignatureHandlerCount() > 0)
                        soapMessage.removeSignature(soapMessage.getSignatureHandlerCount() - 1);

                // Signatures are reloaded here only when the nesting depth is above one.
                if (operationDepth > 1)
                    reloadSignatures();

                success = true;
            } finally {
                // saveMessage always runs and is told whether the removal finished; success stays
                // false when an error interrupts it.
                saveMessage(success);
            }
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Operation failed");
        }
    }

    // Verifies all signatures in the message
    public void verifyAll() {
        // hasSignatures is cleared first, so a failure during loading leaves it false.
        hasSignatures = false;

        // Loading and the MessageLoaded event happen only for an outermost call. Nested calls
        // validate the message already in memory.
        if (operationDepth == 0) {
            validateInputs();

            try {
                reloadSignatures();

                notify("MessageLoaded", "");

                boolean[] cancel = { false };
                // The event goes only to a listener that implements MessageLoadedSink; setting
                // cancel[0] aborts with a cancellation error.
                if (listener instanceof MessageLoadedSink) {
                    ((MessageLoadedSink) listener).fireMessageLoaded(cancel);
                }

                if (ValueUtils.isFlagSet(cancel))
                    ValueUtils.throwHexError(0x100006, "Cancelled by the user");
            } catch (OperationException e) {
                throw e;
            } catch (Exception e) {
                CodeUtils.throwWithMessage(e, "Failed to load the file");
            }
        }

        // The depth is raised around validation and lowered in the finally block, before
        // endOperation runs, even when validateSignature throws.
        ++operationDepth;
        try {
            hasSignatures = soapMessage.getSignatureHandlerCount() > 0;

            int count = soapMessage.getSignatureHandlerCount();
            for (int i = 0; i < count; ++i)
                validateSignature(i);
        } finally {
            --operationDepth;
            endOperation();
        }
    }

    // Constructor
    public SoapVerifier(Object owner, Object world) {
        super(owner, world);

        // The owner becomes the listener only when it implements EventSink; otherwise listener
        // keeps whatever the base constructor set.
        if (owner instanceof EventSink)
            listener = (EventSink) owner;

        componentName = "SOAPVerifier";
        enabled = true;
    }
}
