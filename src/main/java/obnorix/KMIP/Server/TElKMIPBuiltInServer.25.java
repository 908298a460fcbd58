package obnorix.KMIP.Server;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPRevocationReasonAttribute;
import obnorix.KMIP.TElKMIPRevokeRequest;

public class TElKMIPBuiltInServer extends TElKMIPBaseServer {
	/**
	 * Handles a request to revoke a managed cryptographic or opaque object: logs the request,
	 * validates the revocation reason and the object, updates the object's state and dates,
	 * and records the revocation reason.
	 */
	@Override
	public void doRevokeObject(TElKMIPRevokeRequest ARequest, TSBInteger AResultReason) {
		int lresult;
		short lcipher;
		boolean lisSecret;
		// Logging runs only when a dumper exists and its level ordinal is non-zero.
		if ((SBDumper.Dumper != null ) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRevokeObject", "Execution of the request to revoke a Managed Cryptographic Object or an Opaque Object");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRevokeObject", "UniqueIdentifier: "+ARequest.getUniqueIdentifier());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRevokeObject", "Revocation Reason Code: "+SBStrUtils.intToStr(ARequest.getRevocationReason().getReasonCode()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRevokeObject", "Revocation Reason Message: "+ARequest.getRevocationReason().getMessage());
			if (ARequest.getIsSetCompromiseOccurrenceDate()) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRevokeObject", "Compromise Occurrence Date: "+SBDateUtils.dateTimeToString(ARequest.getCompromiseOccurrenceDate()));
			}
		}
		// Reset to 0 first. The success path returns at the end without writing AResultReason
		// again, so 0 marks success.
		TSBInteger.assign(0).fpcDeepCopy(AResultReason);
		// recognized reason codes are 1..7
		if (ARequest.getRevocationReason().getReasonCode() < 1 || ARequest.getRevocationReason().getReasonCode() > 7) {
			lresult = failureResponse(ARequest.getOperation(), 7, "Revocation Reason is not recognized", ARequest.getUniqueID(), null);
		}
		else {
			String lid = ARequest.getUniqueIdentifier();
			// The placeholder replaces only a null or empty identifier, and only when allowed. An
			// empty placeholder still fails below with code 1.
			if (((lid == null) || (lid.length() == 0)) && FCanUseIDPlaceholder) lid = FIDPlaceholder;
			if ((lid == null) || (lid.length() == 0)) {
				lresult = failureResponse(ARequest.getOperation(), 1, "UniqueIdentifier is empty", ARequest.getUniqueID(), null);
			}
			else {
				lcipher = 0;
				lisSecret = false;
				// These one-element arrays carry findObject's two output values back. A layer of
				// -1 means no object matched.
				short[] lcipherRef = new short[] {lcipher};
				boolean[] lisSecretRef = new boolean[] {lisSecret};
				int layer = findObject(lid, lcipherRef, lisSecretRef);
				lcipher = lcipherRef[0];
				lisSecret = lisSecretRef[0];
				if (layer == -1) {
					lresult = failureResponse(ARequest.getOperation(), 1, "Object not found", ARequest.getUniqueID(), null);
				}
				else {
					if (lisSecret) {
						lresult = failureResponse(ARequest.getOperation(), 13, "Object is archived", ARequest.getUniqueID(), null);
					}
					else {
						int oldstate = 0;
						try {
							oldstate = getObjectState(lcipher, (int)layer);
						}
						catch (Throwable a) {
							// state stays 0
						}
						// A state in -7..-2 is answered with an internal error. A failed read
						// leaves 0, which passes this check.
						if (oldstate > -2 || oldstate < -7) {
							int objectType = 0;
							try {
								objectType = getIntegerAttributeValue(lcipher, (int)layer, "Object Type", 0);
							}
							catch (Throwable a) {
								// object type stays 0
							}
							// If the type can't be read, 0 is passed on and canBeRevoked decides.
							if (!canBeRevoked(objectType)) {
								lresult = failureResponse(ARequest.getOperation(), 11, "Objects of this type is not able to be revoked", ARequest.getUniqueID(), null);
							}
							else {
								// reason codes 2 and 3 are compromises, the others deactivate
								if (ARequest.getRevocationReason().getReasonCode() != 2 && ARequest.getRevocationReason().getReasonCode() != 3) {
									// States 4..6 refuse deactivation. Any other state gets the
									// current time as its Deactivation Date and becomes state 3.
									if (oldstate < 4 || oldstate > 6) {
										setAttributeValue(lcipher, (int)layer, "Deactivation Date", 0, setDateTimeValue(SBDateUtils.dateTimeNow()));
										setAttributeValue(lcipher, (int)layer, "State", 0, setIntegerValue(3));
									}
									else {
										lresult = failureResponse(ARequest.getOperation(), 11, "Objects with this state is not able to be deactivated", ARequest.getUniqueID(), null);
										TSBInteger.assign(lresult).fpcDeepCopy(AResultReason);
										return;
									}
								}
								else {
									//SetCompromiseOccurrenceDate
									if (!ARequest.getIsSetCompromiseOccurrenceDate()) {
										try {
											// With no compromise date in the request, the object's
											// Initial Date is copied. A failure reading or writing
											// it answers 256 and returns at once.
											setAttributeValue(lcipher, (int)layer, "Compromise Occurrence Date", 0, setDateTimeValue(getDateTimeAttributeValue(lcipher, (int)layer, "Initial Date", 0)));
										}
										catch (Throwable a) {
											lresult = failureResponse(ARequest.getOperation(), 256, "Internal error", ARequest.getUniqueID(), null);
											TSBInteger.assign(lresult).fpcDeepCopy(AResultReason);
											return;
										}
									}
									else {
										setAttributeValue(lcipher, (int)layer, "Compromise Occurrence Date", 0, setDateTimeValue(ARequest.getCompromiseOccurrenceDate()));
									}
									setAttributeValue(lcipher, (int)layer, "Compromise  Date", 0, setDateTimeValue(SBDateUtils.dateTimeNow()));
									// States 5 and 6 become 6 and every other state becomes 4. For
									// example, state 2 becomes 4.
									if (oldstate != 5 && oldstate != 6)
										setAttributeValue(lcipher, (int)layer, "State", 0, setIntegerValue(4));
									else
										setAttributeValue(lcipher, (int)layer, "State", 0, setIntegerValue(6));
								}
								//save the Revocation reason as an attribute:
								try {
									TElKMIPAttribute attr = new TElKMIPRevocationReasonAttribute(ARequest.getRevocationReason().getReasonCode(), ARequest.getRevocationReason().getMessage());
									try {
										setAttributeValue(lcipher, (int)layer, attr.getName(), 0, attributeToByteArray(attr));
									}
									finally {
										// The attribute is freed whether or not storing it
										// succeeded.
										SBUtils.freeAndNil(new Object[] {attr});
									}
									// Reached only after the reason attribute is stored. Returning
									// here skips the final assignment and keeps AResultReason at
									// 0.
									revokeObject(0, lid, ARequest.getUniqueID(), null, null);
									return;
								}
								catch (Throwable a) {
									// Any failure storing the reason or in revokeObject reports
									// 256. The state and date attributes already written above
									// stay as written.
									lresult = failureResponse(ARequest.getOperation(), 256, "Internal error", ARequest.getUniqueID(), null);
								}
							}
						}
						else {
							lresult = failureResponse(ARequest.getOperation(), 256, "Internal error", ARequest.getUniqueID(), null);
						}
					}
				}
			}
		}
		TSBInteger.assign(lresult).fpcDeepCopy(AResultReason);
	}

}
