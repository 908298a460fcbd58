/*
 * Carries the server's key_share extension, type 51, as one TElSSLKeyShare of named group and
 * share bytes. getExtensionData and setExtensionData both switch on getHelloRetryRequest: in a
 * ServerHello the body is the encoded share, in a HelloRetryRequest only the two-byte group, so
 * the retry flag must be set before data is read or written. The share object is owned and freed
 * in Destroy.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

/**
 * "key_share" extension for the server side.
 */
public class TElServerKeyShareSSLExtension extends TElCustomSSLExtension {
	protected TElSSLKeyShare FShare;
	
	static {
		
		fpc_init_typed_consts_helper();
	}

	public TElServerKeyShareSSLExtension() {
		super();
		FShare = new TElSSLKeyShare();
	}

	@Override
	public EnumSet getTLS13SupportedDispositions() {
		EnumSet result;
		EnumSet dispositions;
		int flag;
		// A new set is built on each call, holding only tedServerHello.
		dispositions = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		EnumSet source;
		EnumSet of;
		of = EnumSet.of(TSBSSLExtensionDisposition.tedServerHello);
		flag = ArrayHelper.defaultFlag;
		source = of;
		dispositions.clear();
		dispositions.addAll(source);
		result = dispositions;
		return result;
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
	@Override
	public void Destroy() {
		Object[] holder = new Object[1];
		holder[0] = FShare;
		obnorix.Base.SBUtils.freeAndNil(holder);
		FShare = (TElSSLKeyShare)holder[0];
		super.Destroy();
	}

	@Override
	public void assign(TElCustomSSLExtension source) throws obnorix.Base.EConvertError {
		// Only another server key_share can be assigned; its share bytes are cloned rather than
		// shared.
		if (! (source instanceof TElServerKeyShareSSLExtension)) {
			throw new obnorix.Base.EConvertError("Invalid object type");
		}
		super.assign(source);
		TElSSLKeyShare share = FShare;
		TElServerKeyShareSSLExtension other = (TElServerKeyShareSSLExtension)(source);
		share.setNamedGroup(other.getShare().getNamedGroup());
		FShare.setShare(SBBufferUtils.cloneArray(other.getShare().getShare()));
	}

	@Override
	public byte[] getExtensionData() {
		byte[] result;
		boolean retryRequest = getHelloRetryRequest();
		if (! retryRequest) {
			result = FShare.encodeForExtension();
		}
		else {
			// a HelloRetryRequest carries only the selected named group
			result = new byte[0];
			result = (byte[])ArrayHelper.resizeCopy(result, new byte[2], false, true);
			// Big-endian: group 0x1234 gives bytes 0x12, 0x34.
			result[0] = (byte)((int)(FShare.getNamedGroup() >>> 8) & 0xff);
			result[1] = (byte)((int)FShare.getNamedGroup() & 0xff);
		}
		return result;
	}

	@Override
	public int getExtensionType() {
		return 51;
	}

	public TElSSLKeyShare getShare() {
		return FShare;
	}

	@Override
	public boolean getSupportedByTLS10() {
		return false;
	}

	@Override
	public boolean getSupportedByTLS13() {
		return true;
	}

	@Override
	public boolean getTLS13AllowedInHelloRetryRequest() {
		return true;
	}

	@Override
	public TSBSSLExtensionDisposition getTLS13Disposition() {
		return TSBSSLExtensionDisposition.tedServerHello;
	}

	@Override
	public void setExtensionData(byte[] value) {
		super.setExtensionData(value);
		// The share is reset first, so input that fails the checks below leaves group 0 and no
		// share bytes.
		FShare.setNamedGroup(0);
		FShare.setShare(SBUtils.emptyArray());
		int c = (value != null) ? value.length : 0;
		boolean retryRequest;
		retryRequest = getHelloRetryRequest();
		if (!retryRequest) {
			if (c >= 2) {
				int i = (int)(value[0] & 0xff) << 8;
				FShare.setNamedGroup(i | (int)(value[1] & 0xff));
				if (c >= 4) {
					int s = (int)(value[2] & 0xff) << 8;
					s = s | (int)(value[3] & 0xff);
					// Share bytes are kept only when the declared length matches the remainder
					// exactly: 0x12 0x34 0x00 0x02 plus two bytes gives group 0x1234 and a
					// two-byte share, while any other total keeps the group and leaves the share
					// empty.
					if (c - 4 == s){
						FShare.setShare(SBBufferUtils.cloneArray(value, 4, s));
					}
				}
			}
		}
		else if (c == 2) {
			// In a retry request the body must be exactly two bytes; any other length leaves the
			// group at 0.
			int high = (int)(value[0] & 0xff) << 8;
			FShare.setNamedGroup(high | (int)(value[1] & 0xff));
		}
	}

	/**
	 * The type is fixed at 51, so the given value is ignored.
	 */
	@Override
	public void setExtensionType(int value) {
	}
	
}
