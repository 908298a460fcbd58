package obnorix.KMIP.Server;

import support.ArrayHelper;
import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCryptographicUsageMaskAttribute;
import obnorix.KMIP.TElKMIPObjectGroupAttribute;
import obnorix.KMIP.TElKMIPRekeyRequest;
import obnorix.KMIP.TElKMIPTemplateAttribute;

/*
 * Server-side processing of a request to replace an existing symmetric key:
 * it logs the request, validates the target object, computes the new key's
 * dates and attributes, stores the new key and links it to the old one.
 */
public class TElKMIPBuiltInServer 
    extends TElKMIPBaseServer
{

	
	protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();
	

	@Override
	public void doRekey(TElKMIPRekeyRequest Request, TSBInteger Status)
	{
		int Operation;
		int ObjectFoundIndex;
		int Response;
		short ObjectType;
		String UniqueIdentifier;
		boolean Archived;
		Date OldActivationDate;
		Date ActivationDate;
		Date ProcessStartDate;
		Date ProtectStopDate;
		Date DeactivationDate;
		String ObjectGroup;
		int UsageMask;
		String ErrorMsg;
		TSBBoolean Rejected = new TSBBoolean();
		TSBInteger KeyAlgorithm = new TSBInteger();
		TSBInteger KeyBits = new TSBInteger();
		int KeyID;
		byte[] UsageLimits;
		byte[] NameAttr;
		TSBString NewUniqueIdentifier = new TSBString();
		Date Now;
		TElDumper CurrentDumper;
		TElDumper LogDumper;
		String[] LogLine;
		TSBInteger SaveStatus = new TSBInteger();
        short[] ObjectTypeHolder = new short[1];
        boolean[] ArchivedHolder = new boolean[1];
		TElKMIPTemplateAttribute AllAttributes;
		// Logging runs only when a dumper exists and its level is not zero. It has no effect on
		// the result.
		CurrentDumper = SBDumper.Dumper;
		if ((CurrentDumper != null) && (CurrentDumper.getLevel().fpcOrdinal() != 0))
		{
			LogDumper = SBDumper.Dumper;
			LogDumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekey", "Execution of the request to generate a replacement key for an existing symmetric key");
			LogLine = new String[1];
			ArrayHelper.fill(LogLine,0);
			LogLine[0] = "";
			ArrayHelper.append("UniqueIdentifier: ", Request.getUniqueIdentifier(), LogLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekey", LogLine[0]);
			LogLine = new String[1];
			ArrayHelper.fill(LogLine,0);
			LogLine[0] = "";
			ArrayHelper.append("Offset: ", SBStrUtils.intToStr(Request.getOffset()), LogLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekey", LogLine[0]);
			if (Request.getTemplateAttribute().getCount() > 0)
			{
				LogDumper = SBDumper.Dumper;
				LogDumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekey", "Template Attributes:");
				int LastIndex = Request.getTemplateAttribute().getCount() - 1;
				ObjectFoundIndex = -1;
				// The do-while loop is guarded here, so an empty template never reads item 0.
				if (LastIndex >= 0)
					do
					{
						ObjectFoundIndex++;
						SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekey", Request.getTemplateAttribute().getItem(ObjectFoundIndex));
					}
					while (ObjectFoundIndex < LastIndex);
			}
			else
			{
				LogDumper = SBDumper.Dumper;
				LogDumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekey", "Template Attributes: empty");
			}
		}
		
		Operation = Request.getOperation();
		// Status starts at 0 because the later steps treat 0 as "key created" when choosing the
		// response.
		TSBInteger.assign(0).fpcDeepCopy(Status);
		
		
		UniqueIdentifier = Request.getUniqueIdentifier();
		// The placeholder is used only when the request has no identifier and placeholders are
		// enabled.
		if ((((UniqueIdentifier == null) || (UniqueIdentifier.length() == 0))) && FCanUseIDPlaceholder)
			UniqueIdentifier = FIDPlaceholder;
		
		if ((UniqueIdentifier == null) || (UniqueIdentifier.length() == 0))
		{
			Response = failureResponse(Operation, 1, (String)"UniqueIdentifier is empty", Request.getUniqueID(), null);
			TSBInteger.assign(Response).fpcDeepCopy(Status);
			return;
		}
		
		// findObject fills the type and archived holders. The index it returns is also used
		// directly as the index into FStorage.
		ObjectFoundIndex = findObject(UniqueIdentifier, ObjectTypeHolder, ArchivedHolder);
		ObjectType = ObjectTypeHolder[0];
		Archived = ArchivedHolder[0];
		if (ObjectFoundIndex == -1)
		{
			Response = failureResponse(Operation, 1, (String)"Object not found", Request.getUniqueID(), null);
			TSBInteger.assign(Response).fpcDeepCopy(Status);
			return;
		}
		
		if (Archived)
		{
			Response = failureResponse(Operation, 13, (String)"Object is archived", Request.getUniqueID(), null);
			TSBInteger.assign(Response).fpcDeepCopy(Status);
			return;
		}
		
		// only symmetric keys that have not been replaced yet can be re-keyed
		boolean NotRekeyable = false;
		try
		{
			// A failed read of the object type counts as not re-keyable rather than ending the
			// request.
			NotRekeyable = getIntegerAttributeValue(ObjectType, ObjectFoundIndex, (String)"Object Type", (int)0) != 2;
		}
		catch (Throwable ee)
		{
			NotRekeyable = true;
		}
		// An object that already has a link of type 262 is refused. The link added near the end of
		// this method sets that link on the old object, so each key can be re-keyed only once.
		if (NotRekeyable ||
		    !SBStrUtils.stringIsEmpty(getLinkIdentifier(ObjectType, ObjectFoundIndex, 262)))
		{
			Response = failureResponse(Operation, 12, (String)"Object specified is not able to be re-keyed", Request.getUniqueID(), null);
			TSBInteger.assign(Response).fpcDeepCopy(Status);
			return;
		}
		
		// A zero or negative offset keeps all four dates of the old key unchanged.
		if (Request.getOffset() > 0)
		{
			if ((Request.getTemplateAttribute().getItemIndexByName((String)"Activation Date", (int)0) > -1) || 
			   (Request.getTemplateAttribute().getItemIndexByName((String)"Process Start Date", (int)0) > -1) || 
			   (Request.getTemplateAttribute().getItemIndexByName((String)"Protect Stop Date", (int)0) > -1) ||
			   (Request.getTemplateAttribute().getItemIndexByName((String)"Deactivation Date", (int)0) > -1))
			{
				Response = failureResponse(Operation, 4, (String)"Offset field is not permitted to be specified at the same time as any of the Activation Date, Process Start Date, Protect Stop Date, or Deactivation Date attributes", Request.getUniqueID(), null);
				TSBInteger.assign(Response).fpcDeepCopy(Status);
				return;
			}
			
			// The check runs before any date is computed, so the request fails without creating
			// anything.
			if (SBDateUtils.isEmptyDateTime(getDateTimeAttributeValue(ObjectType, ObjectFoundIndex, "Activation Date", 0)))
			{
				Response = failureResponse(Operation, 11, (String)"An offset cannot be used to specify new Process Start, Protect Stop and/or Deactivation Date attribute values since no Activation Date has been specified for the existing key", Request.getUniqueID(), null);
				TSBInteger.assign(Response).fpcDeepCopy(Status);
				return;
			}
		}
		
		// The new identifier is made before the before-handler runs. It is the one passed to the
		// after-handler and stored on the new key.
		TSBString.assign(generateUniqueIdentifier((String)"")).fpcDeepCopy(NewUniqueIdentifier);
		Now = SBDateUtils.dateTimeNow();
		if (Request.getOffset() > 0)
		{
			try
			{
				OldActivationDate = getDateTimeAttributeValue(ObjectType, ObjectFoundIndex, "Activation Date", 0);
			}
			catch (Throwable ee)
			{
				Response = failureResponse(Operation, 11, (String)"An offset cannot be used to specify new Process Start, Protect Stop and/or Deactivation Date attribute values since no Activation Date has been specified for the existing key", Request.getUniqueID(), null);
				TSBInteger.assign(Response).fpcDeepCopy(Status);
				return;
			}

			// the other dates keep their distance to the activation date
			ActivationDate = SBDateUtils.dateTimeAddSeconds(Now, Request.getOffset());
			try
			{
				ProcessStartDate = getDateTimeAttributeValue(ObjectType, ObjectFoundIndex, "Process Start Date", 0);

				// Each old date keeps its distance from the activation date. With an old
				// activation of OA 45000.0, an old process start of 45030.0 and a new activation
				// of 45100.0, the new process start is 45100 - 45000 + 45030 = 45130.0.
				ProcessStartDate = SBDateUtils.dateTimeFromOADate(SBDateUtils.dateTimeToOADate(ActivationDate) - SBDateUtils.dateTimeToOADate(OldActivationDate) + SBDateUtils.dateTimeToOADate(ProcessStartDate));
			}
			catch (Throwable ee)
			{
				// When the old key has no such date, the new key gets an empty one, and it is then
				// not stored.
				ProcessStartDate = SBDateUtils.emptyDateTime();
			}

			try
			{
				ProtectStopDate = getDateTimeAttributeValue(ObjectType, ObjectFoundIndex, "Protect Stop Date", 0);

				ProtectStopDate = SBDateUtils.dateTimeFromOADate(SBDateUtils.dateTimeToOADate(ActivationDate) - SBDateUtils.dateTimeToOADate(OldActivationDate) + SBDateUtils.dateTimeToOADate(ProtectStopDate));
			}
			catch (Throwable ee)
			{
				ProtectStopDate = SBDateUtils.emptyDateTime();
			}

			try
			{
				DeactivationDate = getDateTimeAttributeValue(ObjectType, ObjectFoundIndex, "Deactivation Date", 0);

				DeactivationDate = SBDateUtils.dateTimeFromOADate(SBDateUtils.dateTimeToOADate(ActivationDate) - SBDateUtils.dateTimeToOADate(OldActivationDate) + SBDateUtils.dateTimeToOADate(DeactivationDate));
			}
			catch (Throwable ee)
			{
				DeactivationDate = SBDateUtils.emptyDateTime();
			}

		}
		else
		{
			try
			{
				ActivationDate = getDateTimeAttributeValue(ObjectType, ObjectFoundIndex, "Activation Date", 0);
			}
			catch (Throwable ee)
			{
				ActivationDate = SBDateUtils.emptyDateTime();
			}

			try
			{
				ProcessStartDate = getDateTimeAttributeValue(ObjectType, ObjectFoundIndex, "Process Start Date", 0);
			}
			catch (Throwable ee)
			{
				ProcessStartDate = SBDateUtils.emptyDateTime();
			}

			try
			{
				ProtectStopDate = getDateTimeAttributeValue(ObjectType, ObjectFoundIndex, "Protect Stop Date", 0);
			}
			catch (Throwable ee)
			{
				ProtectStopDate = SBDateUtils.emptyDateTime();
			}

			try
			{
				DeactivationDate = getDateTimeAttributeValue(ObjectType, ObjectFoundIndex, "Deactivation Date", 0);
			}
			catch (Throwable ee)
			{
				DeactivationDate = SBDateUtils.emptyDateTime();
			}

		}
		
		// A group in the template wins. Otherwise the old key's group is used, and if it has none,
		// a new group is generated.
		TElKMIPAttribute ObjectGroupAttr = Request.getTemplateAttribute().getItemByName((String)"Object Group", (int)0);
		if (ObjectGroupAttr == null)
		{
			ObjectGroup = getStringAttributeValue(ObjectType, ObjectFoundIndex, (String)"Object Group", (int)0);
			if (SBStrUtils.stringIsEmpty(ObjectGroup))
				ObjectGroup = generateObjectGroup();
		}
		else
			ObjectGroup = ((TElKMIPObjectGroupAttribute)ObjectGroupAttr).getValue();
		
		// The usage mask also falls back to the old key when the template does not give one.
		TElKMIPAttribute UsageMaskAttr = Request.getTemplateAttribute().getItemByName((String)"Cryptographic Usage Mask", (int)0);
		if (UsageMaskAttr == null)
			UsageMask = getIntegerAttributeValue(ObjectType, ObjectFoundIndex, (String)"Cryptographic Usage Mask", (int)0);
		else
			UsageMask = ((TElKMIPCryptographicUsageMaskAttribute)UsageMaskAttr).getValue();
		
		// The new key gets the same algorithm and bit length as the old key's material.
		TSBInteger.assign(((TElSymmetricKeyMaterial)FStorage.getKeys(ObjectFoundIndex)).getAlgorithm()).fpcDeepCopy(KeyAlgorithm);
		TSBInteger.assign(((TElSymmetricKeyMaterial)FStorage.getKeys(ObjectFoundIndex)).getBits()).fpcDeepCopy(KeyBits);
		
		// Rejected starts as false, so a handler that leaves it alone lets the re-key go ahead.
		TSBBoolean.assign(false).fpcDeepCopy(Rejected);
		doBeforeRekey(UniqueIdentifier, Rejected);
		if (TSBBoolean.assign(Rejected))
		{
			Response = failureResponse(Operation, 12, (String)"Rejected by user", Request.getUniqueID(), null);
			TSBInteger.assign(Response).fpcDeepCopy(Status);
			return;
		}
		
		KeyID = -1;
		try
		{
			KeyID = FStorage.createKey(TSBInteger.assign(KeyAlgorithm), TSBInteger.assign(KeyBits), SBUtils.bytesOfString(ObjectGroup));
			// A negative ID means the storage could not create the key. Status becomes 10 and the
			// message is kept for the response.
			if (KeyID < 0)
			{
				TSBInteger.assign(10).fpcDeepCopy(Status);
				ErrorMsg = "Error saving data";
				
			}
			else
			{
				// ObjectGroup is replaced by the key ID that the storage gave the new key. That
				// value, not the template or generated group, is what gets saved.
				ObjectGroup = SBUtils.stringOfBytes(FStorage.getKeys(KeyID).getKeyID());
				ErrorMsg = "";
				
			}
			
		}
		catch (Exception e)
		{
			TSBInteger.assign(10).fpcDeepCopy(Status);
			ErrorMsg = e.getMessage();
		}
		
		// The handler gets a copy of the status. A nonzero value it returns overrides the outcome
		// even when the key was created, and then no message is sent with the failure.
		Status.fpcDeepCopy(SaveStatus);
		doAfterRekey(NewUniqueIdentifier, SaveStatus);
		if (TSBInteger.not_equal(SaveStatus, 0))
		{
			if (TSBInteger.equal(Status, 0))
				Response = baseFailureResponse(Operation, TSBInteger.assign(SaveStatus), Request.getUniqueID());
			else
				Response = failureResponse(Operation, TSBInteger.assign(SaveStatus), ErrorMsg, Request.getUniqueID(), null);
			
			TSBInteger.assign(Response).fpcDeepCopy(Status);
			return;
		}
		else
		{
			if (TSBInteger.equal(Status, 0))
			{
				
				try
				{
					saveRequestAtributes((short)1, KeyID, Request.getTemplateAttribute());
					
					// put the rest of the symmetric key's attributes to the storage
					saveBaseObjectAttributes((short)1, KeyID, 
											     TSBString.assign(NewUniqueIdentifier), ObjectGroup, UsageMask, 
											     Now, ActivationDate, DeactivationDate);
					
					//link the new key with the old one
					addObjectLink((short)1, KeyID, 263, UniqueIdentifier);
					
					// Process Start and Protect Stop are stored only when they are not empty.
					// Activation and Deactivation dates are always passed to the base attributes.
					if (!SBDateUtils.isEmptyDateTime(ProcessStartDate))
						addObjectAttribute((short)1, KeyID, "Process Start Date", setDateTimeValue(ProcessStartDate));
					
					if (!SBDateUtils.isEmptyDateTime(ProtectStopDate))
						addObjectAttribute((short)1, KeyID, "Protect Stop Date", setDateTimeValue(ProtectStopDate));
					
					// Usage Limits are copied only when the old key has a non-empty value.
					UsageLimits = getAttributeValue((short)1, ObjectFoundIndex, "Usage Limits", 0);
					if ((UsageLimits != null) && (UsageLimits.length > 0))
						setAttributeValue((short)1, KeyID, "Usage Limits", 0, UsageLimits);
					
					// Name values are copied from index 0 upward and the loop stops at the first
					// empty or missing one. Names after a gap are not copied.
					for(int i = 0;;)
					{
						
						NameAttr = getAttributeValue((short)1, ObjectFoundIndex, "Name", i);
						if ((NameAttr != null) && (NameAttr.length > 0))
							
							addObjectAttribute((short)1, KeyID, "Name", NameAttr);
						
						i++;
						if  (((NameAttr == null) || (NameAttr.length == 0)))
							break;
					}
					
					// The old object is linked to the new ID only after the new key holds all its
					// attributes. From then on the check for link 262 refuses any further re-key
					// of the old object.
					addObjectLink((short)1, ObjectFoundIndex, 262, TSBString.assign(NewUniqueIdentifier));
					
					AllAttributes = getAllObjectAttributes((short)1, KeyID, null);
					try
					{
						rekey(0, TSBString.assign(NewUniqueIdentifier), AllAttributes, Request.getUniqueID(), null, null);
					}
					finally
					{
                        // The collected attributes are freed even when building the response
                        // throws.
                        Object[] FreeHolder = new Object[]{AllAttributes};
                        SBUtils.freeAndNil(FreeHolder);
                        AllAttributes = (TElKMIPTemplateAttribute) FreeHolder[0];
					}
				}
				catch (Throwable ee)
				{
					// Any failure while filling in the new key removes it from storage, so no
					// partly built key stays behind.
					if (KeyID >= 0)
						FStorage.removeKey(KeyID);
					
					Response = failureResponse(Operation, 256, (String)"Error saving data", Request.getUniqueID(), null);
					TSBInteger.assign(Response).fpcDeepCopy(Status);
				}
			}
			else
				failureResponse(Operation, TSBInteger.assign(Status), ErrorMsg, Request.getUniqueID(), null);
		}
	}
	

}
