package obnorix.LDAP;

import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

/**
 * Bind response: an LDAP result followed by the optional serverSaslCreds field (context-specific
 * primitive tag 7), which carries the server's SASL challenge.
 */
public class TElLDAPBindResponseMessage extends TElLDAPResultMessage
{
	String FServerSaslCreds = "";

	public TElLDAPBindResponseMessage(byte[][] Buf, int Pos, int Size)
	{
		super(Buf, Pos, Size);
		TElASN1ConstrainedTag op = (TElASN1ConstrainedTag)FOpTag;
		for (int i = 3; i < op.getCount(); i++)
		{
			if (op.getField(i).checkType((byte)0x87, false))
			{
				FServerSaslCreds = SBUtils.stringOfBytes(((TElASN1SimpleTag)op.getField(i)).getContent());
			}
		}
	}

	public final String getServerSaslCreds()
	{
		return FServerSaslCreds;
	}
}
