/*
 * Represents an HTTP server user that keeps a digest HA1 value, computed from name, realm and
 * password, alongside the password and salt. setPassword takes the realm from an owning
 * TElHTTPSUsers, getData and setData serialize the four strings, and assign and clone_2 copy
 * credentials between user objects. create builds an instance through a static factory looked up
 * by name on the given class.
 */
package obnorix.HTTP.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCustomUser;
import obnorix.Base.TElUniversalUser;

public class TElHTTPSUser extends obnorix.Base.TElCustomUser 
{
	protected String FPasswordHA1;

	

	public TElHTTPSUser(String name) {
		super(name);
	}

	public TElHTTPSUser() {
	}

	// Looked up by name when constructing through a class reference
	public static TElHTTPSUser create__fpcvirtualclassmethod__(Class cls, String name) {
		return new TElHTTPSUser(name);
	}

	
	@Override
	public void assign(TElCustomUser aSource ) {
		// The password is copied from any user. Salt and HA1 come only from another TElHTTPSUser,
		// and a TElUniversalUser supplies just the HA1, leaving the salt as it was. The name is
		// never copied.
		FPassword = aSource.getPassword();
		if (aSource instanceof TElHTTPSUser) {
			FPasswordHA1 = ((TElHTTPSUser)aSource).getPasswordHA1();
			FSalt = ((TElHTTPSUser)aSource).FSalt;
		}
		else
			if (aSource instanceof TElUniversalUser)
				FPasswordHA1 = ((TElUniversalUser)aSource).getPasswordHA1();
	}

	@Override
	public TElCustomUser clone_2() {
		// assign does not copy the name, so it is passed to the constructor here.
		TElHTTPSUser Result = new TElHTTPSUser(this.getName());
		Result.assign(this);

		return Result;
	}

	/**
	 * Two-pass call. If the buffer is missing or smaller than the needed size, only
	 * size[0] is filled in, so the caller can allocate and call again. Fields are written as name,
	 * password, salt, HA1; setData reads them back in that same order.
	 */
	@Override
	public void getData(byte[][] buffer, int[] size) {
		int passwordSize;
		int passwordSaltSize;
		int passwordHA1Size;

		passwordHA1Size = estimateStringSize(FPasswordHA1);
		passwordSaltSize = estimateStringSize(FSalt);
		passwordSize = estimateStringSize(FPassword);


		size[0] = estimateStringSize(FName) + passwordSize + passwordSaltSize + passwordHA1Size;

		// A null buffer counts as length 0, so the first pass can be made with no buffer at all.
		if  (!((buffer[0] != null ? buffer[0].length : 0) >= size[0]))
			return;


		int[] FTemp;

		FTemp = new int[]{0};
		writeStr(buffer, FTemp, FName);
		writeStr(buffer, FTemp, FPassword);
		writeStr(buffer, FTemp, FSalt);
		writeStr(buffer, FTemp, FPasswordHA1);
		// Replaces the estimate with the number of bytes actually written, as advanced by writeStr
		// through the one-element cursor.
		size[0] = FTemp[0];
	}

	public String getPasswordHA1() {
		return FPasswordHA1;
	}

	@Override
	public void setData(byte[] buffer, int size) {

		int[] FTemp;

		FTemp = new int[]{0};
		FName = readStr(buffer, FTemp);

		FPassword = readStr(buffer, FTemp);

		FSalt = readStr(buffer, FTemp);

		FPasswordHA1 = readStr(buffer, FTemp);
	}

	@Override
	public void setPassword(String value) {
		String authRealm;
		super.setPassword(value);
		// A user with no owner, or with an owner other than TElHTTPSUsers, gets an empty realm.
		if (!(getOwner() instanceof TElHTTPSUsers))
			authRealm = "";
		else
			authRealm = ((TElHTTPSUsers)getOwner()).getAuthRealm();

		FPasswordHA1 = TElDigestAuth.calcHA1(getName(), authRealm, value);
	}
    
    public static TElHTTPSUser create(Class cls, String name) {
        VirtualCreate invoker = new VirtualCreate();
        // The invoker bound to cls and the factory signature (Class, String) is deep-copied into
        // the empty invoker, which is then called with the name.
        new VirtualCreate(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, String.class}).fpcDeepCopy(invoker);
        return invoker.invoke(name);
    }

    public static final class VirtualCreate extends VirtualClassMethodInvoker {

        public VirtualCreate(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public VirtualCreate(Object klass, String methodName, Class[] params) {
            super(klass, methodName, params);
        }

        public VirtualCreate() {
        }

        public final TElHTTPSUser invoke(String name) {
            return (TElHTTPSUser) invokeObjectFunc(new Object[]{name});
        }
    }
}
