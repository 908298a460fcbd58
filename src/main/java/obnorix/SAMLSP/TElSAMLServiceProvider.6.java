package obnorix.SAMLSP;

import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLRequestAbstractType;
import obnorix.SAMLCommon.TElSAMLSOAPBinding;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestReceivedEvent;
import obnorix.XML.TElXMLDOMDocument;

public class TElSAMLServiceProvider extends TElTransportControlBase {

	protected TElSAMLSPSession FCurrentSession;

	protected TElX509Certificate FIDPSigningCertificate;
	protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();
	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPreparedEvent = new TSBSAMLBindingXMLPreparedEvent();
	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();

	protected TElMemoryStream FData = new TElMemoryStream();

	protected int FMaxIssueInstantTimeDiff;

	// Loads the SAML request from the incoming data, checks its version, issue time and
	// destination, and passes it to the request-received handler.
	public final TElSAMLRequestAbstractType loadRequest(String[] destinations, int[] statusCode) {
		try {
			TElXMLDOMDocument doc = null;
			TElMemoryStream ms = null;
			boolean freeResult = false;

			TElSAMLRequestAbstractType tempResult = null;

			long iit = 0;
			long t = 0;
			long diff = 0;
			int i = 0;
			boolean valid = false;
			String status = "";
			TSBBoolean accept = new TSBBoolean();

			String res = "";

			TElSAMLSOAPBinding bd = null;
			tempResult = null;
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", "Destinations:");
				if (destinations != null) {
					for (i = 0; i <= destinations.length - 1; i++) {
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", destinations[i]);
					}
				}
			}

			// statusCode is an out parameter and needs at least one slot. It is 0 unless the
			// request cannot be read at all (400). A request that is read but rejected keeps 0 and
			// returns null after a response is built.
			statusCode[0] = 0;
			// Only binding type 2 is handled here, and it is parsed with the SOAP binding below.
			if (detectRequestBindingType() != 2) {
				statusCode[0] = 400;
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					String[] message = new String[1];
					ArrayHelper.clearString(message, 0);
					message[0] = "";
					// builds the message in place: message[0] = prefix + value
					ArrayHelper.concat(message, "StatusCode: ", SBStrUtils.intToStr(statusCode[0]));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", message[0]);
				}
				return tempResult;
			}

