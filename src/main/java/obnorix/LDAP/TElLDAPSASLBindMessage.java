/*
 * Builds an LDAP bind request that uses SASL. The constructor adds an operation element tagged
 * 0x60 to the message SEQUENCE. That element holds protocol version 3, the user name as a UTF-8
 * OCTET STRING, and a [3] element (tag 0xA3). The [3] element carries the mechanism name and, when
 * given, the credentials.
 */
package obnorix.LDAP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElLDAPSASLBindMessage extends TElLDAPMessage
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElLDAPSASLBindMessage()
	{}

	public TElLDAPSASLBindMessage(int AMesID, int ACode)
	{
		super(AMesID, ACode);
	}

	public TElLDAPSASLBindMessage(int AMessID, String AUN, String APW, String ASASLName, byte[] ACred, int ASize)
	{
		super(AMessID, 96);
		try
		{
			TElASN1ConstrainedTag tmp = (TElASN1ConstrainedTag)FRootTag.getField(FRootTag.
					addField(true));
			FOpTag = tmp;
			// 96 is 0x60, the same value that is passed to super as the message code.
			FOpTag.setTagId((byte)96);
			TElASN1SimpleTag elem = (TElASN1SimpleTag)tmp.getField(tmp.
					addField(false));
			elem.setTagId((byte)2);
			// The version INTEGER is fixed at 3.
			SBASN1Tree.asn1WriteInteger(elem, 3);
			elem = (TElASN1SimpleTag)tmp.getField(tmp.addField(false));
			elem.setTagId((byte)4);
			elem.setContent(SBStrUtils.strToUTF8(AUN));
			TElASN1ConstrainedTag AMec = (TElASN1ConstrainedTag)tmp.getField(tmp.
					addField(true));
			AMec.setTagId((byte)-93);
			elem = (TElASN1SimpleTag)AMec.getField(AMec.addField(false));
			elem.setTagId((byte)4);
			// The mechanism name is converted with bytesOfString, not as UTF-8 like the user name.
			elem.setContent(SBUtils.bytesOfString(ASASLName));
			// Credentials are added only for a non-null, non-empty ACred, and the content is a
			// copy of its first ASize bytes. For example, a 10-byte ACred with ASize 4 stores
			// bytes 0 to 3.
			if ((ACred != null) && (ACred.length != 0))
			{
				elem = (TElASN1SimpleTag)AMec.getField(AMec.addField(false));
				elem.setTagId((byte)4);
				byte[] cl = SBBufferUtils.cloneArray(ACred, 0, ASize);
				elem.setContent(cl);
				byte[][] Buf = new byte[1][];
				ArrayHelper.initialize(Buf, 0);
				Buf[0] = cl;
				SBUtils.releaseArray(Buf);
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

	public static void fpc_init_typed_consts_helper()
	{}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}
}
