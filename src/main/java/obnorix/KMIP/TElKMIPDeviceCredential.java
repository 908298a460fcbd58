/*
 * Holds the six string fields of a device-style KMIP credential and converts them to and from a
 * TElKMIPNode tree. loadFromNode checks the outer tag, compares the credential type child with the
 * type fixed at construction, then copies each recognized child of the value node into its field.
 * saveToNode writes the same layout back and skips empty fields. isSet is the validity rule both
 * directions share: they refuse a credential whose six fields are all null or empty.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPDeviceCredential extends TElKMIPCredential
{
	protected String FDeviceSerialNumber;

	protected String FPassword;

	protected String FDeviceIdentifier;

	protected String FNetworkIdentifier;

	protected String FMachineIdentifier;

	protected String FMediaIdentifier;

	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Leaves all six fields null. The given type is what loadFromNode later demands from the
	 * node's credential type child.
	 */
	public TElKMIPDeviceCredential(int credentialType)
	{
		super(credentialType);
	}
	
	public TElKMIPDeviceCredential(String deviceSerialNumber, String password, String deviceIdentifier, String networkIdentifier, String machineIdentifier, String mediaIdentifier)
	{
		// Fixes the credential type at 2, so a node loaded into this object must carry that same
		// type value or loadFromNode throws.
		super(2);
		FDeviceSerialNumber = deviceSerialNumber;
		FPassword = password;
		FDeviceIdentifier = deviceIdentifier;
		FNetworkIdentifier = networkIdentifier;
		FMachineIdentifier = machineIdentifier;
		FMediaIdentifier = mediaIdentifier;
	}	
	
	
	
    /**
     * Implicitly calls the superclass no-argument constructor and leaves every field null, which
     * isSet treats the same as empty.
     */
    public TElKMIPDeviceCredential()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public void assign(TElKMIPCredential credential)
	{
		// Rejects any other credential subclass before touching state, so a failed assign leaves
		// this object unchanged.
		if (!(credential instanceof obnorix.KMIP.TElKMIPDeviceCredential))
			throw new obnorix.KMIP.EElKMIPError("Invalid type cast");
		super.assign(credential);
		obnorix.KMIP.TElKMIPDeviceCredential credential1;
		credential1 = (obnorix.KMIP.TElKMIPDeviceCredential)credential;
		// Strings are immutable, so sharing the references with the source is enough; later setter
		// calls on either object do not affect the other.
		FDeviceSerialNumber = credential1.getDeviceSerialNumber();
		FPassword = credential1.getPassword();
		FDeviceIdentifier = credential1.getDeviceIdentifier();
		FNetworkIdentifier = credential1.getNetworkIdentifier();
		FMachineIdentifier = credential1.getMachineIdentifier();
		FMediaIdentifier = credential1.getMediaIdentifier();
	}

	/**
	 * Resets only the six device fields to empty strings. The credential type is kept, and
	 * loadFromNode relies on it right after calling this.
	 */
	public void clear()
	{
		FDeviceSerialNumber = "";
		FPassword = "";
		FDeviceIdentifier = "";
		FNetworkIdentifier = "";
		FMachineIdentifier = "";
		FMediaIdentifier = "";
	}

	public String getDeviceIdentifier()
	{
		return FDeviceIdentifier;
	}

	public String getDeviceSerialNumber()
	{
		return FDeviceSerialNumber;
	}

	public String getMachineIdentifier()
	{
		return FMachineIdentifier;
	}

	public String getMediaIdentifier()
	{
		return FMediaIdentifier;
	}

	public String getNetworkIdentifier()
	{
		return FNetworkIdentifier;
	}

	public String getPassword()
	{
		return FPassword;
	}

	public boolean isSet()
	{
		// True when at least one field is non-null and non-empty. For example, a credential
		// holding only a password of "x" counts as set, while six empty strings or six nulls do
		// not.
		return !((FDeviceSerialNumber == null || FDeviceSerialNumber.length() == 0) && (FPassword == null || FPassword.length() == 0) && (FDeviceIdentifier == null || FDeviceIdentifier.length() == 0) && (FNetworkIdentifier == null || FNetworkIdentifier.length() == 0) && (FMachineIdentifier == null || FMachineIdentifier.length() == 0) && (FMediaIdentifier == null || FMediaIdentifier.length() == 0));
	}

	public void loadFromNode(obnorix.KMIP.TElKMIPNode node)
	{
		int SValueIdx;
		int SCredTypeIdx;
		int Index;
		int CredentialType;
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL))
			throw new obnorix.KMIP.EElKMIPError("Wrong Tag Name");
		// Clearing first means fields absent from the node end up empty rather than keeping values
		// from an earlier load.
		clear();
		SValueIdx = -1;
		SCredTypeIdx = -1;
		// Scans every child and keeps the last index of each tag, so if a node holds two
		// credential value children only the later one is read.
		for (Index = 0; Index <= node.getChildNodesCount() - 1; Index++)
		{
			if (SBBufferUtils.compareContent(node.getChildNode(Index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE))
				SCredTypeIdx = Index;
			if (SBBufferUtils.compareContent(node.getChildNode(Index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_VALUE))
				SValueIdx = Index;
		}
		if (SCredTypeIdx > -1)
			CredentialType = node.getChildNode(SCredTypeIdx).getValueAsInteger();
		else  
			CredentialType = -1;
		if (FCredentialType != CredentialType || SValueIdx <= -1)
			throw new obnorix.KMIP.EElKMIPError("Invalid Credential");
		// Tags not listed here are ignored, and a repeated tag overwrites the earlier value, so
		// the last occurrence wins.
		for (Index = 0; Index <= node.getChildNode(SValueIdx).getChildNodesCount() - 1; Index++)
		{
			if (SBBufferUtils.compareContent(node.getChildNode(SValueIdx).getChildNode(Index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DEVICE_SERIAL_NUMBER))
				FDeviceSerialNumber = node.getChildNode(SValueIdx).getChildNode(Index).getValueAsString();
			if (SBBufferUtils.compareContent(node.getChildNode(SValueIdx).getChildNode(Index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PASSWORD))
				FPassword = node.getChildNode(SValueIdx).getChildNode(Index).getValueAsString();
			if (SBBufferUtils.compareContent(node.getChildNode(SValueIdx).getChildNode(Index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DEVICE_IDENTIFIER))
				FDeviceIdentifier = node.getChildNode(SValueIdx).getChildNode(Index).getValueAsString();
			if (SBBufferUtils.compareContent(node.getChildNode(SValueIdx).getChildNode(Index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_NETWORK_IDENTIFIER))
				FNetworkIdentifier = node.getChildNode(SValueIdx).getChildNode(Index).getValueAsString();
			if (SBBufferUtils.compareContent(node.getChildNode(SValueIdx).getChildNode(Index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MACHINE_IDENTIFIER))
				FMachineIdentifier = node.getChildNode(SValueIdx).getChildNode(Index).getValueAsString();
			if (SBBufferUtils.compareContent(node.getChildNode(SValueIdx).getChildNode(Index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MEDIA_IDENTIFIER))
				FMediaIdentifier = node.getChildNode(SValueIdx).getChildNode(Index).getValueAsString();
		}
		// A value node with no recognized, non-empty child leaves every field empty after the
		// clear above, so it is rejected here.
		if (!isSet())
			throw new obnorix.KMIP.EElKMIPError("Invalid Credential");
	}

	public void saveToNode(obnorix.KMIP.TElKMIPNode node)
	{
		int SValueIdx;

		// Checked before the node is touched, so an unset credential leaves node unmodified.
		if (!isSet())
			throw new obnorix.KMIP.EElKMIPError("Invalid Credential");
		// Overwrites the tag and tag type but appends children, so any children already on node
		// stay in front of the ones added here.
		node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL));
		node.setTagType(1);
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE), 5, FCredentialType, null));
		// addChildNode returns the new child's index, which the lines below use to fill the value
		// container.
		SValueIdx = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_VALUE)));
		// Each field is written only if non-null and non-empty, so a round trip through
		// loadFromNode turns null fields into empty strings.
		if (FDeviceSerialNumber != null && FDeviceSerialNumber.length() != 0)
			 node.getChildNode(SValueIdx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DEVICE_SERIAL_NUMBER), 7, FDeviceSerialNumber));
		if (FPassword != null && FPassword.length() != 0)
			 node.getChildNode(SValueIdx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PASSWORD), 7, FPassword));
		if (FDeviceIdentifier != null && FDeviceIdentifier.length() != 0)
			 node.getChildNode(SValueIdx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DEVICE_IDENTIFIER), 7, FDeviceIdentifier));
		if (FNetworkIdentifier != null && FNetworkIdentifier.length() != 0)
			  node.getChildNode(SValueIdx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_NETWORK_IDENTIFIER), 7, FNetworkIdentifier));
		if (FMachineIdentifier != null && FMachineIdentifier.length() != 0)
			  node.getChildNode(SValueIdx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_MACHINE_IDENTIFIER), 7, FMachineIdentifier));
		if (FMediaIdentifier != null && FMediaIdentifier.length() != 0)
			    node.getChildNode(SValueIdx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_MEDIA_IDENTIFIER), 7, FMediaIdentifier));
	}

	public void setDeviceIdentifier(String deviceIdentifier)
	{
		FDeviceIdentifier = deviceIdentifier;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber)
	{
		FDeviceSerialNumber = deviceSerialNumber;
	}

	public void setMachineIdentifier(String machineIdentifier)
	{
		FMachineIdentifier = machineIdentifier;
	}

	public void setMediaIdentifier(String mediaIdentifier)
	{
		FMediaIdentifier = mediaIdentifier;
	}

	public void setNetworkIdentifier(String networkIdentifier)
	{
		FNetworkIdentifier = networkIdentifier;
	}

	public void setPassword(String password)
	{
		FPassword = password;
	}
}
