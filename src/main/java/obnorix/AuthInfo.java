/*
 * Exposes authentication state from an AuthInfoData record through read-only getters. Each
 * property maps onto a record field named for some other purpose. getAuthLog alone transforms
 * data: it parses the state text as an auth log and writes it back out as XML. The constructor
 * that takes a record shares it, while clone gives the copy a record of its own.
 */
package obnorix;

import app.signing.AuthLog;
import app.signing.CloneableState;
import app.signing.AuthInfoData;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLDOMDocument;

public class AuthInfo implements Cloneable
{
	private AuthInfoData record = null;

	/**
	 * Starts with a fresh AuthInfoData as the backing record.
	 */
	public AuthInfo()
	{
		record = new AuthInfoData();
	}

	public Object clone()
	{
		// newInstance plus copyFrom gives the clone its own record rather than a shared one.
		AuthInfoData record =  this.record;
		CloneableState copy = record.newInstance();
		copy.copyFrom(record);
		return new AuthInfo((AuthInfoData)copy);
	}

	/**
	 * Getters read AuthInfoData fields whose names differ from the property names; keep these
	 * pairings when changing either side.
	 */
	public String getAuthMethod()
	{
		return record.password;
	}

	public String getAuthMethodPars()
	{
		return record.domain;
	}

	public String getCompletedMethods()
	{
		return record.path;
	}

	public String getAuthLog()
	{
		AuthInfoData record = this.record;
		// When the state is empty there is no log, and the method returns "". Otherwise the output
		// is the re-serialized XML, not the raw text that getState returns.
		if (!SBStrUtils.stringIsEmpty(record.userName))
		{
			AuthLog authLog = new AuthLog();
			try
			{
				authLog.parseXml(record.userName);
				TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
				try
				{
					return authLog.toXml(xmlDoc).getOuterXML();
				}
				finally
				{
				}
			}
			catch (Throwable e)
			{
			}
		}
		// Reached when the state is empty, or when parsing or serializing threw anything, because
		// the catch above swallows every Throwable.
		return "";
	}

	public String getLastAuthMessage()
	{
		return record.scheme;
	}

	public int getLastAuthResult()
	{
		return record.port;
	}

	public String getRemainingMethods()
	{
		return record.query;
	}

	public String getState()
	{
		// Returns the same userName text that getAuthLog parses, without any processing.
		return record.userName;
	}

	public String getUserID()
	{
		return record.host;
	}

	public AuthInfo(AuthInfoData record)
	{
		// Shares the record rather than copying it, so edits to the record show through this
		// wrapper.
		this.record = record;
	}

	public AuthInfoData getRecord()
	{
		return record;
	}
}
