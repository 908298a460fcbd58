/*
 * Keeps an ordered collection of KMIP attribute objects that belong to it, and frees them when
 * they are removed or cleared and when the list itself is destroyed. Entries arrive in one of
 * three ways: add stores a factory-made copy of a caller's attribute, assign rebuilds the whole
 * list from another list, and the typed helpers construct one attribute of a specific kind and
 * append it. Lookups go through getItems, either by position or by a linear scan on the name.
 * saveToParentNode writes each entry, in list order, into a new child of a given node.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElKMIPAttributesList extends TSBBaseObject 
{
	/**
	 * Backing list of TElKMIPAttribute objects, created in the constructor and released in
	 * Destroy; the objects in it belong to this list, so clear frees each one before emptying it.
	 */
	protected ArrayList FAttributes;

	/**
	 * Returns the list position of the first attribute whose getName equals AName, scanning from
	 * AIndex to the end. Returns -1 when nothing matches or when AIndex is at or past the end.
	 * Example: with names A, B, A and AIndex 1, the scan checks positions 1 and 2 and returns 2.
	 */
	public final int getItemIndexByName(String AName, int AIndex)
	{
		int result = 0;
		result = - 1;
		// AIndex is the position the search starts from
		for (int i = AIndex, stop_ = FAttributes.getCount() - 1; i <= stop_; i++)
		{
			if (getItems(i).getName().equals(AName))
			{
				result = i;
				return result;
			}
		}
		return result;
	}

	/**
	 * Unlike getItemIndexByName, AIndex here is not a start position. The whole list is scanned,
	 * and an entry matches only when its name equals AName and its own getIndex value equals
	 * AIndex. Example: for entries (N, index 0) and (N, index 1), asking for N with AIndex 1
	 * returns list position 1.
	 */
	public final int getItemIndexByNameIndex(String AName, int AIndex)
	{
		int result = 0;
		result = - 1;
		for (int i = 0, stop_ = FAttributes.getCount() - 1; i <= stop_; i++)
		{
			if (getItems(i).getName().equals(AName))
			{
				if (getItems(i).getIndex() == AIndex)
				{
					result = i;
					return result;
				}
			}
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElKMIPAttributesList()
	{
		super();
		FAttributes = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		// clear is what frees the attribute objects, so it runs before the backing list itself is
		// released.
		if (FAttributes.getCount() > 0)
		{
			clear();
		}
		// freeAndNil takes a one-slot array so it can replace the reference, and the field is then
		// read back from that slot.
		Object[] tempObjects = new Object[1];
		tempObjects[0] = FAttributes;
		SBUtils.freeAndNil(tempObjects);
		FAttributes = (ArrayList) tempObjects[0];
		super.Destroy();
	}

	/**
	 * Stores a copy rather than AItem itself: the factory creates a new attribute from AItem, that
	 * object is appended, and assign then copies AItem's contents into it, so the caller keeps
	 * ownership of AItem. Returns the new position, or -1 for a null AItem, in which case nothing
	 * is added.
	 */
	public final int add(TElKMIPAttribute AItem)
	{
		int result = 0;
		if (AItem == null)
		{
			result = - 1;
		}
		else
		{
			TElKMIPAttributeFactory factory = new TElKMIPAttributeFactory();
			try
			{
				result = FAttributes.add_2(factory.createInstance(AItem));
				getItems(result).assign(AItem);
			}
			catch (Exception e)
			{
				// On failure the error and the offending attribute are written to the shared
				// dumper when one is installed and its level ordinal is non-zero, and the
				// exception is then rethrown unchanged.
				TElDumper _dumper = SBDumper.Dumper;
				if (null != _dumper)
				{
					if (_dumper.getLevel().fpcOrdinal() != 0)
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPAttributes", "TElKMIPAttributesList", "Add", e.getMessage());
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPAttributes", "TElKMIPAttributesList", "Add", "Attribute with an error:");
						SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPAttributes", "TElKMIPAttributesList", "Add", AItem);
					}
				}
				throw e;
			}
			finally
			{
				// The factory is released on every path, whether the copy succeeded or threw.
				Object[] tempObjects = new Object[1];
				tempObjects[0] = factory;
				SBUtils.freeAndNil(tempObjects);
				factory = (TElKMIPAttributeFactory) tempObjects[0];
			}
		}
		return result;
	}

	/**
	 * This helper and the typed add helpers after it build one attribute of a fixed kind from
	 * their arguments and append that object itself, not a copy. From then on the list owns it,
	 * and the returned value is its list position.
	 */
	public final int addActivationDate(Date Value)
	{
		int result = 0;
		TElKMIPActivationDateAttribute temp = new TElKMIPActivationDateAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addAlternativeName(String AValue, int AType, int AIndex)
	{
		int result = 0;
		TElKMIPAlternativeNameAttribute temp = new TElKMIPAlternativeNameAttribute(AValue, AType, AIndex);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addApplicationSpecificInformation(String ANameSpace, String AData, int AIndex)
	{
		int result = 0;
		TElKMIPApplicationSpecificInformationAttribute temp = new TElKMIPApplicationSpecificInformationAttribute(ANameSpace, AData, AIndex);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addArchiveDate(Date Value)
	{
		int result = 0;
		TElKMIPArchiveDateAttribute temp = new TElKMIPArchiveDateAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addCertificateLength(int Value)
	{
		int result = 0;
		TElKMIPCertificateLengthAttribute temp = new TElKMIPCertificateLengthAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addCertificateType(int Value)
	{
		int result = 0;
		TElKMIPCertificateTypeAttribute temp = new TElKMIPCertificateTypeAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addCompromiseDate(Date Value)
	{
		int result = 0;
		TElKMIPCompromiseDateAttribute temp = new TElKMIPCompromiseDateAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addCompromiseOccurrenceDate(Date Value)
	{
		int result = 0;
		TElKMIPCompromiseOccurrenceDateAttribute temp = new TElKMIPCompromiseOccurrenceDateAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addContactInformation(String AValue)
	{
		int result = 0;
		TElKMIPContactInformationAttribute temp = new TElKMIPContactInformationAttribute(AValue);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addCryptographicAlgorithm(int Value)
	{
		int result = 0;
		TElKMIPCryptographicAlgorithmAttribute temp = new TElKMIPCryptographicAlgorithmAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addCryptographicDomainParameters(int AQLength, int ARecommendedCurve)
	{
		int result = 0;
		// The domain-parameters attribute is created empty and appended first, then filled through
		// the entry at the returned position, which getItems resolves to that same object.
		result = FAttributes.add_2(new TElKMIPCryptographicDomainParametersAttribute());
		((TElKMIPCryptographicDomainParametersAttribute) getItems(result)).setQLength(AQLength);
		((TElKMIPCryptographicDomainParametersAttribute) getItems(result)).setRecommendedCurve(ARecommendedCurve);
		return result;
	}

	public final int addCryptographicLength(int Value)
	{
		int result = 0;
		TElKMIPCryptographicLengthAttribute temp = new TElKMIPCryptographicLengthAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addCryptographicUsageMask(int Value)
	{
		int result = 0;
		TElKMIPCryptographicUsageMaskAttribute temp = new TElKMIPCryptographicUsageMaskAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addCustomAttribute(String AName, String AValue)
	{
		int result = 0;
		TElKMIPCustomAttribute temp = new TElKMIPCustomAttribute(AName, AValue);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addDeactivationDate(Date Value)
	{
		int result = 0;
		TElKMIPDeactivationDateAttribute temp = new TElKMIPDeactivationDateAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addDestroyDate(Date Value)
	{
		int result = 0;
		TElKMIPDestroyDateAttribute temp = new TElKMIPDestroyDateAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addDigest(int ADigestType, byte[] ADigest, int ACryptographicAlgorithm, int AIndex)
	{
		int result = 0;
		TElKMIPDigestAttribute temp = new TElKMIPDigestAttribute(ADigestType, ADigest, ACryptographicAlgorithm, AIndex);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addDigitalSignatureAlgorithm(int AComplexType, int ASimpleType)
	{
		int result = 0;
		TElKMIPDigitalSignatureAlgorithmAttribute temp = new TElKMIPDigitalSignatureAlgorithmAttribute(AComplexType, ASimpleType);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addFresh(boolean Value)
	{
		int result = 0;
		TElKMIPFreshAttribute temp = new TElKMIPFreshAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addInitialDate(Date Value)
	{
		int result = 0;
		TElKMIPInitialDateAttribute temp = new TElKMIPInitialDateAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addKeyValueLocation(String ALocation, int ALocationType, int AIndex)
	{
		int result = 0;
		TElKMIPKeyValueLocationAttribute temp = new TElKMIPKeyValueLocationAttribute(ALocation, ALocationType, AIndex);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addKeyValuePresent(boolean Value)
	{
		int result = 0;
		TElKMIPKeyValuePresentAttribute temp = new TElKMIPKeyValuePresentAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addLastChangeDate(Date Value)
	{
		int result = 0;
		TElKMIPLastChangeDateAttribute temp = new TElKMIPLastChangeDateAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addLeaseTime(int Value)
	{
		int result = 0;
		TElKMIPLeaseTimeAttribute temp = new TElKMIPLeaseTimeAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addLink(int AType, String ALinkedObjectID, int AIndex)
	{
		int result = 0;
		TElKMIPLinkAttribute temp = new TElKMIPLinkAttribute(AType, ALinkedObjectID, AIndex);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addName(String AName, int AType, int AIndex)
	{
		int result = 0;
		TElKMIPNameAttribute temp = new TElKMIPNameAttribute(AName, AType, AIndex);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addObjectGroup(String Value, int AIndex)
	{
		int result = 0;
		TElKMIPObjectGroupAttribute temp = new TElKMIPObjectGroupAttribute(Value, AIndex);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addObjectType(int Value)
	{
		int result = 0;
		TElKMIPObjectTypeAttribute temp = new TElKMIPObjectTypeAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addOriginalCreationDate(Date Value)
	{
		int result = 0;
		TElKMIPOriginalCreationDateAttribute temp = new TElKMIPOriginalCreationDateAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addProcessStartDate(Date Value)
	{
		int result = 0;
		TElKMIPProcessStartDateAttribute temp = new TElKMIPProcessStartDateAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addProtectStopDate(Date Value)
	{
		int result = 0;
		TElKMIPProtectStopDateAttribute temp = new TElKMIPProtectStopDateAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addRNGParameters(int Value)
	{
		int result = 0;
		TElKMIPRNGParametersAttribute temp = new TElKMIPRNGParametersAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addRevocationReason(int ARevocationReasonCode, String AMessage)
	{
		int result = 0;
		TElKMIPRevocationReasonAttribute temp = new TElKMIPRevocationReasonAttribute(ARevocationReasonCode, AMessage);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addState(int Value)
	{
		int result = 0;
		TElKMIPStateAttribute temp = new TElKMIPStateAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addUniqueIdentifier(String Value)
	{
		int result = 0;
		TElKMIPUniqueIdentifierAttribute temp = new TElKMIPUniqueIdentifierAttribute(Value);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addUsageLimits(long ATotalBytes, long ABytesRemaining, int AUnitType)
	{
		int result = 0;
		TElKMIPUsageLimitsAttribute temp = new TElKMIPUsageLimitsAttribute(ATotalBytes, ABytesRemaining, AUnitType);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addX509CertificateIdentifier(byte[] AIssuer, byte[] ASerialNumber)
	{
		int result = 0;
		TElKMIPX509CertificateIdentifierAttribute temp = new TElKMIPX509CertificateIdentifierAttribute(AIssuer, ASerialNumber);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addX509CertificateIssuer(byte[] ACN, byte[][] AAlternativeNames)
	{
		int result = 0;
		// A new outer array with the caller's length, or length zero when AAlternativeNames is
		// null, is filled from the caller's array, so the attribute is not given the caller's
		// outer array itself.
		byte[][] namesCopy = new byte[(AAlternativeNames != null ? AAlternativeNames.length : 0)][];
		ArrayHelper.initArray(namesCopy, 0);
		ArrayHelper.copyArray(AAlternativeNames, namesCopy);
		TElKMIPX509CertificateIssuerAttribute temp = new TElKMIPX509CertificateIssuerAttribute(ACN, namesCopy);
		result = FAttributes.add_2(temp);
		return result;
	}

	public final int addX509CertificateSubject(byte[] ACN, byte[][] AAlternativeNames)
	{
		int result = 0;
		// Same outer-array copy as in addX509CertificateIssuer, with null treated as no
		// alternative names.
		byte[][] namesCopy = new byte[(AAlternativeNames != null ? AAlternativeNames.length : 0)][];
		ArrayHelper.initArray(namesCopy, 0);
		ArrayHelper.copyArray(AAlternativeNames, namesCopy);
		TElKMIPX509CertificateSubjectAttribute temp = new TElKMIPX509CertificateSubjectAttribute(ACN, namesCopy);
		result = FAttributes.add_2(temp);
		return result;
	}

	/**
	 * Replaces the contents with copies of Value's entries; the list is cleared first, so a null
	 * Value leaves it empty.
	 */
	public final void assign(TElKMIPAttributesList Value)
	{
		clear();
		if (Value != null)
		{
			TElKMIPAttributeFactory factory = new TElKMIPAttributeFactory();
			// i is declared outside the try so that the catch can name the source entry that
			// failed.
			int i = 0;
			try
			{
				int stop_ = Value.getCount() - 1;
				for(i = 0; i <= stop_; i++)
				{
					// For each source entry the factory makes a new instance and add stores its
					// own copy of that instance. The stored entry at the returned position then
					// takes the source entry's contents through assign.
					getItems(add(factory.createInstance(Value.getItemAt(i)))).assign(Value.getItemAt(i));
				}
			}
			catch (Exception e)
			{
				TElDumper _dumper = SBDumper.Dumper;
				if (null != _dumper)
				{
					if (_dumper.getLevel().fpcOrdinal() != 0)
					{
						// As in add, logging happens only with an installed dumper at a non-zero
						// level, and the source entry being copied is dumped before the exception
						// is rethrown.
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPAttributes", "TElKMIPAttributesList", "Assign", e.getMessage());
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPAttributes", "TElKMIPAttributesList", "Assign", "Attribute with an error:");
						SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPAttributes", "TElKMIPAttributesList", "Assign", Value.getItemAt(i));
					}
				}
				throw e;
			}
			finally
			{
				Object[] tempObjects = new Object[1];
				tempObjects[0] = factory;
				SBUtils.freeAndNil(tempObjects);
				factory = (TElKMIPAttributeFactory) tempObjects[0];
			}
		}
	}

	/**
	 * Frees every attribute before emptying the backing list, so no attribute reference obtained
	 * earlier from this list may be used afterwards.
	 */
	public final void clear()
	{
		for(int i = 0, stop_ = FAttributes.getCount() - 1; i <= stop_; i++)
		{
			((DestructibleObject) FAttributes.getItem(i)).Free();
		}
		FAttributes.clear();
	}

	public final int getCount()
	{
		int result = 0;
		result = FAttributes.getCount();
		return result;
	}

	public final TElKMIPAttribute getItem(int Index)
	{
		TElKMIPAttribute result = null;
		result = getItems(Index);
		return result;
	}

	/**
	 * Returns the first attribute named AName at or after position AIndex, or null when
	 * getItemIndexByName finds none.
	 */
	public final TElKMIPAttribute getItemByName(String AName, int AIndex)
	{
		TElKMIPAttribute result = null;
		int i = 0;
		i = getItemIndexByName(AName, AIndex);
		if (i > -1)
		{
			result = getItems(i);
		}
		else
		{
			result = null;
		}
		return result;
	}

	/**
	 * Returns the attribute named AName whose own index equals AIndex, or null when there is no
	 * such entry.
	 */
	public final TElKMIPAttribute getItemByNameIndex(String AName, int AIndex)
	{
		TElKMIPAttribute result = null;
		int i = 0;
		i = getItemIndexByNameIndex(AName, AIndex);
		if (i > -1)
		{
			result = getItems(i);
		}
		else
		{
			result = null;
		}
		return result;
	}

	/**
	 * Accessor that the other lookups rely on. An Index at or beyond the count gives null instead
	 * of reaching the backing list; every other value, including a negative one, goes straight to
	 * FAttributes.getItem.
	 */
	public final TElKMIPAttribute getItems(int Index)
	{
		TElKMIPAttribute result = null;
		if (FAttributes.getCount() <= Index)
		{
			result = null;
		}
		else
		{
			result = ((TElKMIPAttribute) FAttributes.getItem(Index));
		}
		return result;
	}

	/**
	 * True when at least one attribute is present.
	 */
	public final boolean isSet()
	{
		boolean result = false;
		result = FAttributes.getCount() > 0;
		return result;
	}

	/**
	 * The attribute is freed before its slot is removed, so an outside reference to it is unusable
	 * afterwards; unlike getItems, Index is not range-checked here.
	 */
	public final void remove(int Index)
	{
		((TElKMIPAttribute) FAttributes.getItem(Index)).Free();
		FAttributes.removeAt(Index);
	}

	/**
	 * Each attribute gets its own new child of AOutput. addChildNode(null) returns that child's
	 * index, the child is fetched by the index, and the attribute writes itself into it, so
	 * children are written in list order.
	 */
	public final void saveToParentNode(TElKMIPNode AOutput)
	{
		int nodeIndex = 0;
		for(int i = 0, stop_ = FAttributes.getCount() - 1; i <= stop_; i++)
		{
			nodeIndex = AOutput.addChildNode(null);
			getItems(i).saveToNode(AOutput.getChildNodeAt(nodeIndex), true);
		}
	}

	/**
	 * Same result as getItem; assign and loadAttributesFromNode read entries through this method.
	 */
	public final TElKMIPAttribute getItemAt(int Index)
	{
		return getItems(Index);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
