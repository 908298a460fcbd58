/*
 * Defines the CommitmentTypeQualifier element as a TElXMLAnyType that adds no data of its own. It
 * only fixes the default element name and supplies the same create /
 * create__fpcvirtualclassmethod__ factory pair and CreateMethodInvoker as its sibling element
 * classes. Its content is read, written and copied entirely by TElXMLAnyType and
 * TElXMLAdESElement.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public  class TElXMLCommitmentTypeQualifier extends TElXMLAnyType 
{
	public TElXMLCommitmentTypeQualifier(short archiveType, String elementName) 
	{
		super(archiveType, elementName, false);
	}

	public TElXMLCommitmentTypeQualifier(short archiveType) 
	{
		// The name defaults to CommitmentTypeQualifier, the same name the commitment indication
		// forces on each qualifier when it saves.
		this(archiveType, "CommitmentTypeQualifier");
	}

	public TElXMLCommitmentTypeQualifier(short archiveType, String elementName, boolean fakeOverload) 
	{
		super(archiveType, elementName, fakeOverload);
	}

	public TElXMLCommitmentTypeQualifier() 
	{
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class reference.
	public static TElXMLCommitmentTypeQualifier create(Class classRef, short archiveType, 
		String elementName, boolean fakeOverload) 
	{
		// A temporary invoker bound to classRef is deep-copied into the empty one, which then
		// performs the call.
		CreateMethodInvoker invoker = new CreateMethodInvoker();
		new CreateMethodInvoker(classRef, "create__fpcvirtualclassmethod__", 
			new Class[]{Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(invoker);
		return invoker.invoke(archiveType, elementName, fakeOverload);
	}

	public static TElXMLCommitmentTypeQualifier create__fpcvirtualclassmethod__(Class classRef, 
		short archiveType, String elementName, boolean fakeOverload) 
	{
		return new TElXMLCommitmentTypeQualifier(archiveType, elementName, fakeOverload);
	}

	@Override
	public TElXMLAdESElement createInstance(short archiveType) 
	{
		// Copies made through createInstance always get the default element name, regardless of
		// the source's name.
		return (TElXMLAdESElement)(new TElXMLCommitmentTypeQualifier(archiveType));
	}

	/**
	 * This invoker is typed so that invoke returns a TElXMLCommitmentTypeQualifier without a cast
	 * at the call site.
	 */
	public static final class CreateMethodInvoker extends VirtualClassMethodInvoker 
	{
		public CreateMethodInvoker(MethodRecord record) 
		{
			super(record);
		}

		public CreateMethodInvoker(Object target, String methodName, Class[] parameterTypes) 
		{
			super(target, methodName, parameterTypes);
		}

		public CreateMethodInvoker() 
		{
		}

		public final TElXMLCommitmentTypeQualifier invoke(short archiveType, String elementName, boolean fakeOverload) 
		{
			return (TElXMLCommitmentTypeQualifier)invokeObjectFunc(new Object[]{archiveType, elementName, fakeOverload});
		}
	}

}
