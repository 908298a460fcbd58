/*
 * Implements an LDAP client on top of an SSL-capable socket client, covering bind (simple or
 * SASL), search, add, modify, delete and unbind. Every operation builds one request message
 * stamped with FCurrentMessageID and passes it to sendRequest, which encodes and sends it and then
 * advances the ID. getResponse then reads and decodes whatever messages arrive into a
 * TElLDAPResponse, and the caller checks the count, type and success flag. bind must run before
 * the other operations because it is what opens the connection, and unbind sends the unbind
 * request and closes the connection.
 */
package obnorix.LDAP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBSASL;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSASLClient;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSL.Client.TElSimpleSSLClient;

public class TElLDAPSClient extends TElSimpleSSLClient 
{
	/**
	 * Raw comma-separated attribute text; setAttributes keeps FAttrsList in step with it, and
	 * search() reads only the list.
	 */
	String FAttrs;
	/**
	 * Event invoked by search when the filter string is "---", letting the handler fill the search
	 * message's filter tag.
	 */
	TSBLDAPCustomSearchFilterEvent FOnCustomSearchFilter;
	/**
	 * ID stamped on the next request; starts as a random positive value and is incremented by
	 * sendRequest after each successful send.
	 */
	int FCurrentMessageID;
	String FLDAPDN;
	String FPassword;
	int FRecvTimeout;
	/**
	 * Selects the bind path: ordinal 0 runs bindSimple, ordinal 1 runs bindSASL.
	 */
	TSBLDAPAuthenticationType FAuthType;
	String FSASLMechanism;
	String FBaseDN;
	TSBLDAPScope FScope;
	String FFilter;
	/**
	 * Attribute names used by the parameterless search(); owned by this object and freed in
	 * Destroy.
	 */
	TElStringList FAttrsList;
	boolean FAttrsOnly;
	
	/**
	 * Sends one request built from dn and attributes and expects exactly one TElLDAPResultMessage
	 * back; anything else, or an unsuccessful result, is raised as EElLDAPSClientError.
	 */
	public final void add(String dn, TElLDAPPartialAttribute[] attributes) {
		TElLDAPMessage message = new TElLDAPModifyMessage(FCurrentMessageID, dn, attributes);
		try {
			TElLDAPResponse response = new TElLDAPResponse();
			try {
				sendRequest(new TElLDAPMessage[]{message});
				getResponse(new TElLDAPResponse[]{response});
				// Zero or several decoded messages both count as a malformed reply, since this
				// operation returns a single result.
				if (response.getCount() != 1) {
					throw new EElLDAPSClientError(83, 9, "Wrong server response message");
				}
				if (!(response.getMessage(0) instanceof TElLDAPResultMessage)) {
					throw new EElLDAPSClientError(83, 9, "Wrong server response message");
				}
				if (!((TElLDAPResultMessage)response.getMessage(0)).getSuccess()) {
					throw new EElLDAPSClientError(85, ((TElLDAPResultMessage)response.getMessage(0)).getResultCode(), "Server returned error %d", ((TElLDAPResultMessage)response.getMessage(0)).getResultCode());
				}
			}
			finally
			{
				// The response is freed before the request message, because the finally blocks
				// unwind from the inner one outward, on both success and failure.
				SBUtils.freeAndNil(new Object[]{response});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{message});
		}
	}
	
	/**
	 * Opens the connection before authenticating, so open() must succeed for either bind path to
	 * have a socket; an auth type whose ordinal is neither 0 nor 1 opens the connection without
	 * binding.
	 */
	public final void bind() {
		open();    
		TSBLDAPAuthenticationType tmpVar = getAuthType();
		switch (tmpVar.fpcOrdinal()) {
			case 0:
				bindSimple();
				break;
			case 1:
				bindSASL();
				break;
		}
	}
	
