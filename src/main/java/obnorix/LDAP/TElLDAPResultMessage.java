/*
 * Parses a received LDAP response whose operation carries a result. The buffer constructor loads
 * the bytes through the inherited loadFromBuffer and then builds a TElLDAPResult from the
 * operation element FOpTag. Each getter forwards to that result.
 */
package obnorix.LDAP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElStringList;

public class TElLDAPResultMessage extends TElLDAPMessage
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Set only by the buffer constructor; the other constructors leave it null, so the getters
	 * need the buffer constructor.
	 */
	TElLDAPResult FLDAPResult;

	public TElLDAPResultMessage()
	{}

	public TElLDAPResultMessage(int AMesID, int ACode)
	{
		super(AMesID, ACode);
	}

	public TElLDAPResultMessage(byte[][] Buf, int Pos, int Size)
	{
		byte[][] Buf1 = new byte[1][];
		ArrayHelper.initialize(Buf1, 0);
		Buf1[0] = Buf[0];
		// doLoad, called inside loadFromBuffer, sets FOpTag, which the next line needs; FOpTag
		// must be a constrained tag for the cast to succeed.
		loadFromBuffer(Buf1, Pos, Size);
		Buf[0] = Buf1[0];
		FLDAPResult = new TElLDAPResult(new TElASN1ConstrainedTag[] {(TElASN1ConstrainedTag)FOpTag});
	}

	public static void fpc_init_typed_consts_helper()
	{}

	@Override
	public void Destroy()
	{
		{
			// The result is freed before the inherited tree it was read from.
			Object[] holder = {FLDAPResult};
			SBUtils.freeAndNil(holder);
			FLDAPResult = (TElLDAPResult)holder[0];
		}
		super.Destroy();
	}

	public final String getDiagnosticMessage()
	{
		return FLDAPResult.getDiagnosticMessage();
	}

	public final boolean getHasReferal()
	{
		return FLDAPResult.getHasReferal();
	}

	public final String getMatchedDN()
	{
		return FLDAPResult.getMatchedDN();
	}

	public final TElStringList getReferal()
	{
		return FLDAPResult.getReferal();
	}

	public final int getResultCode()
	{
		return FLDAPResult.getResultCode();
	}

	public final boolean getSuccess()
	{
		return FLDAPResult.getSuccess();
	}
}
