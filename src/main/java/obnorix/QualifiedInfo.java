/*
 * Exposes one trust-list lookup result whose state lives entirely in a TslPropertyReader. String
 * getters fetch named properties through getProperty, while getQualified, getStatus, getTrusted
 * and getUseDefaultTrustedLists read the reader's fields directly. The custom trusted lists are
 * kept in the reader's stringList, split on write and joined on read through TslUtils.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.TslPropertyReader;
import app.signing.TslUtils;

public class QualifiedInfo implements Cloneable
{

	/**
	 * getSource below always returns 0, the same number as qisUnknown and sqsUnknown.
	 */
	public static final int qisUnknown = 0;
	public static final int qisCertificate = 1;
	public static final int qisTSL = 2;
	public static final int qisBoth = 3;
	public static final int sqsUnknown = 0;
	public static final int sqsNone = 1;
	public static final int sqsGranted = 2;
	public static final int sqsWithdrawn = 3;
	public static final int sqsSetByNationalLaw = 4;
	public static final int sqsDeprecatedByNationalLaw = 5;
	public static final int sqsRecognizedAtNationalLevel = 6;
	public static final int sqsDeprecatedAtNationalLevel = 7;
	public static final int sqsUnderSupervision = 8;
	public static final int sqsSupervisionInCessation = 9;
	public static final int sqsSupervisionCeased = 10;
	public static final int sqsSupervisionRevoked = 11;
	public static final int sqsAccredited = 12;
	public static final int sqsAccreditationCeased = 13;
	public static final int sqsAccreditationRevoked = 14;
	public static final int sqsInAccordance = 15;
	public static final int sqsExpired = 16;
	public static final int sqsSuspended = 17;
	public static final int sqsRevoked = 18;
	public static final int sqsNotInAccordance = 19;
	/**
	 * The default constructor creates a fresh reader, while the second constructor adopts the
	 * caller's reader without copying it, so setters then change state the caller also sees.
	 */
	private TslPropertyReader reader = null;

	public QualifiedInfo()
	{
		this.reader = new TslPropertyReader();
	}

	/**
	 * newInstance gives a separate object of the reader's type and copyFrom fills it, so the clone
	 * and the original do not hold the same reader object.
	 */
	public Object clone()
	{
		CloneableState state = this.reader;
		state = state.newInstance();
		state.copyFrom(this.reader);
		return new QualifiedInfo((TslPropertyReader)state);
	}

	public String getAddress()
	{
		return this.reader.getProperty("TSLTSPAddress");
	}

	public String getCustomTrustedLists()
	{
		// Joins the same stringList that setCustomTrustedLists fills.
		return TslUtils.joinList(this.reader.stringList);
	}

	public String getDownloadLog()
	{
		return this.reader.getProperty("TSLsRetrieveLog");
	}

	public String getInformationURI()
	{
		return this.reader.getProperty("TSLTSPInformationURI");
	}

	public String getNextUpdate()
	{
		return this.reader.getProperty("TSLNextUpdate");
	}

	public String getProvider()
	{
		return this.reader.getProperty("TSLTSPName");
	}

	public boolean getQualified()
	{
		return this.reader.loaded;
	}

	public String getServiceName()
	{
		return this.reader.getProperty("TSLTSPServiceName");
	}

	public String getServiceTypeId()
	{
		return this.reader.getProperty("TSLTSPServiceTypeIdentifier");
	}

	public int getStatus()
	{
		// Returns the reader's index field unchanged; nothing here maps it onto the sqs constants.
		return this.reader.index;
	}

	public String getTradeName()
	{
		return this.reader.getProperty("TSLTSPTradeName");
	}

	public boolean getTrusted()
	{
		return this.reader.failed;
	}

	public boolean getUseDefaultTrustedLists()
	{
		return this.reader.enabled;
	}

	public String getValidationLog()
	{
		return this.reader.getProperty("TSLsValidationLog");
	}

	public String getXML()
	{
		return this.reader.getProperty("TSLXML");
	}

	/**
	 * An OperationException from splitting is rethrown as ObnoRixException.
	 */
	public void setCustomTrustedLists(String customTrustedLists) throws ObnoRixException
	{
		try
		{
			// splitList writes its parsed entries into the reader's stringList, which is where
			// getCustomTrustedLists reads them back.
			TslUtils.splitList(customTrustedLists, this.reader.stringList);
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public void setUseDefaultTrustedLists(boolean useDefaultTrustedLists) throws ObnoRixException
	{
		try
		{
			// Written straight to the reader's enabled field, which getUseDefaultTrustedLists
			// returns.
			this.reader.enabled = useDefaultTrustedLists;
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public QualifiedInfo(TslPropertyReader reader)
	{
		this.reader = reader;
	}

	/**
	 * Returns the live reader rather than a copy; QualifiedInfoList.unwrap relies on this to store
	 * items.
	 */
	public TslPropertyReader getReader()
	{
		return this.reader;
	}

	/**
	 * These three getters return fixed values and never consult the reader, so callers of
	 * getQualifiers must expect null.
	 */
	public String getLanguages()
	{
		return "";
	}

	public String getQualifiers()
	{
		return null;
	}

	public int getSource()
	{
		return 0;
	}

	public void setLanguages(String languages) throws ObnoRixException
	{
		// the value is not stored
	}

}
