/*
 * Handles XAdES signing and verification of SOAP signatures on top of SoapSigner and sets the
 * current entry's level to 2 at construction. createXAdESProcessor builds and configures a signer
 * and announces it through fireIntercept, and onBeforeSign configures the signer held by
 * currentHandler. verifySignature and verifyAndPrepare find an entry and its handler by label,
 * check the handler type and XAdES level, then verify. verifyAndPrepare also wraps the
 * verification in prepareSigning and finishSigning. Both methods set selectedEntry and
 * currentHandler while they work and restore them afterwards, even on failure.
 */
package app.signing;

import obnorix.SOAP.TElXMLSOAPBaseSignatureHandler;
import obnorix.SOAP.TElXMLSOAPCustomSignatureHandler;
import obnorix.XML.Security.TElXAdESSigner;
import obnorix.XML.Security.TElXAdESVerifier;
import obnorix.XML.Security.TElXMLSigner;

public final class TimestampSignatureJob extends SoapSigner {
	public TimestampSignatureJob(final Object explicitListener, final Object creationContext) {
		// The cast below throws if the base constructor left currentEntry as some other entry
		// type.
		super(explicitListener, creationContext);
		((XadesSignatureProperties) currentEntry).level = 2;
	}

	@Override()
	public final void setEventListener(final Object value) {
		// The generic listener is always cleared, but eventListener changes only for a
		// DocumentEventListener; any other value keeps the previous one.
		listener = null;

		if (value instanceof DocumentEventListener) {
			eventListener = (DocumentEventListener) value;
		}
	}

	@Override()
	public final void onPrepareSignature(final TElXMLSigner signer) {
		applyPrepareSignature(signer);
	}

	@Override()
	public final void onBeforeSign(final TElXMLSigner signer) {
		applyBeforeSign(signer);
		// This step reads the processor from currentHandler, so currentHandler must already be set
		// when onBeforeSign is called.
		TimestampSignatureJob.this.configureSigner(signer, (TElXAdESSigner) currentHandler.getXAdESProcessor());
	}

	@Override()
	public final TElXAdESSigner createXAdESProcessor() {
		XadesSignatureProperties entry;
		TElXAdESSigner signer;

		entry = (XadesSignatureProperties) currentEntry;
		// An unsupported level returns null before signing mode is entered.
		if (!CodecUtils.isSupportedCode(entry.level)) return null;
		setSigning(true);
		prepareSigning();
		signer = new TElXAdESSigner(null);
		configureSigner(signer, entry.settings);
		// The intercept name is eventPrefix followed by the suffix, or the bare suffix when no
		// prefix is set.
		fireIntercept((int) (0), (eventPrefix != null)
		? eventPrefix.concat(".AfterPrepareSigner.XAdESSigner")
		: ".AfterPrepareSigner.XAdESSigner", signer);
		return signer;
	}

	@Override()
	public final void onTimestampRequest(final String url, final String contentType, final String[] fieldNames, final boolean[] skip) {
		ValidationListener targetListener;

		targetListener = eventListener;
		if (targetListener != null) ((!(targetListener instanceof DocumentEventListener) ? null : (DocumentEventListener) targetListener)).fireTimestampRequest(url, contentType, fieldNames, skip);
	}

