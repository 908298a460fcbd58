/*
 * Builds an LDAP unbind request. The messageID constructor adds one field to the root tag, sets
 * its tag id to 66 and keeps it as the operation tag; the other constructors pass through or do
 * nothing.
 */
package obnorix.LDAP;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.TElASN1SimpleTag;

public class TElLDAPUnbindMessage extends TElLDAPMessage 
{
	public TElLDAPUnbindMessage(int messageID)
	{
		super(messageID, 66);
		try 
		{
			FOpTag = FRootTag.getField(FRootTag.addField(false));
			((TElASN1SimpleTag)FOpTag).setTagId((byte)66);
		}
		catch (Exception E)
		{
			// Exceptions the default handler does not claim are wrapped as error 81; those it
			// claims are rethrown unchanged.
			if (!SBBaseClasses.defaultExceptionHandler(E, ""))
			{
				throw new EElLDAPSClientError(81, "Internal error: %s", E.getMessage());
			}
			else
			{
				throw E;
			}
		}
	}

	public TElLDAPUnbindMessage(int messageID, int msgTag)
	{
		super(messageID, msgTag);
	}

    public TElLDAPUnbindMessage()
	{
	}

	@Override
    public void Destroy()
	{
		super.Destroy();
    }	
}
