/*
 * Holds one profile entry and converts it to and from a profile information node. The entry is a
 * profile name code, an optional server URI and an optional server port. The port has a separate
 * flag, so a port set through setServerPort is written even when it is 0, while an unset port is
 * not. isSet requires a name above 0, and clear resets the name to 0, so loadFromNode and
 * saveToNode throw when no valid name was read or set.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPProfileInformation extends TSBBaseObject
{
	protected int FProfileName;
	protected String FServerURI;
	protected boolean FIsSetServerPort;
	protected int FServerPort;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElKMIPProfileInformation()
	{
		// clear sets the name to 0, so a new entry is not set until setProfileName succeeds.
		clear();
	}

	public TElKMIPProfileInformation(int AProfileName)
	{
	    this();
		setProfileName(AProfileName);
	}
	

	public final void assign(TElKMIPProfileInformation AItem)
	{
	    // Copies the port value and its flag separately. An unset port's old number is carried
	    // across but is still not written.
	    FProfileName = AItem.getProfileName();
	    FServerURI = AItem.getServerURI();
    	FServerPort = AItem.getServerPort();
	    FIsSetServerPort = AItem.getIsSetServerPort();
    }

	public final void clear()
	{
		// Only the port flag is cleared, not the port value. getServerPort can still return the
		// old number, but saveToNode writes a port only when the flag is set.
		FProfileName = 0;
		FServerURI = "";
		FIsSetServerPort = false;
	}

	public boolean getIsSetServerPort() {
		return FIsSetServerPort;
	}

	public int getProfileName() {
		return FProfileName;
	}

	public int getServerPort() {
		return FServerPort;
	}

	public String getServerURI() {
		return FServerURI;
	}

	public final boolean isSet()
	{
		return FProfileName > 0;
	}

	public final void loadFromNode(TElKMIPNode ANode)
	{
		if (!SBBufferUtils.compareContent(ANode.getTagName(),
		                SBKMIPEncodingCommon.SB_KMIP_TAG_PROFILE_INFORMATION))
			throw new EElKMIPError("Wrong Tag Name");

		clear();

		int _for_ = ANode.getChildNodesCount() - 1;
		if (_for_ >= 0) {
			int idx = -1;
			// Unknown child tags are ignored. For repeated name, URI or port children, the last
			// one read wins.
			for (int i = 0; i <= _for_; i++) {
				idx++;
				if (SBBufferUtils.compareContent(ANode.getChildNode(idx).getTagName(),
				                SBKMIPEncodingCommon.SB_KMIP_TAG_PROFILE_NAME)) {
					int pn = ANode.getChildNode(idx).getValueAsInteger();
					// known profile names lie in 1..120
					if (pn < 1 || pn > 120)
						throw new EElKMIPError("Unknown Profile Name");
					setProfileName(pn);
				}
				if (SBBufferUtils.compareContent(ANode.getChildNode(idx).getTagName(),
				                SBKMIPEncodingCommon.SB_KMIP_TAG_SERVER_URI))
					FServerURI =
					                ANode.getChildNode(idx).getValueAsString();
				if (SBBufferUtils.compareContent(ANode.getChildNode(idx).getTagName(),
				                SBKMIPEncodingCommon.SB_KMIP_TAG_SERVER_PORT))
					setServerPort(ANode.getChildNode(idx).getValueAsInteger());
			}
		}

		// Throws when no profile name child was present, since clear left the name at 0.
		if (!isSet())
			throw new EElKMIPError("Invalid Profile Information");
	}

	public final void saveToNode(TElKMIPNode ANode)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Profile Information");

		ANode.setTagName(
		                TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PROFILE_INFORMATION));
		ANode.setTagType(1);

		ANode.addChildNode(
		                new TElKMIPNode(
		                                TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PROFILE_NAME),
		                                5,
		                                FProfileName, null));

		// A null or empty URI is omitted, so it loads back as the empty string set by clear.
		if ((FServerURI != null) && (FServerURI.length() != 0))
			ANode.addChildNode(
			                new TElKMIPNode(
			                                TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SERVER_URI),
			                                7,
			                                FServerURI));

		// For example, setServerPort(0) sets the flag, so a port child with value 0 and tag type 2
		// is written. After clear the flag is false and no port child appears.
		if (FIsSetServerPort) {
			ANode.addChildNode(
			                new TElKMIPNode(
			                                TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SERVER_PORT),
			                                2,
			                                FServerPort, null));
		}
	}

	public final void setProfileName(int value)
	{
		// known profile names lie in 1..120
		if (value < 1 || value > 120)
			throw new EElKMIPError("Unknown Profile Name");
		FProfileName = value;
	}

	public final void setServerPort(int value)
	{
		FIsSetServerPort = true;
		FServerPort = value;
	}

	public void setServerURI(String value) {
		FServerURI = value;
	}
}
