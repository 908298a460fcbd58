/*
 * Models the key_share extension as a server sends it, around one owned TElSSLKeyShare. In a
 * normal ServerHello the data is the named group, a two-byte length and the key bytes, built by
 * the share's encodeForExtension and parsed back by setExtensionData. When getHelloRetryRequest is
 * set, both directions use only the two-byte named group.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;

public class TElServerKeyShareSSLExtension extends TElCustomSSLExtension {
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public EnumSet getTLS13SupportedDispositions() {
		
		EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		EnumSet tlS13SupportedDispositions_5 = EnumSet.of(TSBSSLExtensionDisposition.tedServerHello);
		int flag = ArrayHelper.flag;
		result.clear();
		result.addAll(tlS13SupportedDispositions_5);

		return result;
	}

	@Override
	public void Destroy() {
		Object[] Ref = { FShare };
		SBUtils.freeAndNil(Ref);
		FShare = (TElSSLKeyShare) Ref[0];
		super.Destroy();
	}

	protected TElSSLKeyShare FShare;

	public TElServerKeyShareSSLExtension() {
		super();

		FShare = new TElSSLKeyShare();
	}

	@Override
	public void assign(TElCustomSSLExtension Source) throws EConvertError {
		// The type check runs before super.assign, so a wrong source leaves this object untouched.
		// Values are copied into the existing FShare instead of replacing it.
		if (!(Source instanceof TElServerKeyShareSSLExtension)) {
			throw new EConvertError("Invalid object type");
		}

		super.assign(Source);

		FShare.setNamedGroup(((TElServerKeyShareSSLExtension)Source).getShare().getNamedGroup());
		FShare.setShare(SBUtils.cloneArray(((TElServerKeyShareSSLExtension)Source).getShare().getShare()));
	}

	@Override
	public byte[] getExtensionData() {
		byte[] result = new byte[0];
		if (!getHelloRetryRequest()) {
			result = FShare.encodeForExtension();
		} else {
			// a HelloRetryRequest carries only the selected named group
			result = (byte[]) ArrayHelper
					.resize(result, new byte[2], false, true);
			// The group is written big-endian, so named group 0x1234 becomes the bytes 0x12, 0x34.
			result[0] = (byte) ((FShare.getNamedGroup() >>> 8) & 0xFF);
			result[1] = (byte) (FShare.getNamedGroup() & 0xFF);
		}
		return result;
	}

	@Override
	public int getExtensionType() {
		// key_share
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
	public void setExtensionData(byte[] Extension) {
		
		int Size = 0;

		super.setExtensionData(Extension);
		// Resetting first means that null, short or malformed input leaves group 0 and an empty
		// share, not values from an earlier call.
		FShare.setNamedGroup(0);
		FShare.setShare(SBUtils.emptyArray());

		if (Extension != null) {
			Size = Extension.length;
		} else {
			Size = 0;
		}

		if (getHelloRetryRequest() == false) {
			if (Size >= 2) {

				FShare.setNamedGroup(((Extension[0] & 0xFF) << 8) | (Extension[1] & 0xFF));

				if (Size >= 4) {
					// Size is reused for the declared key length, and the share is kept only when
					// that length matches the remaining bytes exactly. For example, 00 17 00 03 AA
					// BB CC gives group 0x0017 and share AA BB CC. A declared length of 5 keeps
					// the group but leaves the share empty.
					Size = ((Extension[2] & 0xFF) << 8) | (Extension[3] & 0xFF);
					if (Extension.length - 4 == Size) {
						FShare.setShare(SBUtils.cloneArray(
								Extension, 4, Size));
					}
				}
			}
		} else {
			// Any length other than 2 leaves the group at 0.
			if (Size == 2) {
				FShare.setNamedGroup(((Extension[0] & 0xFF) << 8) | (Extension[1] & 0xFF));
			}
		}
	}

	/**
	 * The type is fixed at 51 by getExtensionType, so a value set here is ignored.
	 */
	@Override
	public void setExtensionType(int Value) {
	}
}
