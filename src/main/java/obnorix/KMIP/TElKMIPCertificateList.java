/*
 * Owns a list of certificate objects in the same way as the capability information list. add
 * appends an empty object and returns its index, and assign copies each source object into a fresh
 * one. clear, remove and Destroy free the objects they drop.
 */
package obnorix.KMIP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPCertificateList extends TSBBaseObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	protected ArrayList FCertificates;

	public TElKMIPCertificateList()
	{
		super();
		FCertificates = new ArrayList();
	};

	public static void fpc_init_typed_consts_helper()
	{

	}

	@Override
	public void Destroy()
	{
		// The certificates must be freed first because freeAndNil releases only the list, which is
		// passed in a one-element array and read back into the field.
		if (FCertificates.getCount() > 0)
			clear();
		Object[] temp0 = {
			FCertificates};
		SBUtils.freeAndNil(temp0);
		FCertificates = (ArrayList)temp0[0];
		super.Destroy();
	}

	public final int add()
	{
		return FCertificates.add_2(new TElKMIPCertificateObject());
	}

	public final void assign(TElKMIPCertificateList source)
	{
		int i;
		clear();
		if (source != null)
		{
				// Each source certificate is copied into a newly added object, so the lists share
				// no instances; a null source just leaves this list empty.
				for (i = 0; i <= source.getCount() - 1; i++)
					getItems(add()).assign(source.itemAt(i));
		}
	}

	public final void clear()
	{
		int i;
		for (i = 0; i <= FCertificates.getCount() - 1; i++)
			((DestructibleObject)FCertificates.getItem(i)).Free();
		FCertificates.clear();
	}

	public final int getCount()
	{
		return FCertificates.getCount();
	}

	public final TElKMIPCertificateObject getItem(int index)
	{
		return this.getItems(index);
	}

	public final TElKMIPCertificateObject getItems(int i)
	{
		// Returns null for an index at or past the count rather than failing.
		if (!(FCertificates.getCount() <= i))
			return (TElKMIPCertificateObject)FCertificates.getItem(i);
		else
			return null;
	}

	public final void remove(int index)
	{
		((TElKMIPCertificateObject)FCertificates.getItem(index)).Free();
		// The object was freed on the line above, before its slot is removed here.
		FCertificates.removeAt(index);
	}

	public final TElKMIPCertificateObject itemAt(int i)
	{
		return getItems(i);
	}

}
