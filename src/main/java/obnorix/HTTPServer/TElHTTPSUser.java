package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElCustomUser;
import obnorix.Base.TElUniversalUser;

public class TElHTTPSUser extends TElCustomUser
{
	protected String FPasswordHA1;
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * <p>Creates an instance of the given TElHTTPSUser based type.</p>
	 *
	 * <p>@param classType TElHTTPSUser based type</p>
	 * <p>@param Name the user name</p>
	 * <p><b>Returns</b> initialized instance that is based on classType</p>
	 */
	public static TElHTTPSUser create(Class classType, String Name)
	{
		VirtualClassMethod createInst = null;
		// The factory is looked up on classType by this name and these parameter types, so
		// renaming create__fpcvirtualclassmethod__ or changing its parameters breaks create().
		createInst = new VirtualClassMethod (classType, "create__fpcvirtualclassmethod__", new Class[] {Class.class, String.class});
		return createInst.invoke(Name);
	}
	
	/**
	 * <p>Creates a TElHTTPSUser instance with the given name.</p>
	 * @param Name the user name
	 */
	public static TElHTTPSUser create__fpcvirtualclassmethod__(Class classType, String Name)
	{
		return new TElHTTPSUser(Name);
	}
	
	/**
	 * <p>Creates the TElHTTPSUser instance.</p>
	 */
	public TElHTTPSUser()
	{
		super();
	}
	
	/**
	 * <p>Creates the instance of the TElHTTPSUser class with given name.</p>
	 *
	 * <p>@param AName the user name.</p>
	 */
	public TElHTTPSUser(String AName)
	{
		super(AName);
	}
	
	/**
	 * Copies only the password and its HA1; name and salt are left unchanged. If AValue is neither
	 * a TElHTTPSUser nor a TElUniversalUser, the current HA1 is kept.
	 */
	@Override
	public void assign(TElCustomUser AValue)
	{
		{
			FPassword = AValue.getPassword();
			{
				if ((AValue instanceof TElHTTPSUser))
					FPasswordHA1 = ((TElHTTPSUser) AValue).getPasswordHA1();
				else
					if ((AValue instanceof TElUniversalUser))
						FPasswordHA1 = ((TElUniversalUser) AValue).getPasswordHA1();
			}
		}
	}
	
	@Override
	public TElCustomUser clone()
	{
		TElCustomUser result;
		TElHTTPSUser temp;
		// The name goes through the constructor because assign() does not copy it.
		temp = new TElHTTPSUser(getName());
		temp.assign(this);
		result = temp;
		return result;
	}
	
	/**
	 * dataLength always receives the estimated size, and data is written only when data[0] is
	 * at least as long as that estimate; a null buffer counts as length 0. After writing,
	 * dataLength holds the bytes actually written.
	 */
	@Override
	public void getData(byte[][] data, int[] dataLength)
	{
		int dhaSize;
		int saltSize;
		int passwordSize;
		int nameSize;
		int[] position;
		dhaSize = estimateStringSize(FPasswordHA1);
		saltSize = estimateStringSize(FSalt);
		passwordSize = estimateStringSize(FPassword);
		nameSize = estimateStringSize(FName);
		dataLength[0] = nameSize + dhaSize + saltSize + passwordSize;
		if ((data[0] != null ? data[0].length : 0) >= dataLength[0])
		{
			position = new int[] { 0 };
			// This field order must match the read order in setData().
			writeStr(data, position, FName);
			writeStr(data, position, FPassword);
			writeStr(data, position, FSalt);
			writeStr(data, position, FPasswordHA1);
			dataLength[0] = position[0];
		}
	}
	
	public String getPasswordHA1()
	{
		return FPasswordHA1;
	}
	
	@Override
	public void setData(byte[] data, int dataLength)
	{
		int[] position;
		position = new int[] { 0 };
		FName = readStr(data, position);
		FPassword = readStr(data, position);
		FSalt = readStr(data, position);
		FPasswordHA1 = readStr(data, position);
	}
	
	@Override
	public void setPassword(String Value)
	{
		String realm;
		super.setPassword(Value);
		if (getOwner() instanceof TElHTTPSUsers)
			realm = ((TElHTTPSUsers) getOwner()).getAuthRealm();
		else
			realm = "";
		// HA1 is fixed here from the current name and the owner's realm, or an empty realm when
		// the owner is not a TElHTTPSUsers. Later changes to either do not update it.
		FPasswordHA1 = TElDigestAuth.calcHA1(getName(), realm, Value);
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public final static class VirtualClassMethod extends MethodPointer
	{
		public VirtualClassMethod ()
		{
		}
		
		public VirtualClassMethod (Object classType, String virtualName, Class[] paramTypes)
		{
			super(classType, virtualName, paramTypes);
		}
		
		
		public VirtualClassMethod (ClassTypeDescriptor virtualId)
		{
			super(virtualId);
		}
		
		
		public final TElHTTPSUser invoke(String AName)
		{
			return (TElHTTPSUser) invokeObjectFunc(new Object[] {AName} );
		}
	}
}
