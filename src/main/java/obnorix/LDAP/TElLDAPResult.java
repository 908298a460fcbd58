/*
 * Parses the common result part of an LDAP response from its ASN.1 operation element. The tag
 * constructor reads the result code, matched DN and diagnostic message from the first three
 * fields. It collects referral strings when a fourth field tagged 0xA3 is present. getSuccess
 * reports whether the result code is zero.
 */
package obnorix.LDAP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElStringList;

public class TElLDAPResult extends DestructibleObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	int FResultCode;

	String FMatchedDN;

	String FDiagnosticMessage;

	/**
	 * Stays false, with FReferal null, unless a referral field was read.
	 */
	boolean FHasReferal;

	/**
	 * Owned by this result and freed in Destroy; null when there is no referral.
	 */
	TElStringList FReferal;

	public TElLDAPResult(TElASN1ConstrainedTag[] ATAGRes)
	{
		super();
		// unsigned comparison on the inverted field count
		if ((~ATAGRes[0].getCount() - 3 ^ 0x80000000) < -2147483646)
			throw new EElLDAPSClientError(82, "Wrong message content");
		FHasReferal = false;
		FReferal = null;
		try
		{
			// Field 0 is read as an INTEGER; fields 1 and 2 are taken as raw bytes converted with
			// stringOfBytes.
			FResultCode = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)ATAGRes[0].
					getField((int)(0)));
			FMatchedDN = SBUtils.stringOfBytes(((TElASN1SimpleTag)ATAGRes[0].
					getField((int)(1))).getContent());
			FDiagnosticMessage = SBUtils.stringOfBytes(((TElASN1SimpleTag)ATAGRes[0].
					getField((int)(2))).getContent());
			// A fourth field is used only if its tag is 0xA3 (-93 as a signed byte); any other
			// fourth field is ignored.
			if ((ATAGRes[0].getCount() == 4) && ATAGRes[0].getField((int)(3)).
					checkType((byte)-93, true))
			{
				TElASN1ConstrainedTag TAGRef = (TElASN1ConstrainedTag)ATAGRes[0].
						getField((int)(3));
				FHasReferal = true;
				FReferal = new TElStringList();
				{
					int stop2 = (TAGRef.getCount() - 1);
					if (0 <= stop2)
					{
						int i2 = -1;
						do
						{
							{
								i2++;
								// Each referral child is cast to a simple tag and added as a
								// string, in order.
								TElASN1SimpleTag val = (TElASN1SimpleTag)TAGRef.
										getField(i2);
								FReferal.add(SBUtils.stringOfBytes(
										val.getContent()));
							}
						}
						while(!(stop2 <= i2));
					}
				}
			}
		}
		catch (Exception e)
		{
			if (!SBBaseClasses.defaultExceptionHandler(e, ""))
			{
				throw new EElLDAPSClientError(81, "Internal error: %s", e.getMessage());
			}
			throw e;
		}
	}

	/**
	 * Leaves every field at its Java default: code 0, null strings and no referral.
	 */
	public TElLDAPResult()
	{}

	public static void fpc_init_typed_consts_helper()
	{}

	@Override
	public void Destroy()
	{
		{
			Object[] holder = {FReferal};
			SBUtils.freeAndNil(holder);
			FReferal = (TElStringList)holder[0];
		}
		super.Destroy();
	}

	public String getDiagnosticMessage()
	{
		return FDiagnosticMessage;
	}

	public boolean getHasReferal()
	{
		return FHasReferal;
	}

	public String getMatchedDN()
	{
		return FMatchedDN;
	}

	public TElStringList getReferal()
	{
		return FReferal;
	}

	public int getResultCode()
	{
		return FResultCode;
	}

	public final boolean getSuccess()
	{
		// Example: result code 0 gives true, and 32 gives false.
		return FResultCode == 0;
	}
}
