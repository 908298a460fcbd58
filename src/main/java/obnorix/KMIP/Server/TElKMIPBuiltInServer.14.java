package obnorix.KMIP.Server;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPGetRequest;
import obnorix.KMIP.TElKMIPObject;
import obnorix.KMIP.TElKMIPUtils;
import support.ArrayHelper;

/**
 * Built-in KMIP server that answers Get from its own FStorage. Certificates are read through
 * getCertificates(ind) and keys through getKeys(ind), with the same ind that findObject returns.
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer {

	protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();

	/**
	 * Handles a Get request. Zero is written to AResultStatus first, and every failure path
	 * overwrites it. Any Throwable is passed on through rethrow$ instead of being swallowed.
	 */
	@Override
	public void doGetObject(TElKMIPGetRequest request,
			TSBInteger AResultStatus) {
		try {
			String uid = request.getUniqueIdentifier();
			int result = 0;
			boolean archivedFlag = false;
			TSBBoolean lRejected = new TSBBoolean();
			// Logging runs only when a dumper is present and its level is not zero, so the debug
			// lines cost nothing otherwise.
			if ((SBDumper.Dumper != null)
					&& (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug,
						this.getInternalObjectID(), "KMIPServer",
						"SBKMIPBuiltInServer", "TElKMIPBuiltInServer",
						"DoGetObject",
						"Execution of the request to returns the Managed Object specified by its Unique Identifier");
				String[] uidLine = new String[1];
				ArrayHelper.initStrings(uidLine, 0);
				uidLine[0] = "";
				ArrayHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(),
						uidLine);
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug,
						this.getInternalObjectID(),
						"KMIPServer",
						"SBKMIPBuiltInServer",
						"TElKMIPBuiltInServer",
						"DoGetObject",
						uidLine[0]);
				String[] formatLine = new String[1];
				ArrayHelper.initStrings(formatLine, 0);
				formatLine[0] = "";
				ArrayHelper.concat("Key Format Type: ",
						SBStrUtils.intToStr(request.getKeyFormatType()),
						formatLine);
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug,
						this.getInternalObjectID(),
						"KMIPServer",
						"SBKMIPBuiltInServer",
						"TElKMIPBuiltInServer",
						"DoGetObject",
						formatLine[0]);
				String[] compressionLine = new String[1];
				ArrayHelper.initStrings(compressionLine, 0);
				compressionLine[0] = "";
				ArrayHelper.concat("Key Compression Type: ",
						SBStrUtils.intToStr(request.getKeyCompressionType()),
						compressionLine);
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug,
						this.getInternalObjectID(),
						"KMIPServer",
						"SBKMIPBuiltInServer",
						"TElKMIPBuiltInServer",
						"DoGetObject",
						compressionLine[0]);
			}
			// Starts at success. Every branch below either leaves this zero or replaces it with a
			// failure code.
			TSBInteger.assign(result).fpcDeepCopy(AResultStatus);
			// An empty identifier is swapped for FIDPlaceholder only when FCanUseIDPlaceholder is
			// set. If the placeholder is empty too, the check below still fails with code 1.
			if ((uid == null || uid.length() == 0) && FCanUseIDPlaceholder)
				uid = FIDPlaceholder;
			if (uid == null || uid.length() == 0) {
				TSBInteger.assign(
						failureResponse(request.getOperation(),
								1,
								"UniqueIdentifier is empty",
								request.getUniqueID(), null)).fpcDeepCopy(
						AResultStatus);
			} else {
				short st[] = new short[1];
				st[0] = 0;
				boolean dl[] = new boolean[1];
				dl[0] = false;
				// st[0] and dl[0] are out-parameters filled by findObject. ind is -1 when no
				// object matches, and dl[0] reports an archived object.
				int ind = findObject(uid, st, dl);
				archivedFlag = dl[0];
				if (ind == -1) {
					TSBInteger.assign(
							failureResponse(request.getOperation(),
									1,
									"Object not found", request.getUniqueID(),
									null)).fpcDeepCopy(AResultStatus);
				} else if (archivedFlag) {
					TSBInteger.assign(
							failureResponse(request.getOperation(),
									13,
									"Object is archived", request.getUniqueID(),
									null)).fpcDeepCopy(AResultStatus);
				} else {
					int objtype = 0;
					// An error while reading "Object Type" is ignored, so objtype stays 0. That
					// value falls to the default branch and gets "Illegal object type" with code
					// 7.
					try {
						objtype = getIntegerAttributeValue(st[0], ind,
								"Object Type", 0);
					} catch (Throwable ignored) {
					}
					// Cleared before the handler runs, so a handler that never touches lRejected
					// lets the Get go ahead.
					TSBBoolean.assign(false).fpcDeepCopy(lRejected);
					doBeforeGetObject(uid, lRejected);
					if (!TSBBoolean.assign(lRejected)) {
						TElKMIPObject obj = null;
						try {
							// The outer finally frees obj on every path, including the early
							// returns inside the cases.
							switch (objtype) {
							// certificate
							case 1:
								try {
									// This clone is freed in the finally below whether or not the
									// handler or setCertificate succeeds. obj is built from it
									// before that happens.
									TElX509Certificate cert = new TElX509Certificate(
											null);
									try {
										this.FStorage
												.getCertificates(ind)
												.clone(cert, true);
										doAfterGetObject(
												uid,
												TElKMIPUtils.getObjectType(objtype),
												null,
												cert,
												AResultStatus);
										// doAfterGetObject may set a non-zero status. In that case
										// obj is not built and the base failure response is sent.
										if (!TSBInteger.equal(
												AResultStatus, 0)) {
											baseFailureResponse(
													request.getOperation(),
													TSBInteger.assign(AResultStatus),
													request.getUniqueID());
										} else {
											obj = TElKMIPUtils
													.setCertificate(
															cert,
															request.getKeyFormatType());
										}
									} finally {
										Object[] os = { cert };
										SBUtils.freeAndNil(os);
										cert = (TElX509Certificate) os[0];
									}
								} catch (Exception E) {
									TSBInteger
											.assign(failureResponse(
													request.getOperation(),
													7,
													E.getMessage(),
													request.getUniqueID(),
													null))
											.fpcDeepCopy(AResultStatus);
									// Returning here skips the "Fresh" update and getObject. The
									// status already holds code 7 with the exception message.
									return;
								}
								// Clears "Fresh" once the object has been handed out through this
								// path.
								setAttributeValue(st[0], ind, "Fresh",
										0, setBooleanValue(false));
								getObject(0, objtype, uid, obj,
										request.getUniqueID(), null,
										null);
								break;
							// symmetric key
							case 2:
								// The stored key must really be symmetric material. Otherwise the
								// request fails with code 10 and nothing is cloned.
								if (!(this.FStorage.getKeys(ind) instanceof TElSymmetricKeyMaterial)) {
									TSBInteger.assign(
											failureResponse(
													request.getOperation(),
													10,
													"Object type does not match type of cryptographic object provided",
													request.getUniqueID(),
													null)).fpcDeepCopy(
											AResultStatus);
								} else {
									try {
										TElSymmetricKeyMaterial km = (TElSymmetricKeyMaterial) this.FStorage
												.getKeys(ind).clone();
										try {
											doAfterGetObject(
													uid,
													TElKMIPUtils.getObjectType(objtype),
													km,
													null,
													AResultStatus);
											if (!TSBInteger.equal(
													AResultStatus, 0)) {
												baseFailureResponse(
														request.getOperation(),
														TSBInteger.assign(AResultStatus),
														request.getUniqueID());
											} else {
												obj = TElKMIPUtils
														.setSymmetricKey(km,
																request.getKeyFormatType());
											}
										} finally {
											Object[] os = { km };
											SBUtils.freeAndNil(os);
											km = (TElSymmetricKeyMaterial) os[0];
										}
									} catch (Exception E) {
										TSBInteger
												.assign(failureResponse(
														request.getOperation(),
														7,
														E.getMessage(),
														request.getUniqueID(),
														null))
												.fpcDeepCopy(AResultStatus);
										return;
									}
									setAttributeValue(st[0], ind, "Fresh",
											0, setBooleanValue(false));
									getObject(0, objtype, uid, obj,
											request.getUniqueID(), null,
											null);
								}
								break;
							// public key
							case 3:
								// A public key needs TElPublicKeyMaterial that reports
								// getPublicKey(). Material holding both halves can be served as
								// type 3 and also as type 4.
								if (!(this.FStorage.getKeys(ind) instanceof TElPublicKeyMaterial)
										|| !((TElPublicKeyMaterial) this.FStorage
												.getKeys(ind)).getPublicKey()) {
									TSBInteger.assign(
											failureResponse(
													request.getOperation(),
													10,
													"Object type does not match type of cryptographic object provided",
													request.getUniqueID(),
													null)).fpcDeepCopy(
											AResultStatus);
								} else {
									try {
										TElPublicKeyMaterial km = (TElPublicKeyMaterial) this.FStorage
												.getKeys(ind).clone();
										try {
											doAfterGetObject(
													uid,
													TElKMIPUtils.getObjectType(objtype),
													km,
													null,
													AResultStatus);
											if (!TSBInteger.equal(
													AResultStatus, 0)) {
												baseFailureResponse(
														request.getOperation(),
														TSBInteger.assign(AResultStatus),
														request.getUniqueID());
											} else {
												obj = TElKMIPUtils
														.setPublicKey(km,
																request.getKeyFormatType());
											}
										} finally {
											Object[] os = { km };
											SBUtils.freeAndNil(os);
											km = (TElPublicKeyMaterial) os[0];
										}
									} catch (Exception E) {
										TSBInteger
												.assign(failureResponse(
														request.getOperation(),
														7,
														E.getMessage(),
														request.getUniqueID(),
														null))
												.fpcDeepCopy(AResultStatus);
										return;
									}
									setAttributeValue(st[0], ind, "Fresh",
											0, setBooleanValue(false));
									getObject(0, objtype, uid, obj,
											request.getUniqueID(), null,
											null);
								}
								break;
							// private key
							case 4:
								// A private key needs the same class, but the check is on
								// getSecretKey() instead.
								if (!(this.FStorage.getKeys(ind) instanceof TElPublicKeyMaterial)
										|| !((TElPublicKeyMaterial) this.FStorage
												.getKeys(ind))
												.getSecretKey()) {
									TSBInteger.assign(
											failureResponse(
													request.getOperation(),
													10,
													"Object type does not match type of cryptographic object provided",
													request.getUniqueID(),
													null)).fpcDeepCopy(
											AResultStatus);
								} else {
									try {
										TElPublicKeyMaterial km = (TElPublicKeyMaterial) this.FStorage
												.getKeys(ind).clone();
										try {
											doAfterGetObject(
													uid,
													TElKMIPUtils.getObjectType(objtype),
													km,
													null,
													AResultStatus);
											if (!TSBInteger.equal(
													AResultStatus, 0)) {
												baseFailureResponse(
														request.getOperation(),
														TSBInteger.assign(AResultStatus),
														request.getUniqueID());
											} else {
												obj = TElKMIPUtils
														.setPrivateKey(km,
																request.getKeyFormatType());
											}
										} finally {
											Object[] os = { km };
											SBUtils.freeAndNil(os);
											km = (TElPublicKeyMaterial) os[0];
										}
									} catch (Exception E) {
										TSBInteger
												.assign(failureResponse(
														request.getOperation(),
														7,
														E.getMessage(),
														request.getUniqueID(),
														null))
												.fpcDeepCopy(AResultStatus);
										return;
									}
									setAttributeValue(st[0], ind, "Fresh",
											0, setBooleanValue(false));
									getObject(0, objtype, uid, obj,
											request.getUniqueID(), null,
											null);
								}
								break;
							// known object types this server does not hand out
							case 5:
							case 7:
							case 8:
							case 9:
								TSBInteger.assign(
										failureResponse(
												request.getOperation(),
												5,
												"Operation not supported",
												request.getUniqueID(), null))
										.fpcDeepCopy(AResultStatus);
								break;
							default:
								TSBInteger.assign(
										failureResponse(
												request.getOperation(),
												7,
												"Illegal object type",
												request.getUniqueID(), null))
										.fpcDeepCopy(AResultStatus);
								break;
							}
						} finally {
							if (obj != null) {
								Object[] os = { obj };
								SBUtils.freeAndNil(os);
								obj = (TElKMIPObject) os[0];
							}
						}
					} else {
						// doBeforeGetObject set lRejected, so the request gets code 12 and no
						// stored object is read.
						TSBInteger.assign(
								failureResponse(request.getOperation(),
										12,
										"Rejected by user",
										request.getUniqueID(), null)).fpcDeepCopy(AResultStatus);
					}
				}
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}

	}

}
