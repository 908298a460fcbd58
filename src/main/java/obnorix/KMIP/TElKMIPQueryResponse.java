/*
 * Holds the payload of a KMIP Query response batch item and moves it between these fields and a
 * TElKMIPNode tree. loadFromNode checks the node's tag, clears all state, lets the base class
 * parse the common batch-item fields, then dispatches each payload child by tag name into the
 * matching integer list, string field or structured list. saveToNode walks the same fields in a
 * fixed order and writes them back under a new response-payload child. Parsing problems are not
 * thrown here but passed, with the current FLoadResult and FLoadErrorMessage, to
 * SBKMIPCommon.parsingError, whose updated values are copied back. assign, clear and Destroy each
 * touch every list field, so a new field has to be added to all of them.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

public class TElKMIPQueryResponse extends TElKMIPResponseBatchItem
{
	/**
	 * Starts as "" from the two-argument constructor and from clear, but the setter may store
	 * null, which saveToNode tolerates.
	 */
	protected String FVendorIdentification;
	protected String FServerInformation;
	/**
	 * Holds boxed Integer values added through add_2 and read back by casting getItem to Integer.
	 */
	protected ArrayList FOperations;
	protected ArrayList FObjectTypes;
	protected ArrayList FAttestationTypes;
	protected ArrayList FClientRegistrationMethods;
	/**
	 * One string per application-namespace child, kept in load order, with duplicates allowed.
	 */
	protected TElStringList FApplicationNamespaces;
	/**
	 * Each entry is a structured item that loads and saves its own subtree; the same holds for the
	 * four structured lists below.
	 */
	protected TElKMIPExtensionInformationList FExtensionInformations;
	protected TElKMIPRNGParametersList FRNGParameters;
	protected TElKMIPProfileInformationList FProfileInformations;
	protected TElKMIPValidationInformationList FValidationInformations;
	protected TElKMIPCapabilityInformationList FCapabilityInformations;
	static {
		// Runs the empty helper once when the class is loaded.
		fpc_init_typed_consts_helper();
	}
	/**
	 * Only sets the base fields; every string and list field here stays null until assigned, so
	 * the list methods need the two-argument constructor.
	 */
	public TElKMIPQueryResponse(int ATag, int AItemType, byte[] APayload)
	{
		super(ATag, AItemType, APayload);
	}
	public TElKMIPQueryResponse(int AItemType, byte[] APayload)
	{
		// Fixes the item's tag to 24 and creates empty lists and strings, which every method of
		// this class depends on.
		super(24, AItemType, APayload);
		this.FVendorIdentification = "";
		this.FServerInformation = "";
		this.FOperations = new ArrayList();
		this.FObjectTypes = new ArrayList();
		this.FAttestationTypes = new ArrayList();
		this.FClientRegistrationMethods = new ArrayList();
		this.FApplicationNamespaces = new TElStringList();
		this.FExtensionInformations = new TElKMIPExtensionInformationList();
		this.FRNGParameters = new TElKMIPRNGParametersList();
		this.FProfileInformations = new TElKMIPProfileInformationList();
		this.FValidationInformations = new TElKMIPValidationInformationList();
		this.FCapabilityInformations = new TElKMIPCapabilityInformationList();
	}
	/**
	 * Leaves every field of this class null, as the three-argument constructor does.
	 */
	public TElKMIPQueryResponse()
	{
	}
	@Override
	public void Destroy()
	{
		// freeAndNil takes its target through a one-element array standing in for a by-reference
		// parameter, and whatever it leaves in the slot is written back to the field; each list
		// repeats this pattern before the base class is destroyed last.
		Object[] operationsRef = {this.FOperations};
		SBUtils.freeAndNil(operationsRef);
		this.FOperations = (ArrayList)operationsRef[0];
		Object[] objectTypesRef = {this.FObjectTypes};
		SBUtils.freeAndNil(objectTypesRef);
		this.FObjectTypes = (ArrayList)objectTypesRef[0];
		Object[] namespacesRef = {this.FApplicationNamespaces};
		SBUtils.freeAndNil(namespacesRef);
		this.FApplicationNamespaces = (TElStringList)namespacesRef[0];
		Object[] extensionsRef = {this.FExtensionInformations};
		SBUtils.freeAndNil(extensionsRef);
		this.FExtensionInformations = (TElKMIPExtensionInformationList)extensionsRef[0];
		Object[] attestationTypesRef = {this.FAttestationTypes};
		SBUtils.freeAndNil(attestationTypesRef);
		this.FAttestationTypes = (ArrayList)attestationTypesRef[0];
		Object[] rngParametersRef = {this.FRNGParameters};
		SBUtils.freeAndNil(rngParametersRef);
		this.FRNGParameters = (TElKMIPRNGParametersList)rngParametersRef[0];
		Object[] profilesRef = {this.FProfileInformations};
		SBUtils.freeAndNil(profilesRef);
		this.FProfileInformations = (TElKMIPProfileInformationList)profilesRef[0];
		Object[] validationsRef = {this.FValidationInformations};
		SBUtils.freeAndNil(validationsRef);
		this.FValidationInformations = (TElKMIPValidationInformationList)validationsRef[0];
		Object[] capabilitiesRef = {this.FCapabilityInformations};
		SBUtils.freeAndNil(capabilitiesRef);
		this.FCapabilityInformations = (TElKMIPCapabilityInformationList)capabilitiesRef[0];
		Object[] registrationMethodsRef = {this.FClientRegistrationMethods};
		SBUtils.freeAndNil(registrationMethodsRef);
		this.FClientRegistrationMethods = (ArrayList)registrationMethodsRef[0];
		super.Destroy();
	}
	public final int addAttestationType(int Value)
	{
		// Returns the index the value was stored at; no range check happens here, unlike during
		// loading.
		return this.FAttestationTypes.add_2(Value);
	}
	public final int addClientRegistrationMethod(int Value)
	{
		return this.FClientRegistrationMethods.add_2(Value);
	}
	public final int addObjectType(int AObjectType)
	{
		return this.FObjectTypes.add_2(AObjectType);
	}
	public final int addOperation(int AOperation)
	{
		return this.FOperations.add_2(AOperation);
	}
	@Override
	public void assign(TElKMIPResponseBatchItem Source)
	{
		// The type is checked before super.assign, so a mismatched source leaves this item
		// unchanged.
		if (!(Source instanceof TElKMIPQueryResponse))
			throw new EElKMIPError("Invalid type cast");
		
		super.assign(Source);
		TElKMIPQueryResponse AQR = (TElKMIPQueryResponse)Source;
		// bounds are taken once, before the loops add items
		for (int i = 0, last = AQR.getOperationCount() - 1; i <= last; i++)
			addOperation(AQR.getOperations(i));
		for (int i = 0, last = AQR.getObjectTypeCount() - 1; i <= last; i++)
			addObjectType(AQR.getObjectTypes(i));
		this.FVendorIdentification = AQR.getVendorIdentification();
		this.FServerInformation = AQR.getServerInformation();
		// The namespace list is read from the source field directly, the other lists through their
		// getters.
		this.FApplicationNamespaces.assign(AQR.FApplicationNamespaces);
		this.FExtensionInformations.assign(AQR.getExtensionInformations());
		for (int i = 0, last = AQR.getAttestationTypeCount() - 1; i <= last; i++)
			addAttestationType(AQR.getAttestationTypes(i));
		this.FRNGParameters.assign(AQR.getRNGParameters());
		this.FProfileInformations.assign(AQR.getProfileInformations());
		this.FValidationInformations.assign(AQR.getValidationInformations());
		this.FCapabilityInformations.assign(AQR.getCapabilityInformations());
		for (int i = 0, last = AQR.getClientRegistrationMethodCount() - 1; i <= last; i++)
			addClientRegistrationMethod(AQR.getClientRegistrationMethods(i));
	}
	@Override
	public void clear()
	{
		// Strings go back to "" rather than null, and every list is emptied, so a later load
		// starts from a blank item.
		super.clear();
		this.FVendorIdentification = "";
		this.FServerInformation = "";
		// The count test only skips the call; clearing an empty list would give the same result.
		if (this.FOperations.getCount() > 0)
			clearOperations();
		if (this.FObjectTypes.getCount() > 0)
			clearObjectTypes();
		this.FApplicationNamespaces.clear();
		this.FExtensionInformations.clear();
		if (this.FAttestationTypes.getCount() > 0)
			clearAttestationTypes();
		this.FRNGParameters.clear();
		this.FProfileInformations.clear();
		this.FValidationInformations.clear();
		this.FCapabilityInformations.clear();
		if (this.FClientRegistrationMethods.getCount() > 0)
			clearClientRegistrationMethods();
	}
	public final void clearAttestationTypes()
	{
		this.FAttestationTypes.clear();
	}
	public final void clearClientRegistrationMethods()
	{
		this.FClientRegistrationMethods.clear();
	}
	public final void clearObjectTypes()
	{
		this.FObjectTypes.clear();
	}
	public final void clearOperations()
	{
		this.FOperations.clear();
	}
	/**
	 * Returns the live list, so changes made by the caller show up in the next saveToNode.
	 */
	public TElStringList getApplicationNamespaces()
	{
		return FApplicationNamespaces;
	}
	public final int getAttestationType(int Index)
	{
		// Same result as getAttestationTypes; the singular and plural readers are interchangeable,
		// as they are for the other three integer lists.
		return getAttestationTypes(Index);
	}
	public final int getAttestationTypeCount()
	{
		return this.FAttestationTypes.getCount();
	}
	public final int getAttestationTypes(int Index)
	{
		// The stored object is cast to Integer and unboxed, so the list must hold only Integer
		// values as add_2 puts them.
		return ((Integer) (this.FAttestationTypes.getItem(Index))).intValue();
	}
	public TElKMIPCapabilityInformationList getCapabilityInformations()
	{
		return FCapabilityInformations;
	}
	public final int getClientRegistrationMethod(int Index)
	{
		return getClientRegistrationMethods(Index);
	}
	public final int getClientRegistrationMethodCount()
	{
		return this.FClientRegistrationMethods.getCount();
	}
	public final int getClientRegistrationMethods(int Index)
	{
		return ((Integer) (this.FClientRegistrationMethods.getItem(Index))).intValue();
	}
	public TElKMIPExtensionInformationList getExtensionInformations()
	{
		return FExtensionInformations;
	}
	public final int getObjectType(int Index)
	{
		return getObjectTypes(Index);
	}
	public final int getObjectTypeCount()
	{
		return this.FObjectTypes.getCount();
	}
	public final int getObjectTypes(int AIndex)
	{
		return ((Integer) (this.FObjectTypes.getItem(AIndex))).intValue();
	}
	public final int getOperation(int Index)
	{
		return getOperations(Index);
	}
	public final int getOperationCount()
	{
		return this.FOperations.getCount();
	}
	public final int getOperations(int Index)
	{
		return ((Integer) (this.FOperations.getItem(Index))).intValue();
	}
	public TElKMIPProfileInformationList getProfileInformations()
	{
		return FProfileInformations;
	}
	public TElKMIPRNGParametersList getRNGParameters()
	{
		return FRNGParameters;
	}
	public String getServerInformation()
	{
		return FServerInformation;
	}
	public TElKMIPValidationInformationList getValidationInformations()
	{
		return FValidationInformations;
	}
	public String getVendorIdentification()
	{
		return FVendorIdentification;
	}
	@Override
	public boolean isSet()
	{
		// Adds no condition of its own; both loadFromNode and saveToNode rely on the base class's
		// notion of a complete item.
		return super.isSet();
	}
	@Override
	public void loadFromNode(TElKMIPNode Node, boolean IgnoreErrors)
	{
		// A node that is not a batch item is reported with code 5 and nothing is cleared or
		// loaded.
		if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			// One-element arrays carry the load result and message in and out of parsingError,
			// which receives IgnoreErrors and decides how the failure is handled.
			int[] loadResult = {this.FLoadResult};
			String[] errorMessage = new String[1];
			ArrayHelper.fillEmpty(errorMessage, 0);
			errorMessage[0] = this.FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", IgnoreErrors, loadResult, errorMessage);
			this.FLoadResult = loadResult[0];
			this.FLoadErrorMessage = errorMessage[0];
			return;
		}
		// Clearing first means a reload never mixes old values with new ones.
		clear();
		// These flags detect a second vendor-identification or server-information child within one
		// payload.
		boolean seenVendorId, seenServerInfo;
		seenVendorId = false;
		seenServerInfo = false;
		// The base class parses the shared fields and returns the payload child's index, or -1
		// when there is none, in which case the payload loop is skipped.
		int payloadIndex = baseLoadFromNode(Node, true);
		if (payloadIndex > -1)
		{
			TElKMIPNode PLResPayload = Node.getChildNode(payloadIndex);
			int lastChild = PLResPayload.getChildNodesCount() - 1;
			if (lastChild >= 0)
			{
				// Children are matched by tag name one at a time, so the order of children on the
				// wire does not matter and repeated tags simply add more entries.
				for (int i = 0; i <= lastChild; i++)
				{
					if (SBBufferUtils.compareContent(PLResPayload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OPERATION))
					{
						int operation = PLResPayload.getChildNode(i).getValueAsInteger();
						addOperation(operation);
						// the value is kept even when it is out of the known range
						if ((operation < 1) || (operation > 41))
						{
							int[] loadResult = {this.FLoadResult};
							String[] errorMessage = new String[1];
							ArrayHelper.fillEmpty(errorMessage, 0);
							errorMessage[0] = this.FLoadErrorMessage;
							SBKMIPCommon.parsingError(4, "Unknown Operation", IgnoreErrors, loadResult, errorMessage);
							this.FLoadResult = loadResult[0];
							this.FLoadErrorMessage = errorMessage[0];
						}
					}
					else if (SBBufferUtils.compareContent(PLResPayload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE))
					{
						int objectType = PLResPayload.getChildNode(i).getValueAsInteger();
						addObjectType(objectType);
						// Object types are kept when outside 1 to 9 and reported with code 4.
						if ((objectType < 1) || (objectType > 9))
						{
							int[] loadResult = {this.FLoadResult};
							String[] errorMessage = new String[1];
							ArrayHelper.fillEmpty(errorMessage, 0);
							errorMessage[0] = this.FLoadErrorMessage;
							SBKMIPCommon.parsingError(4, "Unknown Object Type", IgnoreErrors, loadResult, errorMessage);
							this.FLoadResult = loadResult[0];
							this.FLoadErrorMessage = errorMessage[0];
						}
					}
					else if (SBBufferUtils.compareContent(PLResPayload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VENDOR_IDENTIFICATION))
					{
						// The first occurrence only sets the flag; a later one is reported with
						// code 3, yet its value still overwrites the earlier one, so the last
						// vendor identification wins.
						if (seenVendorId == false)
							seenVendorId = true;
						else
						{
							int[] loadResult = {this.FLoadResult};
							String[] errorMessage = new String[1];
							ArrayHelper.fillEmpty(errorMessage, 0);
							errorMessage[0] = this.FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", IgnoreErrors, loadResult, errorMessage);
							this.FLoadResult = loadResult[0];
							this.FLoadErrorMessage = errorMessage[0];
						}
						this.FVendorIdentification = PLResPayload.getChildNode(i).getValueAsString();
					}
					else if (SBBufferUtils.compareContent(PLResPayload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SERVER_INFORMATION))
					{
						// Same handling as vendor identification: a duplicate is reported and the
						// last value is kept.
						if (seenServerInfo == false)
							seenServerInfo = true;
						else
						{
							int[] loadResult = {this.FLoadResult};
							String[] errorMessage = new String[1];
							ArrayHelper.fillEmpty(errorMessage, 0);
							errorMessage[0] = this.FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", IgnoreErrors, loadResult, errorMessage);
							this.FLoadResult = loadResult[0];
							this.FLoadErrorMessage = errorMessage[0];
						}
						this.FServerInformation = PLResPayload.getChildNode(i).getValueAsString();
					}
					else if (SBBufferUtils.compareContent(PLResPayload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_APPLICATION_NAMESPACE))
						this.FApplicationNamespaces.add(PLResPayload.getChildNode(i).getValueAsString());
					else if (SBBufferUtils.compareContent(PLResPayload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_INFORMATION))
					{
						try
						{
							// add() appends an empty item and returns its index, and that item
							// then loads from the child; if loading throws, the partly filled item
							// stays in the list and the failure is reported with code 5.
							this.FExtensionInformations.getItem(this.FExtensionInformations.add()).loadFromNode(PLResPayload.getChildNode(i));
						}
						catch (Throwable E)
						{
							int[] loadResult = {this.FLoadResult};
							String[] errorMessage = new String[1];
							ArrayHelper.fillEmpty(errorMessage, 0);
							errorMessage[0] = this.FLoadErrorMessage;
							SBKMIPCommon.parsingError(5, "Invalid Extension Information", IgnoreErrors, loadResult, errorMessage);
							this.FLoadResult = loadResult[0];
							this.FLoadErrorMessage = errorMessage[0];
						}
					}
					else if (SBBufferUtils.compareContent(PLResPayload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_TYPE))
					{
						int attestationType = PLResPayload.getChildNode(i).getValueAsInteger();
						addAttestationType(attestationType);
						// Attestation types are kept when outside 1 to 3 and reported with code 4.
						if ((attestationType < 1) || (attestationType > 3))
						{
							int[] loadResult = {this.FLoadResult};
							String[] errorMessage = new String[1];
							ArrayHelper.fillEmpty(errorMessage, 0);
							errorMessage[0] = this.FLoadErrorMessage;
							SBKMIPCommon.parsingError(4, "Unknown Attestation Type", IgnoreErrors, loadResult, errorMessage);
							this.FLoadResult = loadResult[0];
							this.FLoadErrorMessage = errorMessage[0];
						}
					}
					else if (SBBufferUtils.compareContent(PLResPayload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RNG_PARAMETERS))
					{
						try
						{
							// RNG parameters follow the same append-then-load pattern, with any
							// exception turned into a code 5 report.
							this.FRNGParameters.getItem(this.FRNGParameters.add()).loadFromNode(PLResPayload.getChildNode(i));
						}
						catch (Throwable E)
						{
							int[] loadResult = {this.FLoadResult};
							String[] errorMessage = new String[1];
							ArrayHelper.fillEmpty(errorMessage, 0);
							errorMessage[0] = this.FLoadErrorMessage;
							SBKMIPCommon.parsingError(5, "Invalid RNG Parameters", IgnoreErrors, loadResult, errorMessage);
							this.FLoadResult = loadResult[0];
							this.FLoadErrorMessage = errorMessage[0];
						}
					}
					else if (SBBufferUtils.compareContent(PLResPayload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PROFILE_INFORMATION))
					{
						try
						{
							// Profile information uses the same append-then-load pattern and code
							// 5 report.
							this.FProfileInformations.getItem(this.FProfileInformations.add()).loadFromNode(PLResPayload.getChildNode(i));
						}
						catch (Throwable E)
						{
							int[] loadResult = {this.FLoadResult};
							String[] errorMessage = new String[1];
							ArrayHelper.fillEmpty(errorMessage, 0);
							errorMessage[0] = this.FLoadErrorMessage;
							SBKMIPCommon.parsingError(5, "Invalid Profile Information", IgnoreErrors, loadResult, errorMessage);
							this.FLoadResult = loadResult[0];
							this.FLoadErrorMessage = errorMessage[0];
						}
					}
					else if (SBBufferUtils.compareContent(PLResPayload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_INFORMATION))
					{
						try
						{
							// Validation information uses the same append-then-load pattern and
							// code 5 report.
							this.FValidationInformations.getItem(this.FValidationInformations.add()).loadFromNode(PLResPayload.getChildNode(i));
						}
						catch (Throwable E)
						{
							int[] loadResult = {this.FLoadResult};
							String[] errorMessage = new String[1];
							ArrayHelper.fillEmpty(errorMessage, 0);
							errorMessage[0] = this.FLoadErrorMessage;
							SBKMIPCommon.parsingError(5, "Invalid Validation Information", IgnoreErrors, loadResult, errorMessage);
							this.FLoadResult = loadResult[0];
							this.FLoadErrorMessage = errorMessage[0];
						}
					}
					else if (SBBufferUtils.compareContent(PLResPayload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CAPABILITY_INFORMATION))
					{
						try
						{
							// Capability information uses the same append-then-load pattern and
							// code 5 report.
							this.FCapabilityInformations.getItem(this.FCapabilityInformations.add()).loadFromNode(PLResPayload.getChildNode(i));
						}
						catch (Throwable E)
						{
							int[] loadResult = {this.FLoadResult};
							String[] errorMessage = new String[1];
							ArrayHelper.fillEmpty(errorMessage, 0);
							errorMessage[0] = this.FLoadErrorMessage;
							SBKMIPCommon.parsingError(5, "Invalid Capability Information", IgnoreErrors, loadResult, errorMessage);
							this.FLoadResult = loadResult[0];
							this.FLoadErrorMessage = errorMessage[0];
						}
					}
					else if (SBBufferUtils.compareContent(PLResPayload.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD))
					{
						int registrationMethod = PLResPayload.getChildNode(i).getValueAsInteger();
						addClientRegistrationMethod(registrationMethod);
						// Registration methods are kept when outside 1 to 5 and reported with code
						// 4.
						if ((registrationMethod < 1) || (registrationMethod > 5))
						{
							int[] loadResult = {this.FLoadResult};
							String[] errorMessage = new String[1];
							ArrayHelper.fillEmpty(errorMessage, 0);
							errorMessage[0] = this.FLoadErrorMessage;
							SBKMIPCommon.parsingError(4, "Unknown Client Registration Method", IgnoreErrors, loadResult, errorMessage);
							this.FLoadResult = loadResult[0];
							this.FLoadErrorMessage = errorMessage[0];
						}
					}
					else
					{
						// Any child whose tag matches none of the branches above is skipped and
						// reported with code 2.
						int[] loadResult = {this.FLoadResult};
						String[] errorMessage = new String[1];
						ArrayHelper.fillEmpty(errorMessage, 0);
						errorMessage[0] = this.FLoadErrorMessage;
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", IgnoreErrors, loadResult, errorMessage);
						this.FLoadResult = loadResult[0];
						this.FLoadErrorMessage = errorMessage[0];
					}
				}
			}
		}
		// Runs after the payload loop, including when no payload was found, and reports code 5 if
		// the base class finds the item incomplete.
		if (!isSet())
		{
			int[] loadResult = {this.FLoadResult};
			String[] errorMessage = new String[1];
			ArrayHelper.fillEmpty(errorMessage, 0);
			errorMessage[0] = this.FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", IgnoreErrors, loadResult, errorMessage);
			this.FLoadResult = loadResult[0];
			this.FLoadErrorMessage = errorMessage[0];
			return;
		}
	}
	public final void removeAttestationType(int AIndex)
	{
		// Shifts later entries down by one, so indexes taken before the call no longer point at
		// the same values.
		this.FAttestationTypes.removeAt(AIndex);
	}
	public final void removeClientRegistrationMethod(int AIndex)
	{
		this.FClientRegistrationMethods.removeAt(AIndex);
	}
	public final void removeObjectType(int AIndex)
	{
		this.FObjectTypes.removeAt(AIndex);
	}
	public final void removeOperation(int AIndex)
	{
		this.FOperations.removeAt(AIndex);
	}
	@Override
	public void saveToNode(TElKMIPNode Node)
	{
		// Unlike loading, an incomplete item is refused with an exception before anything is
		// written to Node.
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(Node);
		// The payload is written only when FResultStatus differs from 1; otherwise the node gets
		// only what super.saveToNode writes.
		if (this.FResultStatus != 1)
		{
			// addChildNode returns the new child's index, which every later step uses to reach the
			// payload node again.
			int NPayLoad = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			int lastOperation = this.FOperations.getCount() - 1;
			if (lastOperation >= 0)
			{
				// Each integer entry becomes its own child tagged with the list's tag and written
				// with type code 5, in list order.
				for (int i = 0; i <= lastOperation; i++)
					Node.getChildNode(NPayLoad).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OPERATION), 5, getOperations(i), null));
			}
			int lastObjectType = this.FObjectTypes.getCount() - 1;
			if (lastObjectType >= 0)
			{
				for (int i = 0; i <= lastObjectType; i++)
					Node.getChildNode(NPayLoad).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE), 5, getObjectTypes(i), null));
			}
			// Null or empty strings are left out, so an empty vendor identification saved and
			// loaded again comes back as "" through clear.
			if ((FVendorIdentification != null) && (FVendorIdentification.length() != 0))
				Node.getChildNode(NPayLoad).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VENDOR_IDENTIFICATION), 7, FVendorIdentification));
			if ((FServerInformation != null) && (FServerInformation.length() != 0))
				Node.getChildNode(NPayLoad).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SERVER_INFORMATION), 7, FServerInformation));
			// Namespaces are written with type code 7, the same code used for the two strings
			// above.
			int lastNamespace = this.FApplicationNamespaces.getCount() - 1;
			if (lastNamespace >= 0)
			{
				for (int i = 0; i <= lastNamespace; i++)
					Node.getChildNode(NPayLoad).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_APPLICATION_NAMESPACE), 7, FApplicationNamespaces.getString(i)));
			}
			int lastExtension = this.FExtensionInformations.getCount() - 1;
			if (lastExtension >= 0)
			{
				for (int i = 0; i <= lastExtension; i++)
				{
					// Passing null reserves an empty child slot whose returned index is then used
					// to let the item write its own subtree into it.
					int child = Node.getChildNode(NPayLoad).addChildNode(null);
					this.FExtensionInformations.getItem(i).saveToNode(Node.getChildNode(NPayLoad).getChildNode(child));
				}
			}
			// Attestation types go out after the extension information and before the RNG
			// parameters, keeping the fixed field order of this method.
			int lastAttestationType = this.FAttestationTypes.getCount() - 1;
			if (lastAttestationType >= 0)
			{
				for (int i = 0; i <= lastAttestationType; i++)
					Node.getChildNode(NPayLoad).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_TYPE), 5, this.getAttestationTypes(i), null));
			}
			// RNG parameters use the same reserve-then-save pattern as extension information.
			int lastRNGParameters = this.FRNGParameters.getCount() - 1;
			if (lastRNGParameters >= 0)
			{
				for (int i = 0; i <= lastRNGParameters; i++)
				{
					int child = Node.getChildNode(NPayLoad).addChildNode(null);
					this.FRNGParameters.getItem(i).saveToNode(Node.getChildNode(NPayLoad).getChildNode(child));
				}
			}
			// Profile information uses the same reserve-then-save pattern.
			int lastProfile = this.FProfileInformations.getCount() - 1;
			if (lastProfile >= 0)
			{
				for (int i = 0; i <= lastProfile; i++)
				{
					int child = Node.getChildNode(NPayLoad).addChildNode(null);
					this.FProfileInformations.getItem(i).saveToNode(Node.getChildNode(NPayLoad).getChildNode(child));
				}
			}
			// Validation information uses the same reserve-then-save pattern.
			int lastValidation = this.FValidationInformations.getCount() - 1;
			if (lastValidation >= 0)
			{
				for (int i = 0; i <= lastValidation; i++)
				{
					int child = Node.getChildNode(NPayLoad).addChildNode(null);
					this.FValidationInformations.getItem(i).saveToNode(Node.getChildNode(NPayLoad).getChildNode(child));
				}
			}
			// Capability information uses the same reserve-then-save pattern.
			int lastCapability = this.FCapabilityInformations.getCount() - 1;
			if (lastCapability >= 0)
			{
				for (int i = 0; i <= lastCapability; i++)
				{
					int child = Node.getChildNode(NPayLoad).addChildNode(null);
					this.FCapabilityInformations.getItem(i).saveToNode(Node.getChildNode(NPayLoad).getChildNode(child));
				}
			}
			// Registration methods are written last, each as its own child with type code 5.
			int lastRegistrationMethod = this.FClientRegistrationMethods.getCount() - 1;
			if (lastRegistrationMethod >= 0)
			{
				for (int i = 0; i <= lastRegistrationMethod; i++)
					Node.getChildNode(NPayLoad).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD), 5, getClientRegistrationMethods(i), null));
			}
		}
	}
	public void setServerInformation(String Value)
	{
		// Stores the value as given, null included; saveToNode then skips the field.
		FServerInformation = Value;
	}
	public void setVendorIdentification(String Value)
	{
		FVendorIdentification = Value;
	}
	/**
	 * Has an empty body, so the static block that calls it does nothing.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
