package obnorix.HTTP.Server;

import support.ArrayHelper;
import java.util.Date;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDumper;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTP.SBHTTPSCommon;
import obnorix.HTTP.TElHTTPChunkedProcessor;
import obnorix.HTTP.TElHTTPCompressedProcessor;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.HTTP.TElWebSocketBase;
import obnorix.HTTP.TSBHTTPMethod;
import obnorix.SSL.IElSSLCertificateHandlerContainer;
import obnorix.SSL.Server.TElSSLServer;

//
//Http server class
//

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {

	public int getTokenTTL() {
	    return FTokenTTL;
	}

	public String getTokenType() {
	    return FTokenType;
	}

	public String getTokenURL() {
	    return FTokenURL;
	}

	public boolean getUseCSRFAttacksProtection() {
	    return FUseCSRFAttacksProtection;
	}

	public boolean getUseOAuth2() {
	    return FUseOAuth2;
	}

	protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;
	protected boolean FCollectReceivedData;
	protected byte[] FCollectedData;
	protected TSBHTTPServerConnStage FConnStage;
	protected TElHTTPServerRequestParams FCurrentRequestParams;
	protected TElHTTPCustomSessionManager FSessionManager;
	protected TElSSLServer FServer;
	protected TElHTTPChunkedProcessor FReqChunkedProcessor;
	protected TElHTTPCompressedProcessor FReqCompressedProcessor;
	protected TElWebSocketServer FWSServer;
	protected boolean FSendForbiddenAuto;
	protected String FLoginURL;
	protected String FLogoutURL;
	protected int FSessionTTL;
	protected int FTokenTTL;
	protected String FSessionCookieName;
	protected TElHTTPSession FCurrentSession;
	protected String FAfterLogoutPage;
	protected boolean FUseOAuth2;
	protected String FAuthorizationURL;
	protected String FTokenURL;
	protected String FAuthDenyURL;
	protected String FAuthAllowURL;
	protected String FCurrentCookie;
	protected String FTokenType;
	protected String FAuthorizationDeniedPage;
	protected boolean FFireOnBodyEvent;
	protected boolean FUseCSRFAttacksProtection;
	protected boolean FAllowOptionsResponseWithoutAuth;

	@Override
	public void open() {
		OpenScope scope = new OpenScope();
		scope.owner = this;
		String name = "Open";
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", name, "Opening connection");
		}

		// Fields are reset before the SSL server opens, so nothing from an earlier connection is
		// visible once data starts to arrive.
		initializeFields(scope);
		scope.owner.FServer.open();
	}

	/**
	 * Parses one request header block from data starting at offset and fills
	 * FCurrentRequestParams. It returns the index in data just past the blank line that ends the
	 * header, or -1 when no header end is found or an automatic 403 could not be sent. It throws
	 * EElHTTPSServerError 100360 when the request line is malformed.
	 */
	public final int parseHeader(byte[] data, int offset, int size) throws Exception {
		ParseScope scope = new ParseScope();
		TSBBoolean ret = new TSBBoolean();
		scope.owner = this;
		String name = "ParseHeader";
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", name, "Header:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", name, data, offset, size);
		}

		byte[] buffer = new byte[0];
		// Set on every call. Each exit below that answers the request itself (OAuth2
		// authorization, redirects, a failed 403) clears it so no body event follows.
		scope.owner.FFireOnBodyEvent = true;
		byte[][] delimiter_ = new byte[1][];
		ArrayHelper.clearByteArrays(delimiter_, 0);
		delimiter_[0] = new byte[0];
		byte[][] delimiterTail_ = new byte[1][];
		ArrayHelper.clearByteArrays(delimiterTail_, 0);
		delimiterTail_[0] = new byte[0];
		int[] headerEnd_ = {0};
		boolean delimiterFound = SBHTTPSCommon.httpHeaderGetDelimiter(data, offset, size, delimiter_, delimiterTail_, headerEnd_);
		byte[] delimiter = delimiter_[0];
		int headerEnd = headerEnd_[0];
		// Stays -1 when no header end is found, so the caller sees an incomplete header and the
		// parser does no work.
		int headerLength = -1;
		if (delimiterFound) {
			try {
				byte[] header = SBStrUtils.sbCopy(data, offset, headerEnd - offset);
				// headerEnd is an index into data, not a length from offset. The header ends with
				// two delimiters. Example: offset 0, headerEnd 100 and a two-byte delimiter give
				// 104.
				headerLength = headerEnd + (delimiter != null ? delimiter.length : 0) * 2;
				int temporaryPosition = SBStrUtils.sbPos(delimiter, header, 0);
				// The request line is the first line. If the header has no delimiter at all, the
				// whole header is the request line.
				if (temporaryPosition != -1) {
					buffer = SBStrUtils.sbCopy(header, 0, temporaryPosition);
				} else {
					buffer = header;
				}

				// The method is the text before the first space, upper-cased, so "get" and "GET"
				// both match.
				temporaryPosition = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.SpaceByteArray), buffer, 0);
				if (temporaryPosition != -1) {
					scope.owner.FCurrentRequestParams.FMethodStr = SBStrUtils.upperCase(SBUtils.stringOfBytes(SBStrUtils.sbCopy(buffer, 0, temporaryPosition)));
				} else {
					throw new EElHTTPSServerError(100360, "Invalid client request.");
				}

				// select..
				if (ArrayHelper.compareStrings(scope.owner.FCurrentRequestParams.FMethodStr, "GET") == 0) {
					scope.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmGet);
				} else {
					if (ArrayHelper.compareStrings(scope.owner.FCurrentRequestParams.FMethodStr, "POST") == 0) {
						scope.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmPost);
					} else {
						if (ArrayHelper.compareStrings(scope.owner.FCurrentRequestParams.FMethodStr, "HEAD") == 0) {
							scope.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmHead);
						} else {
							if (ArrayHelper.compareStrings(scope.owner.FCurrentRequestParams.FMethodStr, "PUT") == 0) {
								scope.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmPut);
							} else {
								if (ArrayHelper.compareStrings(scope.owner.FCurrentRequestParams.FMethodStr, "DELETE") == 0) {
									scope.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmDelete);
								} else {
									if (ArrayHelper.compareStrings(scope.owner.FCurrentRequestParams.FMethodStr, "OPTIONS") == 0) {
										scope.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmOptions);
									} else {
										if (ArrayHelper.compareStrings(scope.owner.FCurrentRequestParams.FMethodStr, "CONNECT") == 0) {
											scope.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmConnect);
										} else {
											if (ArrayHelper.compareStrings(scope.owner.FCurrentRequestParams.FMethodStr, "TRACE") == 0) {
												scope.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmTrace);
											} else {
												// Any method not listed is kept as a custom method
												// rather than rejected.
												scope.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmCustom);
												scope.owner.FCurrentRequestParams.setCustomMethod(scope.owner.FCurrentRequestParams.FMethodStr);
											}

										}

									}

								}

							}

						}

					}

				}


				// Skips the space. The URL runs to the next space, so a request line without a
				// version is rejected below.
				buffer = SBStrUtils.sbCopy(buffer, temporaryPosition + 1, buffer != null ? buffer.length : 0);
				temporaryPosition = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.SpaceByteArray), buffer, 0);
				if (temporaryPosition != -1) {
					scope.owner.FCurrentRequestParams.setURL(SBUtils.stringOfBytes(SBStrUtils.sbCopy(buffer, 0, temporaryPosition)));
				} else {
					throw new EElHTTPSServerError(100360, "Invalid client request.");
				}

				buffer = SBStrUtils.sbCopy(buffer, temporaryPosition + 1, buffer != null ? buffer.length : 0);
				// The version must match one of the two constants exactly. Any other version,
				// including trailing text, is rejected.
				if (SBBufferUtils.compareContent(buffer, SBHTTPSConstants.HTTP10ByteArray)) {
					scope.owner.FCurrentRequestParams.setHTTPVersion(TSBHTTPVersion.hvHTTP10);
				} else {
					if (SBBufferUtils.compareContent(buffer, SBHTTPSConstants.HTTP11ByteArray)) {
						scope.owner.FCurrentRequestParams.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
					} else {
						throw new EElHTTPSServerError(100360, "Invalid client request.");
					}

				}


				splitHeaders(scope, header, delimiter);
				// splitHeaders also returns the request line as the first entry. It is dropped so
				// the raw headers and the custom list hold only header lines.
				scope.owner.FCurrentRequestParams.getCustomHeaders().removeAt(0);
				scope.owner.FCurrentRequestParams.setRawHeaders(scope.owner.FCurrentRequestParams.getCustomHeaders().getText());
				// Keep-alive starts on only for the version with ordinal 1. A Connection header
				// below can override it.
				scope.owner.FCurrentRequestParams.setKeepAlive(scope.owner.FCurrentRequestParams.getHTTPVersion().fpcOrdinal() == 1);
				int i = 0;
				while (scope.owner.FCurrentRequestParams.getCustomHeaders().getCount() > i) {
					String s = scope.owner.FCurrentRequestParams.getCustomHeaders().getString(i);
					boolean pair = false;
					String[] name_ = new String[1];
					ArrayHelper.clearStrings(name_, 0);
					String[] value_ = new String[1];
					ArrayHelper.clearStrings(value_, 0);
					pair = SBStrUtils.stringSplitPV(s, name_, value_, ':');
					name = name_[0];
					String value = value_[0];
					// A line without a colon is matched by its whole trimmed, upper-cased text and
					// has no value.
					if (!pair) {
						name = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(s));
					} else {
						name = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(name));
						value = SBStrUtils.stringTrim(value);
					}

					// The Date, User-Agent, Content-Type and If-(Un)Modified-Since checks set this
					// flag, so those headers are removed from the custom list even though they
					// never reach the chain below.
					boolean defaultValues = false;
					// select..
					if (ArrayHelper.compareStrings(name, "DATE") == 0) {
						// An unparsable Date falls back to the current time unless the exception
						// handler asks for a rethrow. Failures in the other header setters leave
						// the previous value in place.
						try {
							scope.owner.FCurrentRequestParams.setDate(TElHTTPUtils.httpTimeToDateTime(value));
						} catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e, scope.owner.getInternalObjectID())) {
								throw e;
							} else {
								scope.owner.FCurrentRequestParams.setDate(new Date());
							}

						}

						defaultValues = true;
					}

					if (ArrayHelper.compareStrings(name, "USER-AGENT") == 0) {
						try {
							scope.owner.FCurrentRequestParams.setUserAgent(value);
						} catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e, scope.owner.getInternalObjectID())) {
								throw e;
							}

						}

						defaultValues = true;
					}

					if (ArrayHelper.compareStrings(name, "CONTENT-TYPE") == 0) {
						try {
							scope.owner.FCurrentRequestParams.setContentType(value);
						} catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e, scope.owner.getInternalObjectID())) {
								throw e;
							}

						}

						defaultValues = true;
					}

					if (ArrayHelper.compareStrings(name, "IF-MODIFIED-SINCE") == 0) {
						try {
							scope.owner.FCurrentRequestParams.setIfModifiedSince(TElHTTPUtils.httpTimeToDateTime(value));
						} catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e, scope.owner.getInternalObjectID())) {
								throw e;
							}

						}

						defaultValues = true;
					}

					if (ArrayHelper.compareStrings(name, "IF-UNMODIFIED-SINCE") == 0) {
						try {
							scope.owner.FCurrentRequestParams.setIfUnmodifiedSince(TElHTTPUtils.httpTimeToDateTime(value));
						} catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e, scope.owner.getInternalObjectID())) {
								throw e;
							}

						}

						defaultValues = true;
					}

					// A break out of this block skips the index increment and falls through to
					// removeAt(i). The list shifts down, so the same index is read again next.
					namePatch: {
						// select..
						if (ArrayHelper.compareStrings(name, "HOST") == 0) {
							scope.owner.FCurrentRequestParams.setHost(value);
							break namePatch;
						} else {
							if (ArrayHelper.compareStrings(name, "ACCEPT") == 0) {
								scope.owner.FCurrentRequestParams.setAccept(value);
								break namePatch;
							} else {
								if (ArrayHelper.compareStrings(name, "ACCEPT-CHARSET") == 0) {
									scope.owner.FCurrentRequestParams.setAcceptCharset(value);
									break namePatch;
								} else {
									if (ArrayHelper.compareStrings(name, "ACCEPT-ENCODING") == 0) {
										scope.owner.parseHeaderAcceptEncoding(value);
										break namePatch;
									} else {
										if (ArrayHelper.compareStrings(name, "ACCEPT-LANGUAGE") == 0) {
											scope.owner.FCurrentRequestParams.setAcceptLanguage(value);
											break namePatch;
										} else {
											if (ArrayHelper.compareStrings(name, "AUTHORIZATION") == 0) {
												scope.owner.FCurrentRequestParams.setAuthorization(value);
												String tmpStr1 = "";
												String tmpStr2 = "";
												String[] tmpStr1_ = new String[1];
												ArrayHelper.clearStrings(tmpStr1_, 0);
												String[] tmpStr2_ = new String[1];
												ArrayHelper.clearStrings(tmpStr2_, 0);
												// The value is split at the first space. Only the
												// scheme goes to FAuthMethod and the credential part
												// is released. The full value is still kept through
												// setAuthorization.
												SBStrUtils.stringSplitPV(value, tmpStr1_, tmpStr2_, ' ');
												tmpStr1 = tmpStr1_[0];
												tmpStr2 = tmpStr2_[0];
												scope.owner.FCurrentRequestParams.FAuthMethod = tmpStr1;
												{
													String[] stringForReleasing = new String[1];
													ArrayHelper.clearStrings(stringForReleasing, 0);
													stringForReleasing[0] = tmpStr2;
													SBUtils.releaseString(stringForReleasing);
												}

												break namePatch;
											} else {
												if (ArrayHelper.compareStrings(name, "CONNECTION") == 0) {
													value = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(value));
													// If the version ordinal is not 1, keep-alive needs
													// an explicit "KEEP-ALIVE". Otherwise anything
													// except "CLOSE" keeps the connection open.
													if (scope.owner.FCurrentRequestParams.getHTTPVersion().fpcOrdinal() != 1) {
														scope.owner.FCurrentRequestParams.setKeepAlive(ArrayHelper.compareStrings(value, "KEEP-ALIVE") == 0);
													} else {
														scope.owner.FCurrentRequestParams.setKeepAlive(ArrayHelper.compareStrings(value, "CLOSE") != 0);
													}

													scope.owner.FCurrentRequestParams.setConnection(value);
													break namePatch;
												} else {
													if (ArrayHelper.compareStrings(name, "CONTENT-LENGTH") == 0) {
														scope.owner.FCurrentRequestParams.setContentLength(SBStrUtils.strToInt64(value));
														break namePatch;
													} else {
														if (ArrayHelper.compareStrings(name, "CONTENT-RANGE") == 0) {
															// When the range cannot be parsed, the header is not
															// consumed and stays in the custom list.
															if (scope.owner.parseHeaderContentRange(value)) {
																break namePatch;
															}

														} else {
															if (ArrayHelper.compareStrings(name, "COOKIE") == 0) {
																scope.owner.parseHeaderCookie(value);
																break namePatch;
															} else {
																if (ArrayHelper.compareStrings(name, "EXPECT") == 0) {
																	value = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(value));
																	if (ArrayHelper.compareStrings(value, "100-CONTINUE") == 0) {
																		scope.owner.FCurrentRequestParams.setExpects100Continue(true);
																	}

																	break namePatch;
																} else {
																	if (ArrayHelper.compareStrings(name, "RANGE") == 0) {
																		if (scope.owner.parseHeaderRange(value)) {
																			break namePatch;
																		}

																	} else {
																		if (ArrayHelper.compareStrings(name, "REFERER") == 0) {
																			scope.owner.FCurrentRequestParams.setReferer(value);
																			break namePatch;
																		} else {
																			if (ArrayHelper.compareStrings(name, "TRANSFER-ENCODING") == 0) {
																				value = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(value));
																				scope.owner.parseHeaderTransferEncoding(value);
																				// This flag lets the check after the loop override
																				// Content-Length no matter which header came first.
																				scope.owner.FCurrentRequestParams.FTransferEncSet = true;
																				break namePatch;
																			} else {
																				if (ArrayHelper.compareStrings(name, "IF-MATCH") == 0) {
																					scope.owner.FCurrentRequestParams.setIfMatch(value);
																					break namePatch;
																				} else {
																					if (ArrayHelper.compareStrings(name, "IF-NONE-MATCH") == 0) {
																						scope.owner.FCurrentRequestParams.setIfNoneMatch(value);
																						break namePatch;
																					}

																				}

																			}

																		}

																	}

																}

															}

														}

													}

												}

											}

										}

									}

								}

							}

						}

						// headers that were not consumed stay in the custom list
						if (!defaultValues) {
							i += 1;
							continue;
						}
					}

					scope.owner.FCurrentRequestParams.getCustomHeaders().removeAt(i);
				}

				// A chunked or compressed transfer makes the body length unknown. -1 replaces any
				// Content-Length value.
				if ((scope.owner.FCurrentRequestParams.FTransferEncSet) && (scope.owner.FCurrentRequestParams.FChunked || scope.owner.FCurrentRequestParams.FGZipped || scope.owner.FCurrentRequestParams.FDeflated)) {
					scope.owner.FCurrentRequestParams.setContentLength(-1);
				}

				boolean isWebSocketRequest = checkIfWebSocketRequest(scope, scope.owner.FCurrentRequestParams);
				scope.owner.FCurrentRequestParams.FWebSocketRequest = isWebSocketRequest;

				// Web-form authentication counts only when a session manager exists.
				scope.owner.FCurrentRequestParams.setRequireAuth((scope.owner.getAuthBasic()) || (scope.owner.getAuthDigest()) || ((scope.owner.getAuthWebForm()) && (scope.owner.FSessionManager != null)));
				scope.owner.FCurrentRequestParams.setRequireOAuth2(scope.owner.FUseOAuth2);
				scope.owner.FReqCompressedProcessor.initialize(false);
				scope.owner.FReqChunkedProcessor.initialize(false);
				if ((scope.owner.FAllowOptionsResponseWithoutAuth) && (scope.owner.FCurrentRequestParams.getMethod().fpcOrdinal() == 3)) {
					scope.owner.FCurrentRequestParams.setSkipAuth(true);
				}

				// Clears data collected for an earlier request on the same connection.
				scope.owner.FCollectReceivedData = false;
				byte[] emptyArray = SBUtils.emptyArray();
				scope.owner.FCollectedData = emptyArray;
				// token requests are answered once the body has been collected
				if ((scope.owner.FUseOAuth2) && (scope.owner.FApplicationInfoStorage != null) && (SBStrUtils.stringEquals(scope.owner.FCurrentRequestParams.getURL(), scope.owner.FTokenURL)) && (scope.owner.FCurrentRequestParams.getMethod().fpcOrdinal() == 1)) {
					scope.owner.FConnStage = TSBHTTPServerConnStage.csBody;
					scope.owner.FCollectReceivedData = true;
					return headerLength;
				}

				// The session comes from the cookie first. Without a cookie and with OAuth2 on,
				// the bearer access token is used instead, and a session found that way is marked
				// as OAuth2-authenticated.
				if (scope.owner.FSessionManager != null) {
					String[] password_ = new String[1];
					ArrayHelper.clearStrings(password_, 0);
					if (!SBHTTPSServer.extractSessionID(scope.owner.FCurrentRequestParams, scope.owner.FSessionCookieName, scope.owner.getInternalObjectID(), password_)) {
						if (scope.owner.FUseOAuth2) {
							String[] authrorization = new String[1];
							ArrayHelper.clearStrings(authrorization, 0);
							if (extractAccessToken(scope, scope.owner.FCurrentRequestParams, authrorization)) {
								scope.owner.FCurrentSession = scope.owner.FSessionManager.findByAccessToken(authrorization[0]);
								if (scope.owner.FCurrentSession != null) {
									scope.owner.FCurrentSession.setOAuth2Authenticated(true);
								}
								String[] accessToken = new String[1];
								ArrayHelper.clearStrings(accessToken, 0);
								accessToken[0] = authrorization[0];
								SBUtils.releaseString(accessToken);
							} else {
								scope.owner.FCurrentSession = null;
							}

						} else {
							scope.owner.FCurrentSession = null;
						}

					} else {
						scope.owner.FCurrentSession = scope.owner.FSessionManager.findBySessionID(password_[0]);
					}

					// A new session is created and registered. Its cookie is "<name>=<id>;
					// Path=/", and "; Expires=<time>" is added only when FSessionTTL is above
					// zero.
					if (scope.owner.FCurrentSession == null) {
						// session not found -> generate new one
						scope.owner.FCurrentSession = new TElHTTPSession();
						scope.owner.FCurrentSession.generate(scope.owner.FSessionTTL);
						String[] cookie = new String[1];
						ArrayHelper.clearStrings(cookie, 0);
						cookie[0] = "";
						String[] cookieParts = new String[4];
						ArrayHelper.clearStrings(cookieParts, 0);
						cookieParts[0] = scope.owner.FSessionCookieName;
						cookieParts[1] = "=";
						cookieParts[2] = scope.owner.FCurrentSession.getSessionID();
						cookieParts[3] = "; Path=/";
						ArrayHelper.concatInto(cookie, cookieParts);
						if (scope.owner.FSessionTTL > 0) {
							String expires = TElHTTPUtils.dateTimeToHTTPTime(scope.owner.FCurrentSession.getExpires());
							String[] cookie_ = new String[1];
							ArrayHelper.clearStrings(cookie_, 0);
							cookie_[0] = cookie[0];
							String[] expiresParts = new String[3];
							ArrayHelper.clearStrings(expiresParts, 0);
							expiresParts[0] = cookie[0];
							expiresParts[1] = "; Expires=";
							expiresParts[2] = expires;
							ArrayHelper.concatInto(cookie_, expiresParts);
							cookie[0] = cookie_[0];
							{
								String[] stringForReleasing = new String[1];
								ArrayHelper.clearStrings(stringForReleasing, 0);
								stringForReleasing[0] = expires;
								SBUtils.releaseString(stringForReleasing);
							}

						}

						scope.owner.FSessionManager.add(scope.owner.FCurrentSession);
						// Remembers the URL that caused the session to be created.
						scope.owner.FCurrentSession.setRedirectURL(scope.owner.FCurrentRequestParams.getURL());
						scope.owner.FCurrentCookie = cookie[0];
						doSessionCreate(scope.owner.FCurrentRequestParams, scope.owner.FCurrentSession, scope.owner.FCurrentCookie);
					} else {
						// An expired session is removed, reported and freed. This request then
						// runs without a session, and no new one is created for it.
						if (scope.owner.FCurrentSession.isExpired()) {
							scope.owner.FSessionManager.remove(scope.owner.FCurrentSession);
							doSessionDestroy(scope, scope.owner.FCurrentRequestParams, scope.owner.FCurrentSession);
							Object[] freePtr = {scope.owner.FCurrentSession};
							SBUtils.freeAndNil(freePtr);
							scope.owner.FCurrentSession = null;
						} else {
							// With an expired access token the session is ignored for this request
							// but stays in the manager.
							if ((scope.owner.FUseOAuth2) && (scope.owner.FCurrentSession.isAccessTokenExpired())) {
								scope.owner.FCurrentSession = null;
							} else {
								scope.owner.FCurrentRequestParams.setUsername(scope.owner.FCurrentSession.getUsername());
							}

						}

					}

				}

				scope.owner.FCurrentRequestParams.setSession(scope.owner.FCurrentSession);
				// login form data is handled once the body has been collected
				if ((SBStrUtils.stringEquals(scope.owner.FCurrentRequestParams.getURL(), scope.owner.FLoginURL)) && (scope.owner.FCurrentRequestParams.getMethod().fpcOrdinal() == 1)) {
					scope.owner.FConnStage = TSBHTTPServerConnStage.csBody;
					scope.owner.FCollectReceivedData = true;
					return headerLength;
				}

				boolean checkAuthorization = scope.owner.checkAuthorization();
				// The request params can be gone after the check. A missing params object and a
				// failed check both end header processing here without firing the headers event.
				if (scope.owner.FCurrentRequestParams != null) {
					scope.owner.FCurrentRequestParams.setAuthenticated(checkAuthorization);
				}

				if ((scope.owner.FCurrentRequestParams == null) || (!scope.owner.FCurrentRequestParams.getAuthenticated())) {
					return headerLength;
				}


				TSBBoolean.assign(true).fpcDeepCopy(ret);
				doRequestHeadersReceived(scope, scope.owner.FCurrentRequestParams, ret);
				if (TSBBoolean.not(ret)) {
					// The result is -1 only when an automatic 403 is wanted and sending it fails.
					// Otherwise the header length is still returned after a veto.
					if ((scope.owner.FSendForbiddenAuto) && (!scope.owner.sendStatusCode(403))) {
						scope.owner.FFireOnBodyEvent = false;
						headerLength = -1;
					}

					return headerLength;
				}

				sessionPatch: {
					// Logout needs the exact logout URL and method ordinal 0. The session is
					// destroyed only if the manager actually removed it.
					if ((SBStrUtils.stringEquals(scope.owner.FCurrentRequestParams.getURL(), scope.owner.FLogoutURL)) && (scope.owner.FCurrentRequestParams.getMethod().fpcOrdinal() == 0)) {
						// must close the active session
						if ((scope.owner.FSessionManager != null) && (scope.owner.FCurrentSession != null)) {
							if (scope.owner.FSessionManager.remove(scope.owner.FCurrentSession)) {
								// notify app...
								if ((scope.owner.FAfterLogoutPage != null) && (scope.owner.FAfterLogoutPage.length() > 0)) {
									scope.owner.FCurrentRequestParams.setURL(scope.owner.FAfterLogoutPage);
									scope.owner.FCurrentRequestParams.setSkipAuth(true);
								}

								doSessionDestroy(scope, scope.owner.FCurrentRequestParams, scope.owner.FCurrentSession);
								Object[] freePtr = {scope.owner.FCurrentSession};
								SBUtils.freeAndNil(freePtr);
								scope.owner.FCurrentSession = (TElHTTPSession)freePtr[0];
							}

						}

					} else {
						if ((scope.owner.FUseOAuth2) && (scope.owner.FApplicationInfoStorage != null)) {
							// Only here are URL parameters stripped before the comparison. All
							// other URL checks compare the full URL.
							if (SBStrUtils.stringEquals(SBHTTPSServer.removeURLParams(scope.owner.FCurrentRequestParams.getURL()), scope.owner.FAuthorizationURL)) {
								scope.owner.processOAuth2Request();
								scope.owner.FFireOnBodyEvent = false;
								return headerLength;
							}

							if (scope.owner.FCurrentSession != null) {
								String pagelocation = scope.owner.FCurrentRequestParams.getURL();
								String[] denyURL_ = new String[1];
								ArrayHelper.clearStrings(denyURL_, 0);
								denyURL_[0] = "";
								// The deny and allow URLs carry the session's own confirmation
								// postfix, so only that session's confirmation page matches.
								ArrayHelper.concatPair(scope.owner.FAuthDenyURL, scope.owner.FCurrentSession.getConfirmPostfix(), denyURL_);
								if (SBStrUtils.stringEquals(pagelocation, denyURL_[0])) {
									if ((scope.owner.FAuthorizationDeniedPage != null) && (scope.owner.FAuthorizationDeniedPage.length() > 0)) {
										scope.owner.FCurrentRequestParams.setURL(scope.owner.FAuthorizationDeniedPage);
										scope.owner.FCurrentRequestParams.setSkipAuth(true);
									}

									// The OAuth2 state is reset before the application is told, so
									// a later allow attempt with this session finds no pending
									// grant.
									scope.owner.FCurrentSession.resetOAuth2();
									doAuthorizationDenied(scope, scope.owner.FCurrentRequestParams, scope.owner.FCurrentSession);
									break sessionPatch;
								}

							}

							if (scope.owner.FCurrentSession != null) {
								String pagelocation = scope.owner.FCurrentRequestParams.getURL();
								String[] allowURL_ = new String[1];
								ArrayHelper.clearStrings(allowURL_, 0);
								allowURL_[0] = "";
								ArrayHelper.concatPair(scope.owner.FAuthAllowURL, scope.owner.FCurrentSession.getConfirmPostfix(), allowURL_);
								if (SBStrUtils.stringEquals(pagelocation, allowURL_[0])) {
									// redirect back to the client with the code or the token
									if (scope.owner.FCurrentSession.getGrantType().fpcOrdinal() == 0) {
										String returnURL = scope.owner.FCurrentSession.getRedirectURL();
										String[] returnURL_ = new String[1];
										ArrayHelper.clearStrings(returnURL_, 0);
										returnURL_[0] = "";
										String[] codeParam = new String[1];
										ArrayHelper.clearStrings(codeParam, 0);
										codeParam[0] = "";
										ArrayHelper.concatPair("?code=", scope.owner.FCurrentSession.getAuthCode(), codeParam);
										returnURL_[0] = TElHTTPUtils.urlConcat(returnURL, codeParam[0]);
										scope.owner.sendRedirectTo(returnURL_[0], TSBOAUTH2ErrorReportType.oerParam);
									} else {
										if (scope.owner.FCurrentSession.getGrantType().fpcOrdinal() == 1) {
											String returnURL = "";
											String[] returnURL_ = new String[1];
											ArrayHelper.clearStrings(returnURL_, 0);
											returnURL_[0] = "";
											String[] tokenParts = new String[5];
											ArrayHelper.clearStrings(tokenParts, 0);
											String[] postfix = new String[1];
											ArrayHelper.clearStrings(postfix, 0);
											postfix[0] = scope.owner.FCurrentSession.getRedirectURL();
											String[] tokenParam = new String[1];
											ArrayHelper.clearStrings(tokenParam, 0);
											tokenParam[0] = "";
											ArrayHelper.concatPair("#access_token=", scope.owner.FCurrentSession.getAccessToken(), tokenParam);
											tokenParts[0] = TElHTTPUtils.urlConcat(postfix[0], tokenParam[0]);
											tokenParts[1] = "&token_type=";
											tokenParts[2] = scope.owner.FTokenType;
											tokenParts[3] = "&expires_in=";
											tokenParts[4] = SBStrUtils.intToStr(scope.owner.FTokenTTL);
											ArrayHelper.concatInto(returnURL_, tokenParts);
											returnURL = returnURL_[0];
											if ((scope.owner.FCurrentSession.getState() != null) && (scope.owner.FCurrentSession.getState().length() > 0)) {
												String[] returnURL_2 = new String[1];
												ArrayHelper.clearStrings(returnURL_2, 0);
												returnURL_2[0] = returnURL;
												String[] stateParts = new String[3];
												ArrayHelper.clearStrings(stateParts, 0);
												stateParts[0] = returnURL;
												stateParts[1] = "&state=";
												stateParts[2] = SBEncoding.urlEncode(scope.owner.FCurrentSession.getState());
												ArrayHelper.concatInto(returnURL_2, stateParts);
												returnURL = returnURL_2[0];
											}

											scope.owner.sendRedirectTo(returnURL, TSBOAUTH2ErrorReportType.oerFragment);
											{
												String[] stringForReleasing = new String[1];
												ArrayHelper.clearStrings(stringForReleasing, 0);
												stringForReleasing[0] = returnURL;
												SBUtils.releaseString(stringForReleasing);
											}

										} else {
											throw new Exception("Error Message");
										}

									}

									// The redirect fully answers the request, so no body event
									// follows.
									scope.owner.FFireOnBodyEvent = false;
									return headerLength;
								}

							}

						}

					}
				}


				// The application gets a second veto after the session and OAuth2 handling, with
				// the same 403 rules as above.
				TSBBoolean.assign(true).fpcDeepCopy(ret);
				doAfterAuthorization(scope, scope.owner.FCurrentRequestParams, ret);
				if (TSBBoolean.not(ret)) {
					if ((scope.owner.FSendForbiddenAuto) && (!scope.owner.sendStatusCode(403))) {
						scope.owner.FFireOnBodyEvent = false;
						headerLength = -1;
					}

					return headerLength;
				}


				if (!scope.owner.FCurrentRequestParams.FWebSocketRequest) {
					// A method with ordinal 7 switches the connection to tunnel mode. Other
					// requests wait for a body only if the length is positive or the transfer is
					// chunked. Otherwise the params are freed here.
					if (scope.owner.FCurrentRequestParams.getMethod().fpcOrdinal() != 7) {
						if ((scope.owner.FCurrentRequestParams.getContentLength() > 0) || (scope.owner.FCurrentRequestParams.FChunked)) {
							scope.owner.FConnStage = TSBHTTPServerConnStage.csBody;
						} else {
							Object[] freePtr = {scope.owner.FCurrentRequestParams};
							SBUtils.freeAndNil(freePtr);
							scope.owner.FCurrentRequestParams = (TElHTTPServerRequestParams)freePtr[0];
						}

					} else {
						scope.owner.FConnStage = TSBHTTPServerConnStage.csTunnel;
					}

				} else {
					// doBeforeWebSocketServerUsed runs before the peer's protocol, extensions and
					// key are set on the new server.
					scope.owner.FWSServer = new TElWebSocketServer(scope.owner.FServer);
					doBeforeWebSocketServerUsed(scope);
					scope.owner.FWSServer.setPeerSubProtocolStr(TElHTTPUtils.getHeaderByName(scope.owner.FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Protocol"));
					scope.owner.FWSServer.setPeerExtensionsStr(TElHTTPUtils.getHeaderByName(scope.owner.FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Extensions"));
					scope.owner.FWSServer.setPeerKeyStr(TElHTTPUtils.getHeaderByName(scope.owner.FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Key"));
					scope.owner.FWSServer.setPeerQueryString(scope.owner.FCurrentRequestParams.getURL());
					// send headers
					TElHTTPServerResponseParams ResponseParams = new TElHTTPServerResponseParams();
					// The 101 response is sent unchunked and uncompressed. Sec-WebSocket-Accept is
					// derived from the client's key.
					ResponseParams.setStatusCode(101);
					ResponseParams.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(101));
					ResponseParams.setUseCompression(false);
					ResponseParams.setUseChunkedTransfer(false);
					ResponseParams.setWebSocketResponse(true);
					String secWebSocketKey = TElHTTPUtils.getHeaderByName(scope.owner.FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Key");
					String[] acceptHeader = new String[1];
					ArrayHelper.clearStrings(acceptHeader, 0);
					acceptHeader[0] = "";
					ArrayHelper.concatPair("Sec-WebSocket-Accept: ", TElWebSocketBase.createWebSocketAccept(TElWebSocketServer.class, secWebSocketKey), acceptHeader);
					ResponseParams.getCustomHeaders().add(acceptHeader[0]);
					String protocolStr = scope.owner.FWSServer.getProtocolStr();
					// Protocol and extension headers are echoed only when the server side selected
					// a non-empty value.
					if ((protocolStr != null) && (protocolStr.length() > 0)) {
						String[] protocolHeader = new String[1];
						ArrayHelper.clearStrings(protocolHeader, 0);
						protocolHeader[0] = "";
						ArrayHelper.concatPair("Sec-WebSocket-Protocol: ", protocolStr, protocolHeader);
						ResponseParams.getCustomHeaders().add(protocolHeader[0]);
					}

					String extensionsStr = scope.owner.FWSServer.getExtensionsStr();
					if ((extensionsStr != null) && (extensionsStr.length() > 0)) {
						String[] extensionsHeader = new String[1];
						ArrayHelper.clearStrings(extensionsHeader, 0);
						extensionsHeader[0] = "";
						ArrayHelper.concatPair("Sec-WebSocket-Extensions: ", extensionsStr, extensionsHeader);
						ResponseParams.getCustomHeaders().add(extensionsHeader[0]);
					}

					scope.owner.sendResponseHeaders(scope.owner.FCurrentRequestParams, ResponseParams);
					scope.owner.responseComplete();
					// The request params are freed before the established event, so handlers of
					// that event cannot rely on them.
					Object[] freePtr = {scope.owner.FCurrentRequestParams};
					SBUtils.freeAndNil(freePtr);
					scope.owner.FCurrentRequestParams = (TElHTTPServerRequestParams)freePtr[0];
					doWebSocketConnectionEstablished(scope);
				}


			} finally {
				// This runs on every exit, including early returns and exceptions, and releases
				// the request-line buffer and the delimiter.
				byte[][] bufferPtr = new byte[1][];
				ArrayHelper.clearByteArrays(bufferPtr, 0);
				bufferPtr[0] = buffer;
				SBUtils.releaseArray(bufferPtr);
				byte[][] delimPtr = new byte[1][];
				ArrayHelper.clearByteArrays(delimPtr, 0);
				delimPtr[0] = delimiter;
				SBUtils.releaseArray(delimPtr);
			}

		}

		return headerLength;
	}

}
