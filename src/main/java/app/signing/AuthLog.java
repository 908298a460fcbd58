/*
 * Keeps a user's ID, authentication time, methods and method data, plus a list of
 * AuthenticationInfo log records, and moves that state to and from XML text. toXmlString writes
 * the four header values as UserID, AuthTime, AuthMethods and AuthMethodData elements, then an
 * AuthLog element built by toXml; parseXml finds the same element names. completeLastRecord closes
 * the newest record with its end time, token and result.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.TElUniversalUser;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public final class AuthLog extends MessageBase
{
	public String userId;
	public String authTime;
	public String authMethods;
	public String authMethodData;
	/**
	 * Final, so clearAll empties this list rather than replacing it.
	 */
	public final ArrayList logRecords;

	public AuthLog()
	{
		logRecords = new ArrayList();
		clearAll();
	}

	/**
	 * Emits one LogRecord per record, with seven children in a fixed order; authResult is written
	 * as decimal text, so 0 becomes "0". Header fields are added by toXmlString, not here.
	 */
	public final TElXMLDOMElement toXml(TElXMLDOMDocument doc)
	{
		TElXMLDOMElement xmlAuthLog = doc.createElement("AuthLog");
		int totalRecords = logRecords.getCount();
		for (int i = 0; i < totalRecords; i++)
		{
			Object item = logRecords.get(i);
			AuthenticationInfo info = item instanceof AuthenticationInfo? (AuthenticationInfo)item : null;
			TElXMLDOMNode xmlRecord = doc.createElement("LogRecord");
			TElXMLDOMElement el = doc.createElement("StartTime");
			el.setTextContent(info.startTime);
			xmlRecord.appendChild(el);
			el = doc.createElement("EndTime");
			el.setTextContent(info.endTime);
			xmlRecord.appendChild(el);
			el = doc.createElement("AuthMethod");
			el.setTextContent(info.authMethod);
			xmlRecord.appendChild(el);
			el = doc.createElement("AuthMethodPars");
			el.setTextContent(info.authMethodParams);
			xmlRecord.appendChild(el);
			el = doc.createElement("AuthMethodData");
			el.setTextContent(info.authMethodData);
			xmlRecord.appendChild(el);
			el = doc.createElement("AuthToken");
			el.setTextContent(info.authToken);
			xmlRecord.appendChild(el);
			el = doc.createElement("AuthResult");
			el.setTextContent(Integer.toString(info.authResult));
			xmlRecord.appendChild(el);
			xmlAuthLog.appendChild(xmlRecord);
		}
		return xmlAuthLog;
	}

	/**
	 * Starts from the empty state, then sets the user and stores the given time as text via
	 * ValueUtils.formatDateTime.
	 */
	public AuthLog(String userIdentity, Date authenticationTime)
	{
		logRecords = new ArrayList();
		clearAll();
		userId = userIdentity;
		authTime = ValueUtils.formatDateTime(authenticationTime);
	}

	/**
	 * Prior state is dropped first, even if parsing then fails. UserID and AuthTime are required;
	 * AuthMethods, AuthMethodData and AuthLog are optional and keep their empty defaults when
	 * absent.
	 */
	public final void parseXml(String xmlData)
	{
		clearAll();
		TElXMLDOMDocument doc = new TElXMLDOMDocument();
		try
		{
			doc.setInnerXML(xmlData);
			TElXMLDOMNode idnUserId = doc.findNode("UserID");
			TElXMLDOMElement elUserId = idnUserId instanceof TElXMLDOMElement? (TElXMLDOMElement)idnUserId : null;
			// If this throws, the catch below reports the same message.
			if (elUserId == null)
			{
				ValueUtils.throwHex(1048580, "Invalid authentication state value");
			}
			userId = elUserId.getTextContent();
			TElXMLDOMNode idnAuthTime = doc.findNode("AuthTime");
			TElXMLDOMElement elAuthTime = idnAuthTime instanceof TElXMLDOMElement? (TElXMLDOMElement)idnAuthTime : null;
			if (elAuthTime == null)
			{
				ValueUtils.throwHex(1048580, "Invalid authentication state value");
			}
			authTime = elAuthTime.getTextContent();
			TElXMLDOMNode idnAuthMethod = doc.findNode("AuthMethods");
			TElXMLDOMElement elAuthMethod = idnAuthMethod instanceof TElXMLDOMElement? (TElXMLDOMElement)idnAuthMethod : null;
			if (elAuthMethod != null)
			{
				authMethods = elAuthMethod.getTextContent();
			}
			TElXMLDOMNode idnAuthMethodData = doc.findNode("AuthMethodData");
			TElXMLDOMElement elAuthMethodData = idnAuthMethodData instanceof TElXMLDOMElement? (TElXMLDOMElement)idnAuthMethodData : null;
			if (elAuthMethodData != null)
			{
				authMethodData = elAuthMethodData.getTextContent();
			}
			TElXMLDOMNode idnLogRecords = doc.findNode("AuthLog");
			TElXMLDOMElement el = idnLogRecords instanceof TElXMLDOMElement? (TElXMLDOMElement)idnLogRecords : null;
			if (el != null)
			{
				for (int i = 0, __end_0 = el.getChildNodes().getLength(); i < __end_0; i++)
				{
					String nodeType = el.getChildNodes().getItem(i).getNodeName();
					// Only children named LogRecord become records; other nodes under AuthLog are
					// skipped.
					if (nodeType != null && nodeType.equals("LogRecord"))
					{
						AuthenticationInfo logRecord = new AuthenticationInfo();
						logRecord.readFromNode(el.getChildNodes().getItem(i));
						logRecords.add_2(logRecord);
					}
				}
			}
		}
		catch (Throwable __exception)
		{
			// Any parse failure is reported as an invalid state value.
			ValueUtils.throwHex(1048580, "Invalid authentication state value");
		}
	}

	/**
	 * Does nothing when there are no records; otherwise only the last record gets the current UTC
	 * time as its end time, a token and the result.
	 */
	public final void completeLastRecord(String encodedAuthToken, int result)
	{
		if (logRecords.getCount() > 0)
		{
			Object lastItem = logRecords.get(logRecords.getCount() - 1);
			AuthenticationInfo lastAuthInfo = lastItem instanceof AuthenticationInfo? (AuthenticationInfo)lastItem : null;
			lastAuthInfo.endTime = ValueUtils.formatDateTime(SBDateUtils.dateTimeUtcNow());
			// For the password method, the token goes through a TElUniversalUser's setPassword,
			// and what getPassword returns is stored.
			if (lastAuthInfo.authMethod != null && lastAuthInfo.authMethod.equals("password"))
			{
				TElUniversalUser user = new TElUniversalUser();
				Throwable __pendingException = null;
				try
				{
					user.setPassword(encodedAuthToken);
					lastAuthInfo.authToken = user.getPassword();
				}
				catch (Throwable __exception)
				{
					__pendingException = __exception;
				}

				// A failure in the password path is rethrown unchecked here, after endTime is set
				// but before authResult is stored.
				if (__pendingException != null)
				{
					throw sneakyThrow(__pendingException);
				}
			}
			else
			{
				// For all other authentication methods, store the token base64-encoded.
				lastAuthInfo.authToken = SBEncoding.base64EncodeString(encodedAuthToken, true);
			}
			lastAuthInfo.authResult = result;
		}
	}

	/**
	 * Resets the four header strings to empty and empties logRecords; both constructors and
	 * parseXml start from this state.
	 */
	public final void clearAll()
	{
		userId = "";
		authTime = "";
		authMethods = "";
		authMethodData = "";
		int totalRecords = logRecords.getCount();
		for (int i = 0; i < totalRecords; i++)
		{
			Object item = logRecords.get(i);
			if (item instanceof AuthenticationInfo)
			{
				AuthenticationInfo info = (AuthenticationInfo)item;
			}
		}
		logRecords.clear();
	}

	/**
	 * Appends the header elements and the toXml element at document level and returns the inner
	 * XML; any failure is rethrown unchecked instead of yielding a result.
	 */
	public final String toXmlString()
	{
		String result = null;
		TElXMLDOMDocument doc = new TElXMLDOMDocument();
		Throwable __pendingException = null;
		try
		{
			TElXMLDOMElement el = doc.createElement("UserID");
			el.setTextContent(userId);
			doc.appendChild(el);
			el = doc.createElement("AuthTime");
			el.setTextContent(authTime);
			doc.appendChild(el);
			el = doc.createElement("AuthMethods");
			el.setTextContent(authMethods);
			doc.appendChild(el);
			el = doc.createElement("AuthMethodData");
			el.setTextContent(authMethodData);
			doc.appendChild(el);
			doc.appendChild(toXml(doc));
			result = doc.getInnerXML();
		}
		catch (Throwable __exception)
		{
			__pendingException = __exception;
		}

		if (__pendingException != null)
		{
			throw sneakyThrow(__pendingException);
		}
		return result;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
