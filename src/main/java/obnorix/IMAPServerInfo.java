package obnorix;

import app.signing.ImapCapabilities;

/**
 * Wraps one ImapCapabilities record, and getters read it directly on each call.
 */
public class IMAPServerInfo implements Cloneable {

    private ImapCapabilities serverInfo;

    @Override
    public Object clone() {
    	ImapCapabilities original = serverInfo;
        ImapCapabilities copy = (ImapCapabilities) original.newInstance();
        copy.copyFrom(original);
        return new IMAPServerInfo(copy);
    }

	/**
	 * Server-supported capabilities.
	 *
	 * @return value of the property
	 */
	public String getCapabilities() {
		return serverInfo.capabilities; 
	}

	/**
	 * Features supported by the server.
	 *
	 * @return value of the property
	 */
	public long getFeatures() {
		return serverInfo.flags; 
	}

	/**
	 * Supported authentication methods.
	 *
	 * @return value of the property
	 */
	public String getSupportedAuths() {
		return serverInfo.authMechanisms; 
	}

	/**
	 * Initializes the IMAPServerInfo instance
	 *
	 */
	public IMAPServerInfo(ImapCapabilities aServerInfo) {
        // The record is kept without copying, so getServerInfo() returns this same object.
        serverInfo = aServerInfo;
	}

	public ImapCapabilities getServerInfo() { return serverInfo; }
}