			bd = new TElSAMLSOAPBinding();
			try {
				bd.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
				// The handler runs before loadRequest so it can adjust the binding while the
				// binding is still unused.
				if (FOnBeforeBindingUse.method.handler != null) FOnBeforeBindingUse.invoke(this, bd, TSBSAMLBindingMode.sbmIncomingRequest);

				String x = SBXMLSAMLCore.streamToStr(FData);
				res = bd.loadRequest(x);
				String[] released = new String[1];
				ArrayHelper.clearString(released, 0);
				released[0] = x;
				SBUtils.releaseString(released);
			} finally {
				// The binding is freed even if loadRequest throws, because res is all that is kept
				// from it.
				SBUtils.freeAndNil(new Object[]{bd});
			}

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] message = new String[1];
				ArrayHelper.clearString(message, 0);
				message[0] = "";
				ArrayHelper.concat(message, "Res: ", res);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", message[0]);
			}

			doc = new TElXMLDOMDocument();
			try {
				ms = new TElMemoryStream();
				try {
					{
						byte[] buffer = SBUtils.bytesOfString(res);
						ms.write(buffer, 0, buffer == null ? 0 : buffer.length); ms.setPosition(0);
						byte[][] released = new byte[1][];
						ArrayHelper.clearBytes(released, 0);
						released[0] = buffer;
						SBUtils.releaseArray(released);
					}

					doc.loadFromStream(ms);
				}
				finally { SBUtils.freeAndNil(new Object[]{ms}); }

				// A null result means the root element is not a known request type. That gives 400
				// with nothing to free.
				tempResult = TElSAMLRequestAbstractType.getInstance(doc);
				if (tempResult != null) {
					tempResult.setTag(doc);
				} else {
					statusCode[0] = 400;
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
						String[] message = new String[1];
						ArrayHelper.clearString(message, 0);
						message[0] = "";
						ArrayHelper.concat(message, "StatusCode: ", SBStrUtils.intToStr(statusCode[0]));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", message[0]);
					}
					return tempResult;
				}

				FCurrentSession.setRequest(tempResult);

				// This is set before loadFromXML so that a throw during parsing or signature
				// checking frees the result. Only full acceptance sets it to false.
				freeResult = true;
				try {
					// The handler must be attached before loadFromXML, so the signature is checked
					// against the IdP certificate, with references, while the XML loads.
					tempResult.setHandler(new TElSAMLSignatureHandler());
					((TElSAMLSignatureHandler)(tempResult.getHandler())).setCertificate(FIDPSigningCertificate);
					((TElSAMLSignatureHandler)(tempResult.getHandler())).setValidateReferences(true);
					tempResult.loadFromXML(doc.getDocumentElement());
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
						String[] versionMsg = new String[1];
						ArrayHelper.clearString(versionMsg, 0);
						versionMsg[0] = "";
						ArrayHelper.concat(versionMsg, "Result Version: ", tempResult.getVersion());
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", versionMsg[0]);
						String[] instantMsg = new String[1];
						ArrayHelper.clearString(instantMsg, 0);
						instantMsg[0] = "";
						ArrayHelper.concat(instantMsg, "Result IssueInstant: ", SBUtils.dateTimeToString(tempResult.getIssueInstant()));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", instantMsg[0]);
						String[] destinationMsg = new String[1];
						ArrayHelper.clearString(destinationMsg, 0);
						destinationMsg[0] = "";
						ArrayHelper.concat(destinationMsg, "Result Destination: ", tempResult.getDestination());
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", destinationMsg[0]);
					}

					valid = true;
					// The version must be exactly "2.0"; any other value yields VersionMismatch.
					if (!SBStrUtils.stringEquals(tempResult.getVersion(), "2.0")) {
						valid = false;
						status = "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch";
					}
					if (valid) {
						iit = SBUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime());
					}
					if (valid) {
						t = SBUtils.dateTimeToUnixTime(tempResult.getIssueInstant());
						// The gap is absolute, in seconds, so early and late timestamps are both
						// limited. With a maximum of 300, an issue instant 360 s from now is
						// denied. A gap of exactly 300 passes.
						diff = t - iit;
						if (diff < 0) diff = -diff;
						if (FMaxIssueInstantTimeDiff < diff) {
							valid = false;
							status = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";
						}
					}
					if (valid) {
						// An empty Destination is accepted without looking at the list. Otherwise
						// it must equal one entry. A null list then denies.
						valid = (tempResult.getDestination() == null ? 0 : tempResult.getDestination().length()) == 0;
						// The upper bound is -1 when already valid, so the loop is skipped.
						for (i = 0; i <= (!valid ? (destinations == null ? 0 : destinations.length) - 1 : -1); i++) {
							valid = SBStrUtils.stringEquals(tempResult.getDestination(), destinations[i]);
							if (valid) break;
						}
						if (!valid) status = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";
					}
					if (valid) {
						// Acceptance defaults to true, so with no handler assigned every request
						// that passed the checks is accepted.
						TSBBoolean.assign(true).fpcDeepCopy(accept);
						if (FOnRequestReceived.method.handler != null) FOnRequestReceived.invoke(this, tempResult, accept);
						valid = !TSBBoolean.not(accept);
						if (!valid) status = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";
					}
					if (!valid) {
						// Each rejection answers with top-level status Responder and the specific
						// reason as the second status.
						createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", status);
						freeResult = true;
					} else {
						freeResult = false;
					}
				}
				finally {
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
						String[] message = new String[1];
						ArrayHelper.clearString(message, 0);
						message[0] = "";
						ArrayHelper.concat(message, "FreeResult: ", SBUtils.sbBoolToStr(freeResult));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", message[0]);
					}
					if (freeResult) {
						Object[] os = {tempResult};
						SBUtils.freeAndNil(os);
						// freeAndNil clears os[0], so tempResult becomes null and a rejected
						// request returns null.
						tempResult = (TElSAMLRequestAbstractType) os[0];
					}
				}
			}
			catch (Throwable e) {
				// the document stays attached to the result as its tag, so it is only freed on failure
				SBUtils.freeAndNil(new Object[]{doc});
				throw e;
			}

			return tempResult;
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}

}
