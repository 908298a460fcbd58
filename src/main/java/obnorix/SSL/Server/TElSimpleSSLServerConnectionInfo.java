/*
 * Holds a remote address, a port and an owned TElSSLConnectionInfo created with a null owner.
 * Destroy releases the address string and frees the connection info.
 */
package obnorix.SSL.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.SSL.TElSSLConnectionInfo;

public class TElSimpleSSLServerConnectionInfo extends TSBBaseObject {
	static {
		fpc_init_typed_consts_helper();
	}

	protected String FAddress;

	protected int FPort;

	protected TElSSLConnectionInfo FConnectionInfo;

	/**
	 * FPort starts at 0 and FAddress empty; creating the connection info here means
	 * getConnectionInfo returns an object until Destroy frees it.
	 */
	public TElSimpleSSLServerConnectionInfo() {
		super();
		FAddress = "";
		FConnectionInfo = new TElSSLConnectionInfo(null);
	}

	public static void fpc_init_typed_consts_helper() {

	}

	@Override
	public void Destroy() {
		{
			String[] __temp_obj = new String[1];
			ArrayHelper.initStrings(__temp_obj, 0);
			__temp_obj[0] = FAddress;
			SBUtils.releaseString(__temp_obj);
			FAddress = __temp_obj[0];
		}

		{
			Object[] __temp_obj = { FConnectionInfo };
			SBUtils.freeAndNil(__temp_obj);
			FConnectionInfo = (TElSSLConnectionInfo) __temp_obj[0];
		}

		super.Destroy();
	}

	public String getAddress() {
		return FAddress;
	}

	/**
	 * Returns the owned instance itself, not a copy.
	 */
	public TElSSLConnectionInfo getConnectionInfo() {
		return FConnectionInfo;
	}

	public int getPort() {
		return FPort;
	}

	public void setAddress(String value) {
		FAddress = value;
	}

	public void setPort(int value) {
		FPort = value;
	}
}
