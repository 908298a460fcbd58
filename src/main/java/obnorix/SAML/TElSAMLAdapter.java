/*
 * Drives a client-side SAML Web SSO exchange on top of an HTTP client by watching redirects,
 * response bodies and exchange completion. Response chunks accumulate in FSAMLBuf through
 * handleReadyData. At document end, handleDocumentEnd inspects that buffer with the POST-binding
 * detector and, depending on the numeric state kept in FSAMLSettings, rewrites the client
 * parameters so the next request sends a form body to a new URL. handlePerformExchange moves the
 * state on (2 to 3, 4 to 5, 6 to 7) once such a form has gone out, and handleRedirection can start
 * the flow from a redirect URL. State changes made through doSAMLChangeState also notify the
 * OnSAMLStateChanged handler.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.HTTP.TElCustomSAMLAdapter;
import obnorix.HTTP.TElHTTPSClientParams;

/**
 * The three handler holders are created in the constructor and never replaced; the setters fill
 * the existing objects.
 */
public class TElSAMLAdapter extends TElCustomSAMLAdapter
{
	/**
	 * Set whenever a form request has been prepared. handlePerformExchange clears it and advances
	 * the state, so each prepared form moves the state at most once.
	 */
	protected boolean FInSAMLPost;
	protected TSBHTTPSAMLStateChanged FOnSAMLStateChanged;
	protected TSBSAMLPOSTBindingParseForm FOnSAMLParseForm;
	protected TSBHTTPSAMLCredentialsChallenge FOnSAMLCredentialsChallenge;
	protected TElSAMLClientSettings FSAMLSettings;
	/**
	 * Response body bytes gathered by handleReadyData while Web SSO is enabled. handleDocumentEnd
	 * and handleIdentSent read it as SAML text, and only reset and Destroy empty it.
	 */
	protected byte[] FSAMLBuf;

	public TElSAMLAdapter()
	{
		super();
		FOnSAMLStateChanged = new TSBHTTPSAMLStateChanged();
		FOnSAMLParseForm = new TSBSAMLPOSTBindingParseForm();
		FOnSAMLCredentialsChallenge = new TSBHTTPSAMLCredentialsChallenge();
		FSAMLSettings = new TElSAMLClientSettings();
		// Starts empty, so the first handleReadyData copy has a zero-length prefix.
		FSAMLBuf = SBUtils.emptyArray();
	}

	@Override
	public void Destroy()
	{
		{
			Object[] __temp_obj = new Object[] { FSAMLSettings };
			SBUtils.freeAndNil(__temp_obj);
			FSAMLSettings = (TElSAMLClientSettings) __temp_obj[0];
		}
		{
			byte[][] __temp_obj = new byte[][] { FSAMLBuf };
			SBUtils.releaseArray(__temp_obj);
			FSAMLBuf = __temp_obj[0];
		}
		super.Destroy();
	}

	public final void doSAMLChangeState(short NewState)
	{
		// The state is stored before the handler runs, so a handler reading the settings already
		// sees NewState. Code that calls setState directly, as handleDocumentEnd does when leaving
		// state 7, skips the notification.
		FSAMLSettings.setState(NewState);
		if (FOnSAMLStateChanged.method.method != null)
			FOnSAMLStateChanged.invoke(this, NewState);
	}

