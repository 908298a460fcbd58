/*
 * Base node of a tree of WebDAV filters: each node keeps a name and a parent reference, and
 * getFullPath walks the parent chain to build a slash-separated path. XML loading and saving throw
 * in this class, and create builds an instance through the class method reached for cls.
 */
package obnorix.DAV;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElWebDAVFilter extends obnorix.Base.TSBBaseObject
{

	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord fpcMethodRecord)
		{
			super(fpcMethodRecord);
		}

		public CreateInvoker(Object data, String methodName, Class[] argsTypes)
		{
			super(data, methodName, argsTypes);
		}

		public CreateInvoker()
		{
			super();
		}

		public final TElWebDAVFilter invoke(TElWebDAVFilter parent)
		{
			return (obnorix.DAV.TElWebDAVFilter) invokeObjectFunc(new Object[] {parent});
		}

	}

	protected TElWebDAVFilter FParent;
	protected String FName;

	/**
	 * Releases the name through a one-slot holder and stores back the holder's contents before
	 * base teardown.
	 */
	@Override
	public void Destroy()
	{
		{
			String[] nameHolder = new String[1];
			ArrayHelper.initStrings(nameHolder,0);
			nameHolder[0] = FName;
			obnorix.Base.SBUtils.releaseString(nameHolder);
			FName = nameHolder[0];
		}
		super.Destroy();
	}

	public boolean getEmpty()
	{
		return isEmpty();
	}

	/**
	 * Climbs from this node, prepending "/" plus each non-null, non-empty name, so a root named ""
	 * with child a and grandchild b gives "/a/b" from the grandchild; a chain of empty names gives
	 * an empty string.
	 */
	public final String getFullPath()
	{
		String s = obnorix.Base.SBStrUtils.EmptyString,currp = obnorix.Base.SBStrUtils.EmptyString;
		obnorix.DAV.TElWebDAVFilter p = null;
		p = this;
		while(p != null)
		{
			currp = p.getName();
			if(currp != null && currp.length() > 0)
			{
				// prepend "/" + name of each ancestor
				{
					String[] result = new String[1];
					ArrayHelper.initStrings(result,0);
					result[0] = s;
					String[] parts = new String[3];
					ArrayHelper.initStrings(parts,0);
					parts[0] = "/";
					parts[1] = p.getName();
					parts[2] = s;
					ArrayHelper.concatParts(result, parts);
					s = result[0];
				}
			}
			p = p.getParent();
		}
		return s;
	}

	public String getName()
	{
		return FName;
	}

	public obnorix.DAV.TElWebDAVFilter getParent()
	{
		return FParent;
	}

	/**
	 * The base filter is never empty; getEmpty reports whatever an override returns.
	 */
	public boolean isEmpty()
	{
		return false;
	}

		public boolean loadFromXML(obnorix.XML.TElXMLDOMElement elem)
	{
		throw new EElWebDAVError("Not implemented");
	}

		public void saveToXML(obnorix.XML.TElXMLDOMElement elem)
	{
		throw new EElWebDAVError("Not implemented");
	}

		public void setName(String value)
	{
		FName = value;
	}

		public void setParent(obnorix.DAV.TElWebDAVFilter value)
	{
		FParent = value;
	}

	public TElWebDAVFilter(obnorix.DAV.TElWebDAVFilter parent)
	{
		super();
		FParent = parent;
		FName = obnorix.Base.SBStrUtils.EmptyString;
	}

	/**
	 * Leaves FParent and FName null, unlike the other constructor, which sets the name to
	 * EmptyString.
	 */
	public TElWebDAVFilter()
	{
	}

	public static TElWebDAVFilter create__fpcvirtualclassmethod__(Class cls, obnorix.DAV.TElWebDAVFilter parent)
	{
		return new TElWebDAVFilter(parent);
	}

	/**
	 * Binds cls and the static create__fpcvirtualclassmethod__ name in an invoker, deep-copies it
	 * into a fresh invoker and calls that with parent, returning what the call produces.
	 */
	public static obnorix.DAV.TElWebDAVFilter create(Class cls, obnorix.DAV.TElWebDAVFilter parent)
	{
		obnorix.DAV.TElWebDAVFilter.CreateInvoker invoker = new obnorix.DAV.TElWebDAVFilter.CreateInvoker();
		new obnorix.DAV.TElWebDAVFilter.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, obnorix.DAV.TElWebDAVFilter.class }).fpcDeepCopy(invoker);
		return invoker.invoke(parent);
	}


}
