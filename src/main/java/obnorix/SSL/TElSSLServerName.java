package obnorix.SSL;

import app.crypto.support.DestructibleObject;

/**
 * Represents a single SSL/TLS server name.
 */
public class TElSSLServerName extends DestructibleObject {
	// hostname
	String FName;
	// name type
	TSBSSLServerNameType FNameType;
	
	static {
		
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
	/** 
* Host name.
* @return Host name.
*/
	public String getName() {
		return FName;
	}

	/** 
* Name type.
* @return Name type.
*/
	public TSBSSLServerNameType getNameType() {
		// Returns the stored type, which is null until setNameType is called; the local is not
		// used.
		TSBSSLServerNameType ntHostName = TSBSSLServerNameType.ntHostName;
		return FNameType;
	}

	/**
	 * Stored as given; no hostname check is made.
	 */
	public void setName(String value) {
		FName = value;
	}

	public void setNameType(TSBSSLServerNameType value) {
		FNameType = value;
	}
	
	
}