	public final void verifySignature(final String label, final int startModifiers) {
		TElXAdESVerifier processor;
		Throwable cause;
		int index;
		WsSecurityElement entry;
		TElXMLSOAPCustomSignatureHandler sh;
		TElXMLSOAPBaseSignatureHandler sbh;

		// A timestamp server must be configured before any state is touched.
		if (ValueUtils.isNullOrEmpty(timestampServer)) ValueUtils.throwHexError(1048578, "No timestamp server specified");
		buffer = ValueUtils.resizeBytes((int) (0), (byte[]) null);

		try {
			// prepared is reset here and later passed to restoreState.
			prepared = false;
			beginOperation();

			try {
				// The label resolves to an entry index, and the same index selects the signature
				// handler, so entries and handlers must stay in the same order.
				index = entries.indexOfName(CodecUtils.toSequenceName(label));
				if (index < 0) ValueUtils.throwHexError(1048577, "Invalid entity label");

				// A negative index has already thrown above, so this check catches an index beyond
				// the handler count.
				if (index < 0 || index >= handlers.getSignatureHandlerCount()) {
					ValueUtils.throwError("Failed to load signature data");
				}

				entry = (XadesSignatureProperties) (selectedEntry = entries.getEntry(index));
				sh = handlers.getSignatureHandler(index);
				// Only base handlers expose a XAdES processor, so other handler types are refused
				// here.
				if (!(sh instanceof TElXMLSOAPBaseSignatureHandler)) ValueUtils.throwHexError(33554436, "Unsupported signature type");
				sbh = (sh instanceof TElXMLSOAPBaseSignatureHandler) ? (TElXMLSOAPBaseSignatureHandler) sh : null;
				currentHandler = sbh;
				processor = (TElXAdESVerifier) sbh.getXAdESProcessor();

				if (processor == null) {
					ValueUtils.throwError("Unsupported signature type");
				}

				if (!CodecUtils.isSupportedCode(entry.level)) ValueUtils.throwHexError(1048579, "The signature is not a XAdES signature");
				prepareVerifier(processor);

				applyVerification(processor, entry, startModifiers);

				// When pendingCount is above 1, removeExtraSignature is called for this index.
				if (pendingCount > 1) {
					removeExtraSignature(index);
				}

				cause = null;
			} catch (final Throwable localCause) {
				// The failure is held so that the shared state below is restored before it is
				// rethrown.
				cause = localCause;
			}

			// selectedEntry and currentHandler are returned to their idle values on both the
			// success path and the failure path.
			restoreState(prepared);
			selectedEntry = currentEntry;
			currentHandler = null;
			if (cause != null) throw sneakyThrow(cause);
		} catch (final OperationException error) {
			throw error;
		} catch (final Exception error) {
			CodeUtils.wrapException(error, "Operation failed");
		}
	}

	public final void verifyAndPrepare(final String label, final int startModifiers) {
		TElXAdESVerifier processor;
		WsSecurityElement entry;
		TElXMLSOAPCustomSignatureHandler sh;
		Throwable signingCause;
		TElXMLSOAPBaseSignatureHandler sbh;
		Throwable completionCause;
		int index;

		buffer = ValueUtils.resizeBytes((int) (0), (byte[]) null);

		try {
			prepared = false;
			beginOperation();

			try {
				index = entries.indexOfName(CodecUtils.toSequenceName(label));
				if (index < 0) ValueUtils.throwHexError(1048577, "Invalid entity label");

				if (index < 0 || index >= handlers.getSignatureHandlerCount()) {
					ValueUtils.throwError("Failed to load signature data");
				}

				entry = (XadesSignatureProperties) (selectedEntry = entries.getEntry(index));
				sh = handlers.getSignatureHandler(index);
				if (!(sh instanceof TElXMLSOAPBaseSignatureHandler)) ValueUtils.throwHexError(33554436, "Unsupported signature type");
				sbh = (sh instanceof TElXMLSOAPBaseSignatureHandler) ? (TElXMLSOAPBaseSignatureHandler) sh : null;
				currentHandler = sbh;
				processor = (TElXAdESVerifier) sbh.getXAdESProcessor();

				if (processor == null) {
					ValueUtils.throwError("Unsupported signature type");
				}

				if (!CodecUtils.isSupportedCode(entry.level)) ValueUtils.throwHexError(1048579, "The signature is not a XAdES signature");
				prepareVerifier(processor);
				// Signing mode opens before verification, and finishSigning below runs even when
				// runVerification throws.
				prepareSigning();

				try {
					runVerification(processor, entry, startModifiers);
					signingCause = null;
				} catch (final Throwable localSigningCause) {
					signingCause = localSigningCause;
				}

				finishSigning();
				if (signingCause != null) throw sneakyThrow(signingCause);

				if (pendingCount > 1) {
					removeExtraSignature(index);
				}

				completionCause = null;
			} catch (final Throwable localCause) {
				completionCause = localCause;
			}

			restoreState(prepared);
			selectedEntry = currentEntry;
			currentHandler = null;
			if (completionCause != null) throw sneakyThrow(completionCause);
		} catch (final OperationException error) {
			throw error;
		} catch (final Exception error) {
			CodeUtils.wrapException(error, "Operation failed");
		}
	}

	// Rethrows any throwable without having to declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