	public TSBHTTPSAMLCredentialsChallenge getOnSAMLCredentialsChallenge()
	{
		// Each event getter builds a new holder and fills it from the field with fpcDeepCopy
		// instead of returning the field itself.
		TSBHTTPSAMLCredentialsChallenge result = new TSBHTTPSAMLCredentialsChallenge();
		FOnSAMLCredentialsChallenge.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLPOSTBindingParseForm getOnSAMLParseForm()
	{
		TSBSAMLPOSTBindingParseForm result = new TSBSAMLPOSTBindingParseForm();
		FOnSAMLParseForm.fpcDeepCopy(result);
		return result;
	}

	public TSBHTTPSAMLStateChanged getOnSAMLStateChanged()
	{
		TSBHTTPSAMLStateChanged result = new TSBHTTPSAMLStateChanged();
		FOnSAMLStateChanged.fpcDeepCopy(result);
		return result;
	}

	public TElSAMLClientSettings getSAMLSettings()
	{
		// Unlike the event getters, this returns the live settings object, so state changes made
		// through it affect this adapter.
		return FSAMLSettings;
	}

	@Override
	public void handleDocumentEnd(TElHTTPSClientParams params)
	{
		// The context carries the client parameters and this adapter into the static helpers
		// handleIdentSent and splitParam.
		DocumentEndContext ctx = new DocumentEndContext();
		TSBString DetProto = new TSBString();
		TSBString TargetURL = new TSBString();
		TSBBoolean ok = new TSBBoolean();
		TSBSAMLDataType dataType = TSBSAMLDataType.sdtNone;
		ctx.Param = params;
		ctx.adapter = this;
		// With Web SSO disabled nothing happens here. The buffer also stays empty, because
		// handleReadyData checks the same flag.
		if (FSAMLSettings.getWebSSOEnabled())
		{
			if (ctx.adapter.FSAMLSettings.getState() != 1)
			{
				// The else branch runs only for a 200 response while in state 2 or 3. Every other
				// case lands here: state 7 returns to 1, state 5 goes on to handleIdentSent only
				// when the detector reports ordinal 2, and any other state returns unchanged.
				if ((ctx.Param.getServerStatusCode() != 200) || ((ctx.adapter.FSAMLSettings.getState() != 2) && (ctx.adapter.FSAMLSettings.getState() != 3)))
				{
					if (ctx.adapter.FSAMLSettings.getState() != 5)
					{
						if (ctx.adapter.FSAMLSettings.getState() != 7)
						{
							// nothing to do here
							return;
						}
						// Set directly rather than through doSAMLChangeState, so no
						// OnSAMLStateChanged event fires for this return to state 1.
						ctx.adapter.FSAMLSettings.setState((short) 1);
						return;
					}
					if (TElSAMLPOSTBinding.detect(ctx.adapter.FSAMLBuf, DetProto).fpcOrdinal() != 2)
						return;
				}
				else
				{
					// A LogoutRequest recorded as the protocol ends the flow at state 1 without
					// inspecting the buffer.
					if (SBStrUtils.stringEquals(ctx.adapter.FSAMLSettings.getProto(), "LogoutRequest"))
					{
						ctx.adapter.doSAMLChangeState((short) 1);
						return;
					}
					// When the detector does not report ordinal 2, the body is treated as a
					// credentials page. The state moves to 4, and the credentials handler supplies
					// the target URL and the form entries.
					if (TElSAMLPOSTBinding.detect(ctx.adapter.FSAMLBuf, DetProto).fpcOrdinal() != 2)
					{
						ctx.adapter.doSAMLChangeState((short) 4);
						if (ctx.adapter.FOnSAMLCredentialsChallenge.method.method == null)
							throw new EElSAMLError("OnSAMLCredentialsChallenge event handler is required");
						TElStringList IDPs = new TElStringList();
						try
						{
							ctx.adapter.FOnSAMLCredentialsChallenge.invoke(ctx.adapter, ctx.Param.getURL(), ctx.adapter.FSAMLBuf, TargetURL, IDPs);
							// An empty TargetURL is rejected because it becomes the relocation URL
							// of the next request.
							if (SBStrUtils.sbLength(TargetURL) == 0)
								throw new EElSAMLError("TargetURL parameter of OnSAMLCredentialsChallenge event handler should be set to IDP URL that accepts login credentials");
							byte[] FormBytes = new byte[0];
							String ParamName = "";
							String ParamValue = "";
							String r = "";
							// Each IDPs entry is split and URL-encoded. An entry that cannot be
							// split contributes only its encoded text as a name. For a single
							// entry user=alice, the body becomes user=alice; with no entries it
							// stays empty.
							for (int ie = 0, lastIndex = IDPs.getCount() - 1; ie <= lastIndex; ie++)
							{
								String IDP = IDPs.getString(ie);
								String[] nameHolder = new String[] { ParamName };
								String[] valueHolder = new String[] { ParamValue };
								splitParam(ctx, IDP, nameHolder, valueHolder, ok);
								ParamName = nameHolder[0];
								ParamValue = valueHolder[0];
								if (TSBBoolean.not(ok))
									r = SBEncoding.urlEncode(ParamName);
								else
								{
									{
										String[] __temp_obj = new String[] { r };
										ArrayHelper.concatStrings(__temp_obj, new String[]
										{
											SBEncoding.urlEncode(ParamName),
											"=",
											SBEncoding.urlEncode(ParamValue)
										});
										r = __temp_obj[0];
									}
								}
								byte[] ParamBytes;
								// Entries after the first are prefixed with an ampersand; the
								// first one is not.
								if (ie != 0)
									{
										String[] __temp_obj = new String[] { "" };
										ArrayHelper.concatPair("&", r, __temp_obj);
										ParamBytes = SBUtils.bytesOfString(__temp_obj[0]);
									}
								else
									ParamBytes = SBUtils.bytesOfString(r);
								byte[] joinedBytes;
								// The body grows by concatenation. Both old arrays are released
								// after the join, and FormBytes then takes the joined array.
								joinedBytes = SBBufferUtils.sbConcatArrays(FormBytes, ParamBytes);
								{
									byte[][] __temp_obj = new byte[][] { FormBytes };
									SBUtils.releaseArray(__temp_obj);
								}
								{
									byte[][] __temp_obj = new byte[][] { ParamBytes };
									SBUtils.releaseArray(__temp_obj);
								}
								FormBytes = joinedBytes;
							}
							TElMemoryStream s = new TElMemoryStream();
							s.write(FormBytes, 0, FormBytes != null ? FormBytes.length : 0);
							{
								byte[][] __temp_obj = new byte[][] { FormBytes };
								SBUtils.releaseArray(__temp_obj);
							}
							// The same reconnect settings appear in the request and ident paths:
							// each one redirects the next request to a new URL with the form
							// stream as its body.
							ctx.Param.setDoReconnect(true);
							ctx.Param.setIntoDataRedirection(true);
							ctx.Param.setRelocationURL(TSBString.assign(TargetURL));
							ctx.Param.setRequestMethod(2);
							ctx.Param.setContentLength(-1);
							ctx.Param.setContentType("application/x-www-form-urlencoded");
							// Rewound so the client reads the form from its first byte.
							s.setPosition(0);
							// Earlier sent and data streams are dropped. Then an empty memory
							// stream and the form stream are queued, in that order.
							ctx.Param.getSentStreams().clear();
							ctx.Param.getDataStreams().clear();
							ctx.Param.getDataStreams().add(new TElDataStream(new TElMemoryStream(), true));
							ctx.Param.getDataStreams().add(new TElDataStream(s, true));
							// Lets handlePerformExchange advance state 4 to 5 after this form is
							// sent.
							ctx.adapter.FInSAMLPost = true;
						}
						finally
						{
							{
								Object[] __temp_obj = new Object[] { IDPs };
								// Freed in finally, so the list is released even when the handler
								// throws or TargetURL is empty.
								SBUtils.freeAndNil(__temp_obj);
								IDPs = (TElStringList) __temp_obj[0];
							}
						}
						return;
					}
					// The detector reported ordinal 2: move to state 5 and fall through to
					// handleIdentSent, the same path state 5 takes above.
					ctx.adapter.doSAMLChangeState((short) 5);
				}
				handleIdentSent(ctx);
			}
			else if (TElSAMLPOSTBinding.detect(ctx.adapter.FSAMLBuf, DetProto).fpcOrdinal() == 1)
			{
				// Reached in state 1 only when the buffer is detected as ordinal 1. The recorded
				// protocol is what the LogoutRequest check reads later.
				ctx.adapter.FSAMLSettings.setProto(TSBString.assign(DetProto));
				TElSAMLPOSTBinding req = new TElSAMLPOSTBinding();
				try
				{
					req.setMode(TSBSAMLPOSTBindingMode.spmClient);
					req.setOnParseForm(ctx.adapter.FOnSAMLParseForm);
					String requestText;
					requestText = SBUtils.stringOfBytes(ctx.adapter.FSAMLBuf);
					// The buffer is parsed as a request with the parse-form handler attached, then
					// written back out as form text for the URL the binding reports.
					req.loadRequest(requestText);
					{
						String[] __temp_obj = new String[] { requestText };
						SBUtils.releaseString(__temp_obj);
					}
					String formText;
					formText = req.saveRequest(null);
					byte[] formBytes;
					formBytes = SBUtils.bytesOfString(formText);
					{
						String[] __temp_obj = new String[] { formText };
						SBUtils.releaseString(__temp_obj);
					}
					// FInSAMLPost, set below, turns this 2 into 3 once the form is sent.
					ctx.adapter.doSAMLChangeState((short) 2);
					ctx.Param.setDoReconnect(true);
					ctx.Param.setIntoDataRedirection(true);
					ctx.Param.setRelocationURL(req.getURL());
					ctx.Param.setRequestMethod(2);
					ctx.Param.setContentLength(-1);
					ctx.Param.setContentType("application/x-www-form-urlencoded");
					TElMemoryStream s = new TElMemoryStream();
					s.write(formBytes, 0, formBytes != null ? formBytes.length : 0);
					{
						byte[][] __temp_obj = new byte[][] { formBytes };
						SBUtils.releaseArray(__temp_obj);
					}
					s.setPosition(0);
					ctx.Param.getDataStreams().clear();
					ctx.Param.getSentStreams().clear();
					ctx.Param.getDataStreams().add(new TElDataStream(new TElMemoryStream(), true));
					ctx.Param.getDataStreams().add(new TElDataStream(s, true));
					ctx.adapter.FInSAMLPost = true;
				}
				finally
				{
					{
						Object[] __temp_obj = new Object[] { req };
						SBUtils.freeAndNil(__temp_obj);
						req = (TElSAMLPOSTBinding) __temp_obj[0];
					}
				}
			}
		}
	}

	@Override
	public void handlePerformExchange(TElHTTPSClientParams params)
	{
		// Acts only on the first exchange after a prepared form. The flag is cleared even when the
		// state is not 2, 4 or 6.
		if (FInSAMLPost)
		{
			FInSAMLPost = false;
			int NewState;
			// Example: handleDocumentEnd in state 1 sets state 2 and the flag. After the exchange
			// this switch yields 3, and the next 200 response in state 3 takes the credentials or
			// ident path.
			switch (FSAMLSettings.getState())
			{
				case 2:
					NewState = 3;
				break;
				case 4:
					NewState = 5;
				break;
				case 6:
					NewState = 7;
				break;
				default:
					// nothing to do
					return;
			}
			doSAMLChangeState((short) NewState);
		}
	}

	@Override
	public void handleReadyData(byte[] Chunk)
	{
		if (FSAMLSettings.getWebSSOEnabled())
		{
			// Grows the buffer to the old length plus the chunk length and copies the chunk after
			// the old bytes. For example, 10 buffered bytes and a 4-byte chunk give 14 bytes, with
			// the chunk at offsets 10 to 13. A null chunk adds nothing.
			int ll = FSAMLBuf != null ? FSAMLBuf.length : 0;
			FSAMLBuf = (byte[]) ArrayHelper.copyArray(FSAMLBuf, new byte[(Chunk != null ? Chunk.length : 0) + ll], false, true);
			SBBufferUtils.sbMove(Chunk, 0, FSAMLBuf, ll, Chunk != null ? Chunk.length : 0);
		}
	}

	@Override
	public void handleRedirection(TElHTTPSClientParams params)
	{
		TSBString DetProto = new TSBString();
		TSBSAMLDataType sdt = TSBSAMLDataType.sdtNone;
		if (FSAMLSettings.getWebSSOEnabled())
		{
			// Redirects are always allowed while Web SSO is on.
			params.setAllowRedirection(true);
			if (FSAMLSettings.getState() == 1)
			{
				// In state 1, a new URL that the redirect detector reports as ordinal 1 moves the
				// flow to state 2.
				if (TElSAMLRedirectBinding.detect(params.getNewURL(), DetProto).fpcOrdinal() == 1)
					doSAMLChangeState((short) 2);
				// The detected protocol is stored even when detection did not yield ordinal 1.
				FSAMLSettings.setProto(TSBString.assign(DetProto));
			}
		}
	}

	@Override
	public void reset()
	{
		{
			byte[][] __temp_obj = new byte[][] { FSAMLBuf };
			SBUtils.releaseArray(__temp_obj);
			FSAMLBuf = __temp_obj[0];
		}
		// The next response accumulates from an empty buffer.
		FSAMLBuf = SBUtils.emptyArray();
	}

	public void setOnSAMLCredentialsChallenge(TSBHTTPSAMLCredentialsChallenge value)
	{
		// Fills the existing holder from value; a null value throws NullPointerException.
		value.fpcDeepCopy(FOnSAMLCredentialsChallenge);
	}

	public void setOnSAMLParseForm(TSBSAMLPOSTBindingParseForm value)
	{
		value.fpcDeepCopy(FOnSAMLParseForm);
	}

	public void setOnSAMLStateChanged(TSBHTTPSAMLStateChanged value)
	{
		value.fpcDeepCopy(FOnSAMLStateChanged);
	}

	/**
	 * Parses the buffer as a SAML response, re-saves it as form text and sends it to the binding's
	 * URL. It sets state 6, which handlePerformExchange turns into 7, and the next document end
	 * then returns to 1.
	 */
	public static final void handleIdentSent(DocumentEndContext ctx)
	{
		TElSAMLPOSTBinding resp = new TElSAMLPOSTBinding();
		try
		{
			resp.setMode(TSBSAMLPOSTBindingMode.spmClient);
			resp.setOnParseForm(ctx.adapter.FOnSAMLParseForm);
			String responseText;
			responseText = SBUtils.stringOfBytes(ctx.adapter.FSAMLBuf);
			resp.loadResponse(responseText);
			{
				String[] __temp_obj = new String[] { responseText };
				SBUtils.releaseString(__temp_obj);
			}
			String formText;
			formText = resp.saveResponse(null);
			byte[] formBytes;
			formBytes = SBUtils.bytesOfString(formText);
			{
				String[] __temp_obj = new String[] { formText };
				SBUtils.releaseString(__temp_obj);
			}
			ctx.adapter.doSAMLChangeState((short) 6);
			ctx.Param.setDoReconnect(true);
			ctx.Param.setIntoDataRedirection(true);
			ctx.Param.setRelocationURL(resp.getURL());
			ctx.Param.setRequestMethod(2);
			ctx.Param.setContentLength(-1);
			ctx.Param.setContentType("application/x-www-form-urlencoded");
			TElMemoryStream s = new TElMemoryStream();
			s.write(formBytes, 0, formBytes != null ? formBytes.length : 0);
			{
				byte[][] __temp_obj = new byte[][] { formBytes };
				SBUtils.releaseArray(__temp_obj);
			}
			s.setPosition(0);
			ctx.Param.getSentStreams().clear();
			ctx.Param.getDataStreams().clear();
			ctx.Param.getDataStreams().add(new TElDataStream(new TElMemoryStream(), true));
			ctx.Param.getDataStreams().add(new TElDataStream(s, true));
			ctx.adapter.FInSAMLPost = true;
		}
		finally
		{
			{
				Object[] __temp_obj = new Object[] { resp };
				// Freed in finally, so an exception from loadResponse or saveResponse still
				// releases the binding.
				SBUtils.freeAndNil(__temp_obj);
				resp = (TElSAMLPOSTBinding) __temp_obj[0];
			}
		}
	}

	/**
	 * ok reports whether the split succeeded. On failure the whole entry becomes the name, and the
	 * value keeps whatever the split left.
	 */
	public static final void splitParam(DocumentEndContext ctx, String Param, String[] ParamName, String[] ParamValue, TSBBoolean ok)
	{
		boolean split;
		String[] nameParts = new String[] { "" };
		String[] valueParts = new String[] { "" };
		split = SBStrUtils.stringSplitPV(Param, nameParts, valueParts);
		ParamName[0] = nameParts[0];
		ParamValue[0] = valueParts[0];
		TSBBoolean.assign(split).fpcDeepCopy(ok);
		if (TSBBoolean.not(ok))
			ParamName[0] = Param;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}


}
