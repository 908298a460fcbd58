/*
 * Holds a username and password credential and converts it to and from a KMIP node tree.
 * saveToNode writes a credential node with a type child and a value child; the value child holds
 * the username and, if present, the password. loadFromNode reads the same shape back. Both
 * directions use FUsername, FPassword and the inherited FCredentialType. loadFromNode requires
 * FCredentialType to already equal the type read from the node, so the credential type must be set
 * before loading.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPPasswordCredential extends TElKMIPCredential
{
	protected String FUsername;
	protected String FPassword;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElKMIPPasswordCredential(int AInitialization)
    {
    	super(AInitialization);
    }

	/**
	 * Passes 1 to the base constructor and stores both strings as given, with no check on them.
	 */
	public TElKMIPPasswordCredential(String Username, String Password)
	{
		super(1);

		FUsername = Username;
		FPassword = Password;
	}
	
	public TElKMIPPasswordCredential()
	{
		
	}
	
	@Override
	public void assign(TElKMIPCredential ACredential)
	{
		// Rejects any other credential class. super.assign then copies the base fields, and the
		// two strings are taken through the source's getters.
		if (!(ACredential instanceof TElKMIPPasswordCredential))
			throw new EElKMIPError("Invalid type cast");

		super.assign(ACredential);

		FUsername = ((TElKMIPPasswordCredential) ACredential).getUsername();
		FPassword = ((TElKMIPPasswordCredential) ACredential).getPassword();
	}

	@Override
	public void clear()
	{
		FPassword = "";
		FUsername = "";
	}
	
	public String getPassword() {
		return FPassword;
	}
	
	public String getUsername() {
		return FUsername;
	}

	@Override
	public boolean isSet()
	{
		// Always true, so the isSet checks at the end of loadFromNode and at the start of
		// saveToNode never throw for this class, even when both strings are empty.
		return true;
	}

	@Override
	public void loadFromNode(TElKMIPNode ANode)
	{
		if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL))
			throw new EElKMIPError("Wrong Tag Name");

		// Resets both strings to empty, so fields absent from the node don't keep earlier values.
		clear();

		int nodeIndex = -1;

		int I = -1;
		int fieldIndex = -1;
		int J = -1;
		for (int _i = 0, _for_ = ANode.getChildNodesCount() - 1; _i <= _for_; _i++)
		{
			nodeIndex++;
			if (SBBufferUtils.compareContent(ANode.getChildNode(nodeIndex).getTagName(),
					SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE))
				I = ANode.getChildNode(nodeIndex).getValueAsInteger();

			if (SBBufferUtils.compareContent(ANode.getChildNode(nodeIndex).getTagName(),
					SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_VALUE))
				fieldIndex = nodeIndex;
		}

		if ((FCredentialType != I) || (fieldIndex <= -1))
			throw new EElKMIPError("Invalid Credential");

		// Reads the username and password from the value child's children. Other tags are ignored,
		// and a later duplicate overwrites an earlier one.
		for (int _i = 0, _for_ = ANode.getChildNode(fieldIndex).getChildNodesCount() - 1; _i <= _for_; _i++)
		{
			J++;
			if (SBBufferUtils.compareContent(ANode.getChildNode(fieldIndex).getChildNode(J).getTagName(),
					SBKMIPEncodingCommon.SB_KMIP_TAG_USERNAME))
				FUsername = ANode.getChildNode(fieldIndex).getChildNode(J)
						.getValueAsString();
			if (SBBufferUtils.compareContent(ANode.getChildNode(fieldIndex).getChildNode(J).getTagName(),
					SBKMIPEncodingCommon.SB_KMIP_TAG_PASSWORD))
				FPassword = ANode.getChildNode(fieldIndex).getChildNode(J)
						.getValueAsString();
		}
		if (!isSet())
			throw new EElKMIPError("Invalid Credential");
	}

	@Override
	public void saveToNode(TElKMIPNode ANode)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Credential");

		ANode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL));
		ANode.setTagType(1);
		ANode.addChildNode(new TElKMIPNode(
				TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE),
				5, FCredentialType, null));

		int PtrCredentialValue = ANode
				.addChildNode(new TElKMIPNode(
						TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_VALUE)));

		// The username child is always written, even when empty. The password child is skipped
		// when null or empty, so a credential saved without a password loads back with an empty
		// password.
		ANode.getChildNode(PtrCredentialValue).addChildNode(
				new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_USERNAME),
						7, FUsername));
		if ((FPassword != null) && (FPassword.length() != 0))
			ANode.getChildNode(PtrCredentialValue).addChildNode(
					new TElKMIPNode(
							TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PASSWORD),
							7, FPassword));
	}
	
	public void setPassword(String value) {
		FPassword = value;
	}
	
	public void setUsername(String value) {
		FUsername = value;
	}
}
