/*
 * Collects the LDAP messages that make up one response, in an ordered list. add and remove take a
 * one-element array and use its first entry; getMessage and getCount read the list by index.
 */
package obnorix.LDAP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElLDAPResponse extends DestructibleObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	ArrayList FMessages;

	public TElLDAPResponse()
	{
		FMessages = new ArrayList();
	}

	public static void fpc_init_typed_consts_helper()
	{}

	@Override
	public void Destroy()
	{
		// Every message still in the list is freed, then the list itself. A message taken out with
		// remove is no longer freed by this response.
		Object tmpOfEl;
		{
			int stop1 = (FMessages.getCount() - 1);
			if (0 <= stop1)
			{
				int i1 = -1;
				do
				{
					{
						i1++;
						{
							Object[] holder = {(TElLDAPMessage)FMessages.getItem(
									i1)};
							SBUtils.freeAndNil(holder);
							tmpOfEl = (TElLDAPMessage)holder[0];
						}
					}
				}
				while(!(stop1 <= i1));
			}
		}
		{
			Object[] holder = {FMessages};
			SBUtils.freeAndNil(holder);
			FMessages = (ArrayList)holder[0];
		}
		super.Destroy();
	}

	public final void add(TElLDAPMessage[] message)
	{
		// Only message[0] is stored; the array itself is not kept.
		FMessages.add(message[0]);
	}

	public final int getCount()
	{
		return getMessagesCount();
	}

	public final TElLDAPMessage getMessage(int index)
	{
		return (TElLDAPMessage)FMessages.getItem(index);
	}

	public final int getMessagesCount()
	{
		return FMessages.getCount();
	}

	public final void remove(TElLDAPMessage[] message)
	{
		FMessages.remove(message[0]);
	}
}
