/*
 * Keeps an ordered collection of digital identity nodes under a TSL node, named
 * "ServiceDigitalIdentity" unless another name is given, and reads, writes, copies and searches
 * them. loadFromXML walks the direct element children and builds one identity per "DigitalId"
 * element. saveToXML lets the base node build the element, then stamps each identity with this
 * list's FTSLVersion and appends it through the formatter. The list frees its items in
 * clearDigitalIdentities, delete and Destroy, so anything placed in it becomes the list's to free.
 * findCA, isIssued and isMatch scan in index order and stop at the first hit.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLDigitalIdentityList extends TElTSLNode
{
	/**
	 * Backing store for the identities; every read casts entries to TElTSLDigitalIdentity, so only
	 * that type may be stored here.
	 */
	protected ArrayList FIdentities = new ArrayList();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElTSLDigitalIdentityList()
	{
		super("ServiceDigitalIdentity");
	}

	/**
	 * Appends a new empty identity and returns the index reported by add_2; FXMLName is not set
	 * here, unlike in add(TElTSLDigitalIdentity).
	 */
	public final int add()
	{
		int result;
		TElTSLDigitalIdentity digId = new TElTSLDigitalIdentity();

		result = FIdentities.add_2(digId);

		return result;
	}

	public void loadFromXML(TElXMLDOMElement elem, short version)
	{
		// The base node loads its own state first, then only direct children are visited; nested
		// elements are not descended into.
		super.loadFromXML(elem, version);
		TElXMLDOMNode item = elem.getFirstChild();
		while (item != null)
		{
			// Node type 1 is the DOM element type, so text, comment and other nodes are skipped.
			if (item.getNodeType() == 1)
			{
				String localName = item.getLocalName();
				int flag = ArrayHelper.flag;
				// Only the local name is compared, so a "DigitalId" element matches whatever
				// namespace prefix it carries.
				if (localName.equals("DigitalId"))
				{
					TElTSLDigitalIdentity digId = new TElTSLDigitalIdentity();
					// If the child fails to load, the half-built identity is freed before the
					// error is rethrown, so it never enters the list; identities loaded from
					// earlier siblings stay.
					try
					{
						digId.loadFromXML((TElXMLDOMElement)item, version);
						FIdentities.add(digId);
					}
					catch (java.lang.Throwable __exception)
					{
						Object[] freed = {digId};
						SBUtils.freeAndNil(freed);
						digId = (TElTSLDigitalIdentity)freed[0];
						throw __exception;
					}
				}
			}
			item = item.getNextSibling();
		}
	}

	public TElTSLDigitalIdentityList(String elementName)
	{
		super(elementName);
	}

	/**
	 * Naming the identity "DigitalId" makes its saved element match what loadFromXML reads back; a
	 * null argument adds nothing and returns -1.
	 */
	public final int add(TElTSLDigitalIdentity digId)
	{
		int result;

		if (digId != null)
		{
			digId.FXMLName = "DigitalId";
			result = FIdentities.add_2(digId);
		}
		else
		{
			result = -1;
		}

		return result;
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElTSLDigitalIdentityList create(Class cls, String elementName)
	{
		final class CreateInvoker
			extends VirtualClassMethodInvoker
		{
			public CreateInvoker()
			{
			}

			public CreateInvoker(MethodRecord rec)
			{
				super(rec);
			}

			public CreateInvoker(Object thisPointer, String methodName, Class[] argTypes)
			{
				super(thisPointer, methodName, argTypes);
			}

			public final TElTSLDigitalIdentityList invoke(String elementName)
			{
				return (TElTSLDigitalIdentityList)super.invokeObjectFunc(new Object[] {
					elementName});
			}
		}

		// The invoker is looked up on cls by method name and the (Class, String) signature, copied
		// into __virt, then called with elementName; the result is that class's factory output
		// cast to this type.
		CreateInvoker __virt = new CreateInvoker();
		String __methodName = "create__fpcvirtualclassmethod__";
		Class[] __argTypes = {Class.class, String.class};
		CreateInvoker __dummy = new CreateInvoker(cls, __methodName, __argTypes);
		__dummy.fpcDeepCopy(__virt);
		__dummy = null;
		return __virt.invoke(elementName);
	}

	public static TElTSLDigitalIdentityList create__fpcvirtualclassmethod__(Class cls, String elementName)
	{
		return new TElTSLDigitalIdentityList(elementName);
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	/**
	 * Items are freed before the backing list that holds them, and the base teardown runs last.
	 */
	public void Destroy()
	{
		clearDigitalIdentities();
		Object[] freed = {FIdentities};
		SBUtils.freeAndNil(freed);
		FIdentities = (ArrayList)freed[0];
		super.Destroy();
	}

	/**
	 * The type check comes before any change, so a wrong source leaves this list untouched. Each
	 * source identity is copied into a new identity through assign, so the two lists share no
	 * items.
	 */
	public void assign(TElTSLNode source)
	{
		if (!(source instanceof TElTSLDigitalIdentityList))
			throw new EElTSLError((int)741381, "Invalid type cast");
		super.assign(source);
		clearDigitalIdentities();
		TElTSLDigitalIdentityList sourceList = (TElTSLDigitalIdentityList)source;
		int incr0 = 1;
		int need0 = (int)(sourceList.getCount() - 1);
		// With a step of 1 only need0 > -1 matters: an empty source gives need0 = -1 and skips the
		// do-while, which would otherwise run once. A source of 3 gives need0 = 2 and copies i =
		// 0, 1, 2.
		if (incr0 < 0 && need0 < -1 || incr0 > 0 && need0 > -1)
		{
			int i = -1;
			do
			{
				i += incr0;
				TElTSLDigitalIdentity digId = new TElTSLDigitalIdentity();
				digId.assign(sourceList.getDigitalIdentity(i));
				FIdentities.add(digId);
			} while (!(need0 == (int)i));
		}
	}

	public void clear()
	{
		super.clear();
		clearDigitalIdentities();
	}

	/**
	 * Each item is freed and its slot nulled, and only then is the list emptied.
	 */
	public final void clearDigitalIdentities()
	{
		int incr1 = 1;
		int need1 = (int)(FIdentities.getCount() - 1);
		if (incr1 < 0 && need1 < -1 || incr1 > 0 && need1 > -1)
		{
			int i = -1;
			do
			{
				i += incr1;
				((TElTSLDigitalIdentity)FIdentities.getItem(i)).Free();
				FIdentities.setItem(i,null);
			} while (!(need1 == (int)i));
		}
		FIdentities.clear();
	}

	/**
	 * The range check goes through getCount; the item is freed first, then its slot is removed and
	 * later items shift down by one.
	 */
	public final void delete(int index)
	{
		if (index < 0 || getCount() <= index)
			throw new EElTSLError((int)741379, "Index out of bounds (%d).", index);
		((TElTSLDigitalIdentity)FIdentities.getItem(index)).Free();
		FIdentities.removeAt(index);
	}

	/**
	 * Returns the certificate of the first identity that reports the given certificate as issued
	 * by it, or null when none does or the list is empty.
	 */
	public final TElX509Certificate findCA(TElX509Certificate certificate)
	{
		TElX509Certificate result;

		int incr2 = 1;
		int need2 = (int)(FIdentities.getCount() - 1);
		if (incr2 < 0 && need2 < -1 || incr2 > 0 && need2 > -1)
		{
			int i = -1;
			do
			{
				i += incr2;
				TElTSLDigitalIdentity digId = (TElTSLDigitalIdentity)FIdentities.getItem(i);

				if (digId.isIssued(certificate))
				{
					// An exception from getX509Certificate is swallowed and the scan moves on to
					// the next identity.
					try
					{
						{
							result = digId.getX509Certificate();
							return result;
						}
					}
					catch( java.lang.Throwable __exception)
					{
					}
				}
				// The loop ends after the last index; the guard above keeps an empty list from
				// entering with need2 = -1.
				if ((int)i == (int)need2)
					break;
			} while (!false);
		}

		result = null;
		return result;
	}

	public final int getCount()
	{
		return FIdentities.getCount();
	}

	public final TElTSLDigitalIdentity getDigitalIdentity(int index)
	{
		if (index < 0 || getCount() <= index)
			throw new EElTSLError((int)741379, "Index out of bounds (%d).", index);
		return (TElTSLDigitalIdentity)FIdentities.getItem(index);
	}

	/**
	 * The value goes in as given: FXMLName is not set here, and the list will free it later like
	 * any other entry.
	 */
	public final void insert(int index, TElTSLDigitalIdentity value)
	{
		FIdentities.insert(index, value);
	}

	public boolean isEmpty()
	{
		return FIdentities.getCount() == 0;
	}

	/**
	 * True on the first identity whose isIssued accepts the certificate, false for an empty list;
	 * unlike findCA, exceptions are not caught.
	 */
	public final boolean isIssued(TElX509Certificate certificate)
	{
		boolean result;

		int incr3 = 1;
		int need3 = (int)(FIdentities.getCount() - 1);
		if (incr3 < 0 && need3 < -1 || incr3 > 0 && need3 > -1)
		{
			int i = -1;
			do
			{
				i += incr3;
				TElTSLDigitalIdentity digId = (TElTSLDigitalIdentity)FIdentities.getItem(i);

				if (digId.isIssued(certificate))
				{
					{
						result = true;
						return result;
					}
				}
				if ((int)i == (int)need3)
					break;
			} while (!false);
		}

		result = false;
		return result;
	}

	/**
	 * Same first-hit scan as isIssued, but asks each identity's isMatch.
	 */
	public final boolean isMatch(TElX509Certificate certificate)
	{
		boolean result;

		int incr4 = 1;
		int need4 = (int)(FIdentities.getCount() - 1);
		if (incr4 < 0 && need4 < -1 || incr4 > 0 && need4 > -1)
		{
			int i = -1;
			do
			{
				i += incr4;
				TElTSLDigitalIdentity digId = (TElTSLDigitalIdentity)FIdentities.getItem(i);

				if (digId.isMatch(certificate))
				{
					{
						result = true;
						return result;
					}
				}
				if ((int)i == (int)need4)
					break;
			} while (!false);
		}

		result = false;
		return result;
	}

	/**
	 * Each identity takes this list's FTSLVersion before being appended, so children are written
	 * for the same version as the parent, in list order.
	 */
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;

		result = super.saveToXML(doc, formatter);

		int incr5 = 1;
		int need5 = (int)(FIdentities.getCount() - 1);
		if (incr5 < 0 && need5 < -1 || incr5 > 0 && need5 > -1)
		{
			int i = -1;
			do
			{
				i += incr5;
				TElTSLDigitalIdentity digId = (TElTSLDigitalIdentity)FIdentities.getItem(i);

				digId.FTSLVersion = FTSLVersion;
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, digId, doc);
			} while (!(need5 == (int)i));
		}
		return result;
	}

}