	/**
	 * Runs a SASL exchange: the client produces an initial response from an empty challenge, and
	 * each bind reply supplies the next challenge from its server SASL credentials. The loop keeps
	 * going while the client is not complete and the result code is 0 or 14, and any final code
	 * other than 0 is raised as an error.
	 */
	public final void bindSASL() {
		
		TElSASLClient client = null;
		byte[] challenge = new byte[]{};
		byte[] response = new byte[]{};
		try
		{
			// The password is logged only as a run of asterisks as long as the password, so a
			// 6-character password appears as "******"; a null password logs an empty string.
			if ((SBDumper.Dumper != null) && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
				String[] mechanismText = {""};
				ArrayHelper.concat("FSASLMechanism: ", FSASLMechanism, mechanismText);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
						"BindSASL", mechanismText[0]);
				String[] idText = {""};
				ArrayHelper.concat("FCurrentMessageID: ", SBStrUtils.intToStr(FCurrentMessageID), idText);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
						"BindSASL", idText[0]);
				String[] dnText = {""};
				ArrayHelper.concat("FLDAPDN: ", FLDAPDN, dnText);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
						"BindSASL", dnText[0]);
				String[] passwordText = {""};
				ArrayHelper.concat("FPassword: ", SBUtils.stringOfChar((char)42, FPassword == null ? 0 : FPassword.length()), passwordText);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
						"BindSASL", passwordText[0]);
			}
			try
			{
				// A mechanism name that SBSASL cannot map to a client yields null, which is
				// reported as a SASL error before anything is sent.
				client = SBSASL.createSASLClient(FSASLMechanism);
				if (client == null) {
					throw new EElLDAPSClientError(86, 6, "SASL error");
				}
				client.setValue("UserName", FLDAPDN);
				client.setValue("Password", FPassword);
				challenge = new byte[]{};
				response = new byte[]{};
				int responseID = 0;
				
				// processChallenge writes its output through this one-element holder, so response
				// is read back from slot 0 after the call.
				byte[][] responseRef = new byte[1][];
				ArrayHelper.initArrays(responseRef, 0);
				client.processChallenge(challenge, responseRef);
				response = responseRef[0];
				if ((SBDumper.Dumper != null) && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
							"BindSASL", "Response:");
					SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
							"BindSASL", response, 0, response != null ? response.length : 0);
				}
				// The first bind carries the client's initial response; length 0 is passed when
				// the response is null.
				TElLDAPMessage message = new TElLDAPSASLBindMessage(FCurrentMessageID, FLDAPDN, FPassword, FSASLMechanism, response, response != null ? response.length : 0);
				TElLDAPResponse lresponse = new TElLDAPResponse();
				try
				{
					sendRequest(new TElLDAPMessage[]{message});
					getResponse(new TElLDAPResponse[]{lresponse});
					if (lresponse.getCount() != 1) {
						throw new EElLDAPSClientError(83, 1, "Wrong server response message");
					}
					if (!(lresponse.getMessage(0) instanceof TElLDAPBindResponseMessage)) {
						throw new EElLDAPSClientError(83, 1, "Wrong server response message");
					}
					// The result code decides whether the loop below runs: 14 continues the
					// exchange, 0 may end it, and any other code skips the loop and is raised
					// after it.
					responseID = ((TElLDAPBindResponseMessage)lresponse.getMessage(0)).getResultCode();
					// The next challenge is taken from the server's SASL credentials in the bind
					// reply.
					challenge = SBUtils.bytesOfString(((TElLDAPBindResponseMessage)lresponse.getMessage(0)).getServerSaslCreds());
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{message});
					SBUtils.freeAndNil(new Object[]{lresponse});
				}
				// result code 14 means the SASL bind is still in progress
				while (!(client.getComplete()) && ((responseID == 0) || (responseID == 14))) {
					try {
						responseRef = new byte[1][];
						ArrayHelper.initArrays(responseRef, 0);
						client.processChallenge(challenge, responseRef);
						response = responseRef[0];
					} catch (Exception ee) {
						if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID())) {
							throw ee;
						}
						
						message = new TElLDAPSASLBindMessage(FCurrentMessageID, "", "", "PLAIN", null, 0);
						try
						{
							sendRequest(new TElLDAPMessage[]{message});
						}
						finally
						{
							SBUtils.freeAndNil(new Object[]{message});
						}
						break;
					}
					// Code 0 means the server already considers the bind done, so a client that
					// still produces a non-empty response is treated as a SASL error, while an
					// empty response just re-checks the loop condition.
					if (responseID != 14) {
						if (response != null && response.length > 0) {
							throw new EElLDAPSClientError(86, 6, "SASL error");
						} else {
							continue;
						}
					}
					// Each further bind round reuses the current message ID, which sendRequest has
					// already advanced.
					message = new TElLDAPSASLBindMessage(FCurrentMessageID, FLDAPDN, FPassword, FSASLMechanism, response, response != null ? response.length : 0);
					TElLDAPResponse localResponse = new TElLDAPResponse();
					try
					{
						if ((SBDumper.Dumper != null) && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
									"BindSASL", "Response:");
							SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
									"BindSASL", response, 0, response != null ? response.length : 0);
						}
						sendRequest(new TElLDAPMessage[]{message});
						getResponse(new TElLDAPResponse[]{localResponse});
						if (localResponse.getCount() != 1) {
							throw new EElLDAPSClientError(83, 1, "Wrong server response message");
						}
						if (!(localResponse.getMessage(0) instanceof TElLDAPBindResponseMessage)) {
							throw new EElLDAPSClientError(83, 1, "Wrong server response message");
						}
						responseID = ((TElLDAPBindResponseMessage)localResponse.getMessage(0)).getResultCode();
						challenge = SBUtils.bytesOfString(((TElLDAPBindResponseMessage)localResponse.getMessage(0)).getServerSaslCreds());
					}
					finally
					{
						SBUtils.freeAndNil(new Object[]{message});
						SBUtils.freeAndNil(new Object[]{localResponse});
					}
				}
				// Only code 0 counts as success here; for example, a server that keeps answering
				// 14 until the client completes and then answers 49 raises an error carrying 49.
				if (responseID != 0) {
					throw new EElLDAPSClientError(85, responseID, "Server returned error %d", responseID);
				}
			}
			finally
			{
				// The SASL client is freed even when the exchange throws, and the byte buffers are
				// released in the outer finally after it.
				SBUtils.freeAndNil(new Object[]{client});
			}
		}
		finally
		{
			// Both buffers are released on every exit path, including the error paths.
			SBUtils.releaseArray(new byte[][]{challenge});
			SBUtils.releaseArray(new byte[][]{response});
		}
	}
	
	/**
	 * Sends a single simple bind with FLDAPDN and FPassword and expects exactly one
	 * TElLDAPBindResponseMessage; an unsuccessful bind raises an error that carries the server's
	 * result code.
	 */
	public final void bindSimple() {
		
		if ((SBDumper.Dumper != null) && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
			String[] idText = {""};
			ArrayHelper.concat("FCurrentMessageID: ", SBStrUtils.intToStr(FCurrentMessageID), idText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
					"BindSimple", idText[0]);
			String[] dnText = {""};
			ArrayHelper.concat("FLDAPDN: ", FLDAPDN, dnText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
					"BindSimple", dnText[0]);
			String[] passwordText = {""};
			ArrayHelper.concat("FPassword: ", SBUtils.stringOfChar((char)42, FPassword == null ? 0 : FPassword.length()), passwordText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
					"BindSimple", passwordText[0]);
		}
		TElLDAPMessage message = new TElLDAPSimpleBindMessage(FCurrentMessageID, FLDAPDN, FPassword);
		try {
			TElLDAPResponse response = new TElLDAPResponse();
			try
			{
				sendRequest(new TElLDAPMessage[]{message});
				getResponse(new TElLDAPResponse[]{response});
				if (response.getCount() != 1) {
					throw new EElLDAPSClientError(83, 1, "Wrong server response message");
				}
				if (!(response.getMessage(0) instanceof TElLDAPBindResponseMessage)) {
					throw new EElLDAPSClientError(83, 1, "Wrong server response message");
				}
				// The first argument here is 1, where the other operations use 85 for a
				// server-side failure.
				if (!((TElLDAPBindResponseMessage)response.getMessage(0)).getSuccess()) {
					throw new EElLDAPSClientError(1, ((TElLDAPBindResponseMessage)response.getMessage(0)).getResultCode(), "Server returned error %d", ((TElLDAPBindResponseMessage)response.getMessage(0)).getResultCode());
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{response});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{message});
		}
	}
	
	public String getAttributes() {
		return FAttrs;
	}
	
	public boolean getAttributesOnly() {
		return FAttrsOnly;
	}
	
	public TSBLDAPAuthenticationType getAuthType() {
		TSBLDAPAuthenticationType result = TSBLDAPAuthenticationType.autSimple;
		result = FAuthType;
		return result;
	}
	
	public String getBaseDN() {
		return FBaseDN;
	}
	
	public String getFilter() {
		return FFilter;
	}
	
	public String getLDAPDN() {
		return FLDAPDN;
	}
	
	/**
	 * Returns a new event object filled by fpcDeepCopy from the held one, rather than the held
	 * field itself.
	 */
	public TSBLDAPCustomSearchFilterEvent getOnCustomSearchFilter() {
		TSBLDAPCustomSearchFilterEvent result = new TSBLDAPCustomSearchFilterEvent();
		FOnCustomSearchFilter.fpcDeepCopy(result);
		return result;
	}
	
	public String getPassword() {
		return FPassword;
	}
	
	public int getReceiveTimeout() {
		return FRecvTimeout;
	}
	
	/**
	 * Reads messages into response[0] for as long as data keeps arriving. The first wait uses
	 * FRecvTimeout, and each later message gets only a 100 wait, so one call can collect several
	 * messages, such as the entries and the final result of a search. If nothing arrives within
	 * FRecvTimeout, response[0] is left untouched.
	 */
	public final void getResponse(TElLDAPResponse[] response) {
		byte[] buf = new byte[]{};
		int messageType = 0;
		int msgLenSize = 0;
		int msgLen = 0;
		int offset = 0;
		
		if (getActive() && canReceive(FRecvTimeout)) {
			try
			{
				// The loop stops once no further data arrives within the short wait, which is how
				// the end of a multi-message reply is detected.
				while (getActive() && canReceive(100)) {
					// Each message starts in a fresh 6-byte buffer: 2 header bytes plus at most 4
					// further length bytes, which the bound check below enforces.
					buf = (byte[])ArrayHelper.resize(buf, new byte[6], false, true);
					offset = 0;
					if (getActive() && canReceive(100)) {
						// The first 2 bytes carry the message header, from which getMessageLenSize
						// derives how many length bytes follow.
						receiveData(buf, offset, 2, true);
						offset += 2;
					}
					byte[][] bufRef = {buf};
					msgLenSize = SBLDAPSCore.getMessageLenSize(bufRef, offset);
					buf = bufRef[0];
					// msgLenSize - 1 further bytes must fit in the 4 bytes left after offset 2;
					// for example, a msgLenSize of 3 reads 2 more bytes and brings offset to 4,
					// while a msgLenSize of 6 is rejected.
					if ((msgLenSize < 0) || (msgLenSize - 1 > buf.length - offset)) {
						throw new EElLDAPSClientError(83, 5, "Wrong server response message");
					}
					// When msgLenSize is 1, the length is already inside the 2 header bytes, so no
					// extra read is made.
					if ((msgLenSize - 1 > 0) && getActive() && canReceive(100)) {
						receiveData(buf, offset, msgLenSize - 1, true);
						offset += msgLenSize - 1;
					}
					bufRef = new byte[][]{buf};
					msgLen = SBLDAPSCore.getMessageLen(bufRef, offset);
					buf = bufRef[0];
					// msgLen is the total message size including the bytes already read, so it
					// cannot be smaller than offset.
					if (msgLen < offset) {
						throw new EElLDAPSClientError(83, 5, "Wrong server response message");
					}
					// The buffer is grown to the full message size, keeping the header bytes
					// already read, and the body is read from offset up to msgLen.
					buf = (byte[])ArrayHelper.resize(buf, new byte[msgLen], false, true);
					if (getActive() && canReceive(100)) {
						receiveData(buf, offset, msgLen - offset, true);
						offset += msgLen - offset;
					}
					if ((SBDumper.Dumper != null) && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
								"GetResponse", "Buf:");
						SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
								"GetResponse", buf, 0, buf != null ? buf.length : 0);
						String[] offsetText = {""};
						ArrayHelper.concat("Offset: ", SBStrUtils.intToStr(offset), offsetText);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
								"GetResponse", offsetText[0]);
					}
					bufRef = new byte[][]{buf};
					messageType = SBLDAPSCore.getMessageType(bufRef, offset);
					buf = bufRef[0];
					// Only tags from 97 upward are decoded. 97 becomes a bind response, 100 a
					// search entry, 101, 103, 105 and 107 become result messages, 115 becomes a
					// search reference, and anything else is rejected.
					if (messageType >= 97) {
						bufRef = new byte[][]{buf};
						// Each decoded message is appended to response[0], so the caller owns
						// everything collected and frees it with the response.
						switch (messageType - 97) {
							case 0:
								response[0].add(new TElLDAPMessage[]{new TElLDAPBindResponseMessage(bufRef, 0, offset)});
								break;
							case 3:
								response[0].add(new TElLDAPMessage[]{new TElLDAPSearchEntryMessage(bufRef, 0, offset)});
								break;
							case 4:
								response[0].add(new TElLDAPMessage[]{new TElLDAPResultMessage(bufRef, 0, offset)});
								break;
							case 6:
								response[0].add(new TElLDAPMessage[]{new TElLDAPResultMessage(bufRef, 0, offset)});
								break;
							case 8:
								response[0].add(new TElLDAPMessage[]{new TElLDAPResultMessage(bufRef, 0, offset)});
								break;
							case 10:
								response[0].add(new TElLDAPMessage[]{new TElLDAPResultMessage(bufRef, 0, offset)});
								break;
							case 18:
								response[0].add(new TElLDAPMessage[]{new TElLDAPSearchReferenceMessage(bufRef, 0, offset)});
								break;
							default:
								throw new EElLDAPSClientError(83, 5, "Wrong server response message");
						}
						buf = bufRef[0];
					} else {
						throw new EElLDAPSClientError(83, 5, "Wrong server response message");
					}
				}
			}
			finally
			{
				SBUtils.releaseArray(new byte[][]{buf});
			}
			// The count is logged only when response[0] is non-null; reaching here means the first
			// wait succeeded.
			if ((SBDumper.Dumper != null) && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0) && (response[0] != null)) {
				String[] countText = {""};
				ArrayHelper.concat("Resp Count: ", SBStrUtils.intToStr(response[0].getCount()), countText);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
						"GetResponse", countText[0]);
			}
		}
	}
	
	public String getSASLMechanism() {
		return FSASLMechanism;
	}
	
	public TSBLDAPScope getScope() {
		TSBLDAPScope result = TSBLDAPScope.scBase;
		result = FScope;
		return result;
	}
	
	public void modify(String dn, TElLDAPPartialAttribute[] attributes) {
		TElLDAPMessage message = new TElLDAPModifyMessage(FCurrentMessageID, dn, attributes);
		try
		{
			TElLDAPResponse response = new TElLDAPResponse();
			try {
				sendRequest(new TElLDAPMessage[]{message});
				getResponse(new TElLDAPResponse[]{response});
				if (response.getCount() != 1) {
					throw new EElLDAPSClientError(83, 10, "Wrong server response message");
				}
				if (!(response.getMessage(0) instanceof TElLDAPResultMessage)) {
					throw new EElLDAPSClientError(83, 10, "Wrong server response message");
				}
				if (!((TElLDAPResultMessage)response.getMessage(0)).getSuccess()) {
					throw new EElLDAPSClientError(85, ((TElLDAPResultMessage)response.getMessage(0)).getResultCode(), "Server returned error %d", ((TElLDAPResultMessage)response.getMessage(0)).getResultCode());
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{response});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{message});
		}
	}
	
	public void remove(String dn) {
		TElLDAPMessage message = new TElLDAPDeleteMessage(FCurrentMessageID, dn);
		try
		{
			TElLDAPResponse response = new TElLDAPResponse();
			try {
				sendRequest(new TElLDAPMessage[]{message});
				getResponse(new TElLDAPResponse[]{response});
				if (response.getCount() != 1) {
					throw new EElLDAPSClientError(83, 8, "Wrong server response message");
				}
				if (!(response.getMessage(0) instanceof TElLDAPResultMessage)) {
					throw new EElLDAPSClientError(83, 8, "Wrong server response message");
				}
				if (!((TElLDAPResultMessage)response.getMessage(0)).getSuccess()) {
					throw new EElLDAPSClientError(85, ((TElLDAPResultMessage)response.getMessage(0)).getResultCode(), "Server returned error %d", ((TElLDAPResultMessage)response.getMessage(0)).getResultCode());
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{response});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{message});
		}
	}
	
	/**
	 * Searches using the stored base DN, scope, filter and attribute list, copying FAttrsList into
	 * an array for the overload that takes explicit parameters.
	 */
	public TElLDAPResponse search() {
		String[] attrs = new String[]{};
		try
		{
			// The array is sized to the list count; with an empty list the copy loop is skipped
			// and an empty attribute array is sent.
			attrs = (String[])ArrayHelper.resize(attrs, new String[FAttrsList.getCount()], false, true);
			int i = FAttrsList.getCount() - 1;
			if (i >= 0) {
				int index = -1;
				do {
					index++;
					attrs[index] = FAttrsList.getString(index);
				} while (i > index);
			}
			return search(FBaseDN, FScope, FFilter, attrs, FAttrsOnly);
		}
		finally
		{
			SBUtils.releaseArray(new String[][]{attrs});
		}
	}
	
	/**
	 * Sends one search request and returns every decoded reply message in a new TElLDAPResponse
	 * that the caller must free. A trailing message with code 101 is treated as the final result:
	 * a failure raises an error, and a success is removed from the returned list, leaving only
	 * entries and references.
	 */
	public TElLDAPResponse search(String baseDN, TSBLDAPScope scope, String filter, String[] attributes, boolean attrsOnly) {
		TElLDAPResponse result = null;
		TElLDAPMessage request = null;
		try
		{
			request = new TElLDAPSearchMessage(FCurrentMessageID, baseDN, scope, filter, attributes, attrsOnly);
			result = new TElLDAPResponse();
			try {
				// the "---" filter leaves building the filter to the OnCustomSearchFilter handler
				if (SBStrUtils.stringEquals(filter, "---")) {
					// The handler runs only when one is assigned; with "---" and no handler, the
					// request is sent with whatever filter the message built from "---".
					if (FOnCustomSearchFilter.method.method != null) {
						FOnCustomSearchFilter.invoke(this, (TElLDAPSearchMessage)request, ((TElLDAPSearchMessage)request).getFilterTag());
					}
				}
				sendRequest(new TElLDAPMessage[]{request});
				getResponse(new TElLDAPResponse[]{result});
				// An empty reply is an error, because even a search with no matches is expected to
				// send its final result.
				if (result.getCount() == 0) {
					throw new EElLDAPSClientError(83, 2, "Wrong server response message");
				}
				// Only the last message is checked; if it is not code 101, the list is returned
				// unchanged.
				TElLDAPMessage msg = result.getMessage(result.getCount() - 1);
				if (msg.getCode() == 101) {
					if (!((TElLDAPResultMessage)msg).getSuccess()) {
						throw new EElLDAPSClientError(85, ((TElLDAPResultMessage)msg).getResultCode(), "Server returned error %d", ((TElLDAPResultMessage)msg).getResultCode());
					}
					
					// The result message is detached from the list before the list is returned.
					result.remove(new TElLDAPMessage[]{msg});
				}
			}
			catch (Throwable e)
			{
				SBUtils.freeAndNil(new Object[]{result});
				throw e;
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{request});
		}
		return result;
	}
	
	public TElLDAPResponse search(String baseDN, TSBLDAPScope scope, TElLDAPSSearchFilter filter, String[] attributes, boolean attrsOnly) {
		return search(baseDN, scope, filter.toString(), attributes, attrsOnly);
	}
	
	public TElLDAPResponse search(String baseDN, TSBLDAPScope scope, String[] attrs, boolean attrsOnly) {
		return search(baseDN, scope, "---", attrs, attrsOnly);
	}
	
	/**
	 * Parses an LDAP URL, connects a temporary client to its host and port, binds with the default
	 * simple authentication and empty credentials, and runs a search with the URL's DN, scope,
	 * filter and attributes. It returns null when the client is not active after bind; the client
	 * is unbound and freed on every path.
	 */
	public static TElLDAPResponse searchURL(Class clazz, String url) {
		TElLDAPResponse result = null;
		String[] attrs = new String[]{};
		TElLDAPURL u = new TElLDAPURL(url);
		try
		{
			TElLDAPSClient c = new TElLDAPSClient();
			try
			{
				c.setAddress(u.getHost());
				// The masked value is the port number as an unsigned 16-bit value; a port such as
				// 636 passes through unchanged.
				c.setPort(u.getPort() & 0xffff);
				attrs = (String[])ArrayHelper.resize(attrs, new String[u.getAttributes().getCount()], false, true);
				int i = u.getAttributes().getCount() - 1;
				if (i >= 0) {
					int index = -1;
					do {
						index++;
						attrs[index] = u.getAttributes().getString(index);
					} while (i > index);
				}
				c.bind();
				try
				{
					if (!c.getActive()) {
						result = null;
					} else {
						result = c.search(u.getDN(), u.getScope(), u.getFilter(), attrs, false);
					}
				}
				finally
				{
					// unbind runs even if the search throws, and it closes the connection whether
					// or not it is still active.
					c.unbind();
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{c});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{u});
			SBUtils.releaseArray(new String[][]{attrs});
		}
		return result;
	}
	
	/**
	 * Encodes request[0] in two passes and sends it, then advances FCurrentMessageID so the next
	 * request gets a new ID. A failure in encoding or sending leaves the ID unchanged.
	 */
	public final void sendRequest(TElLDAPMessage[] request) {
		
		byte[] buf = new byte[]{};
		if ((SBDumper.Dumper != null) && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0) && (request[0] != null)) {
			String[] codeText = {""};
			ArrayHelper.concat("Req Code: ", SBStrUtils.intToStr(request[0].getCode()), codeText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
					"SendRequest", codeText[0]);
			String[] idText = {""};
			ArrayHelper.concat("Req ID: ", SBStrUtils.intToStr(request[0].getID()), idText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
					"SendRequest", idText[0]);
		}
		// The license check runs before any encoding, so a key that lacks package 23 raises
		// EElLicenseError and nothing is sent.
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(23)) {
			throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		int mSec = (int)SBUtils.getTimeLen();
		if ((1L - (mSec &0xffffffffL)) != 0) {
			SBLDAPSClient.tickCounter();
		}
		int size = 0;
		try
		{
			buf = new byte[]{};
			// the first pass only reports the size needed for the encoded message
			byte[][] bufRef = {buf};
			int[] sizeRef = { size };
			request[0].saveToBuffer(bufRef, 0, sizeRef);
			buf = bufRef[0];
			size = sizeRef[0];
			// The buffer is resized to the size reported by the first pass, and the second pass
			// writes the encoded bytes and sets size to the length actually used.
			buf = (byte[])ArrayHelper.resize(buf, new byte[size], false, true);
			bufRef = new byte[][]{buf};
			sizeRef = new int[]{ size };
			request[0].saveToBuffer(bufRef, 0, sizeRef);
			buf = bufRef[0];
			size = sizeRef[0];
			if ((SBDumper.Dumper != null) && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
						"SendRequest", "Buf:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient",
						"SendRequest", buf, 0, size);
			}
			sendData(buf, size);
			// The ID is incremented only after sendData returns, so a request whose send throws
			// does not consume an ID.
			FCurrentMessageID += 1;
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{buf});
		}
	}
	
	/**
	 * Replaces both the raw text and the parsed list; an empty value leaves the list cleared, so
	 * search() then requests no specific attributes.
	 */
	public final void setAttributes(String Value) {
		FAttrs = Value;
		FAttrsList.clear();
		if (!(SBStrUtils.stringIsEmpty(FAttrs))) {
			TElStringList[] lists = {FAttrsList};
			// The text is split at commas, with the space character passed as the extra character
			// set; for example, "cn, mail" is split at its single comma.
			SBLDAPSClient.split(FAttrs, (char)44, new char[]{(char)32}, lists);
			FAttrsList = lists[0];
		}
	}
	
	public void setAttributesOnly(boolean value) {
		FAttrsOnly = value;
	}
	
	public void setAuthType(TSBLDAPAuthenticationType value) {
		FAuthType = value;
	}
	
	public void setBaseDN(String value) {
		FBaseDN = value;
	}
	
	public void setFilter(String value) {
		FFilter = value;
	}
	
	public void setLDAPDN(String value) {
		FLDAPDN = value;
	}
	
	/**
	 * Copies the given event into the held FOnCustomSearchFilter object, so the field keeps its
	 * own instance.
	 */
	public void setOnCustomSearchFilter(TSBLDAPCustomSearchFilterEvent value) {
		value.fpcDeepCopy(FOnCustomSearchFilter);
	}
	
	public void setPassword(String value) {
		FPassword = value;
	}
	
	public void setReceiveTimeout(int value) {
		FRecvTimeout = value;
	}
	
	public void setSASLMechanism(String value) {
		FSASLMechanism = value;
	}
	
	public void setScope(TSBLDAPScope value) {
		FScope = value;
	}
	
	/**
	 * The unbind request is sent only on an active connection, and no reply is read for it;
	 * close(false) runs in both cases.
	 */
	public final void unbind() {
		if (getActive()) {
			TElLDAPMessage message = new TElLDAPUnbindMessage(FCurrentMessageID);
			try
			{
				sendRequest(new TElLDAPMessage[]{message});
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{message});
			}
		}
		close(false);
	}
	
	
	/**
	 * Sets the defaults: port 389, receive timeout 5000, simple authentication with the CRAM-MD5
	 * mechanism preselected for SASL, base scope, and empty DN, password, base DN and filter.
	 */
	public TElLDAPSClient() {
		super();
		FOnCustomSearchFilter = new TSBLDAPCustomSearchFilterEvent();
		setEnabled(false);
		// Draws are repeated until the value is positive, so a draw of 0 is never used as the
		// first message ID.
		do {
			FCurrentMessageID = SBRandom.sbRndGenerate(Integer.MAX_VALUE);
		} while (!(FCurrentMessageID > 0));
		setPort(389);
		FLDAPDN = "";
		FPassword = "";
		FRecvTimeout = 5000;
		FAuthType = TSBLDAPAuthenticationType.autSimple;
		FSASLMechanism = "CRAM-MD5";
		FBaseDN = "";
		FScope = TSBLDAPScope.scBase;
		FFilter = "";
		FAttrsList = new TElStringList();
		FAttrsOnly = false;
	}
	
	/**
	 * Applies the same defaults as the parameterless constructor; owner is not used in this body.
	 */
	public TElLDAPSClient(TSBBaseObject owner) {
		super();
		FOnCustomSearchFilter = new TSBLDAPCustomSearchFilterEvent();
		setEnabled(false);
		do {
			FCurrentMessageID = SBRandom.sbRndGenerate(Integer.MAX_VALUE);
		} while (!(FCurrentMessageID > 0));
		setPort(389);
		FLDAPDN = "";
		FPassword = "";
		FRecvTimeout = 5000;
		FAuthType = TSBLDAPAuthenticationType.autSimple;
		FSASLMechanism = "CRAM-MD5";
		FBaseDN = "";
		FScope = TSBLDAPScope.scBase;
		FFilter = "";
		FAttrsList = new TElStringList();
		FAttrsOnly = false;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	/**
	 * Frees the attribute list through freeAndNil's holder array, then blanks the credential and
	 * search strings before the base class tears down the connection.
	 */
	@Override
	public void Destroy() {
		Object[] attrsListRef = {FAttrsList};
		SBUtils.freeAndNil(attrsListRef);
		FAttrsList = (TElStringList)attrsListRef[0];
		FLDAPDN = "";
		FPassword = "";
		FBaseDN = "";
		FFilter = "";
		super.Destroy();
	}
	static{fpc_init_typed_consts_helper();}
}
