/*
 * Checks one CMS timestamp: the engine first decides whether to process it and whether to validate
 * the signer's chain, then the timestamp signature and optionally the chain are validated and the
 * outcome goes to recordTimestampResult. A timestamp that fully passes has its time kept in
 * state.timestampTime when it is the earliest seen. engine and state must be assigned before
 * verifyTimestamp runs.
 */
package app.signing;

import obnorix.Base.SBDateUtils;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.PKI.TElCMSTimestamp;
import obnorix.PKI.TElX509CertificateEx;

public final class TimestampVerifier {
		public AsicSignatureDocument engine;

		public AsicSignatureData state;

		public TimestampVerifier() {
			super();
		}

		public final void verifyTimestamp(int timestampIndex,
				TElCMSTimestamp timestamp) {
			TSBCMSSignatureValidity validity;
			int status;
			int reason;
			TElX509CertificateEx certificate;
			TSBCertificateValidity resultValidity = null;
			TElX509CertificateValidateResult validationResult;
			TElX509CertificateValidator chainValidator;

			TSBBoolean skip = new TSBBoolean();
			TSBBoolean validateChain = new TSBBoolean();

			skip.value = true;
			validateChain.value = true;
			// Both flags start true and the engine may clear them; the timestamp is only processed
			// while skip is still true afterwards.
			engine.prepareTimestamp(timestamp.getInfo(), timestampIndex, skip,
					validateChain);
			if (skip.value) {
				if (timestamp.validate()) {
					validity = timestamp.getSignature(0).validate();
					// Status codes: 0 valid, 2 invalid, 3 signer not found, 4 for a null or any
					// other validity, and also 4 when the timestamp fails validation and has no
					// info.
					if (validity == null)
						status = 4;
					else if (validity == TSBCMSSignatureValidity.csvValid)
						status = 0;
					else if (validity == TSBCMSSignatureValidity.csvInvalid)
						status = 2;
					else if (validity == TSBCMSSignatureValidity.csvSignerNotFound)
						status = 3;
					else
						status = 4;
				} else if (timestamp.getInfo() == null)
					status = 4;
				else
					status = 2;
				// The signer certificate is looked up by the signer ID in the timestamp info;
				// without info no lookup happens.
				certificate = timestamp.getInfo() == null ? null
						: engine.findCertificateByIssuer(timestamp.getInfo().getSignerID());
				resultValidity = TSBCertificateValidity.cvChainUnvalidated;

				if ((!validateChain.value) || certificate == null) {
					// Reason 32 marks a missing signer certificate, 0 a deliberately skipped chain
					// check; in both cases validity is reported as unvalidated.
					reason = certificate == null ? 32 : 0;
					engine.recordTimestampResult(timestamp.getInfo(), null, status, resultValidity, reason);

				} else {
					chainValidator = new TElX509CertificateValidator();
					validationResult = new TElX509CertificateValidateResult();
					// The validator is attached to the engine's chainValidator only for this
					// validation and detached after the result is recorded.
					engine.chainValidator.attach(chainValidator);
					engine.applyValidatorSettings(chainValidator);
					chainValidator.setLookupCRLByNameIfDPNotPresent(true);
					chainValidator.validate(certificate, timestamp.getInfo().getCertificates(), engine.forceCompleteChainValidation,
							engine.tolerateMinorIssues, validationResult);
					resultValidity = validationResult.Validity;
					engine.recordTimestampResult(timestamp.getInfo(), chainValidator, status,
							validationResult.Validity,
							validationResult.Reason);
					engine.chainValidator.detach(chainValidator);

				}

				if (timestamp.getInfo() != null) {
					// Earliest-time rule: a stored 10:05 is replaced by a timestamp at 10:00 but
					// kept against one at 10:10, and a zero date is always replaced. With chain
					// validation turned off, a valid signature status alone qualifies.
					if (status == 0 && (!validateChain.value || resultValidity == TSBCertificateValidity.cvOk))
						if (ValueUtils.isZeroDate(state.timestampTime)
								|| SBDateUtils.dateTimeBefore(timestamp.getInfo().getTime(), state.timestampTime))
							state.timestampTime = timestamp.getInfo().getTime();
				}
			}

		}
	}
