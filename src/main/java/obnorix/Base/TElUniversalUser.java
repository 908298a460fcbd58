/*
 * Holds one user account: base path, transfer speed limits, a password digest, key material, OTP
 * settings, a certificate, a comment and an e-mail, added to the inherited name, password and
 * salt. It also turns that record into a flat byte buffer and reads it back. setPassword
 * recomputes FPasswordHA1 through calcHA1, taking the realm from the user or from its owning
 * TElUniversalUsers. getData writes the fields in one fixed order and setData reads them back by
 * position with a shared offset, so both must list the fields in the same sequence. The static
 * addUser overloads build a user, set its password and then add it to the list.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElUniversalUser extends obnorix.Base.TElCustomUser {
	protected String FAuthRealm;
	protected byte[] FCert;
	protected String FComment;
	protected String FEmail;
	protected int FHashAlgorithm;
	protected int FIncomingSpeedLimit;
	protected byte[] FKeySecret;
	protected int FOutgoingSpeedLimit;
	protected int FOTPAlgorithm;
	protected int FOTPValue;
	/**
	 * Text form of the calcHA1 digest; it changes only through setPassword, assign or setData,
	 * never when a realm changes later.
	 */
	protected String FPasswordHA1;
	protected int FPasswordLen;
	protected byte[] FSSHKey;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
	/**
	 * setPassword runs before users.addUser, so the digest's realm comes from whatever getOwner
	 * returns before the add, or is empty.
	 */
	public static void addUser(Class usrClass, 
			obnorix.Base.TElUsers users, 
			String userName, String password) {
		TElUniversalUser user = new TElUniversalUser(userName);
		user.setPassword(password);
		users.addUser(user);
	}
	
	public static void addUser(Class usrClass, 
			obnorix.Base.TElUsers users, 
			String userName, String password, 
			String basePath) {
		TElUniversalUser user = new TElUniversalUser(userName);
		user.setPassword(password);
		// Written straight to the field, so unlike setBasePath no checkLocked call is made; the
		// same holds for the speed limits in the next overload.
		user.FBasePath = basePath;
		users.addUser(user);
	}
	
	public static void addUser(Class usrClass, 
			obnorix.Base.TElUsers users, 
			String userName, String password, 
			String basePath, int outgoingLimit, 
			int incomingLimit) {
		TElUniversalUser user = new TElUniversalUser(userName);
		user.setPassword(password);
		user.FBasePath = basePath;
		user.FOutgoingSpeedLimit = outgoingLimit;
		user.FIncomingSpeedLimit = incomingLimit;
		users.addUser(user);
	}
	
	/**
	 * Binds a VirtualClassMethodInvoker to cls and the method named
	 * create__fpcvirtualclassmethod__, copies that binding into invoker through fpcDeepCopy, then
	 * calls it with userName. The default target below simply constructs a TElUniversalUser.
	 */
	public static TElUniversalUser create(Class cls, String userName) {
		__fpc_virtualclassmethod_pv_t219 invoker = new __fpc_virtualclassmethod_pv_t219();
		new __fpc_virtualclassmethod_pv_t219(
				cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}).fpcDeepCopy(invoker);
		return invoker.invoke(userName);
	}
	
	public static TElUniversalUser create__fpcvirtualclassmethod__(Class cls, String userName) {
		return new TElUniversalUser(userName);
	}
	
	protected String FBasePath = "";
	
	public TElUniversalUser() {
		this("");
	}
	
	/**
	 * OTP value and algorithm start at 0, and comment and e-mail start empty. FAuthRealm,
	 * FPasswordHA1 and the byte buffers stay null until they are set.
	 */
	public TElUniversalUser(String userName) {
		super(userName);
		FComment = "";
		FOTPValue = 0;
		FOTPAlgorithm = 0;
		FHashAlgorithm = 29441;
		FEmail = "";
	}
	
	/**
	 * Hashes the text "name:realm:password" with the hash function built from 28930 and no crypto
	 * provider, and returns the digest through binaryToString.
	 */
	public final String calcHA1(String userName, String realm, String password) {
		TElHashFunction hashFunction = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
		try {
			hashFunction.reset();
			String[] tmp = new String[1];
			tmp[0] = "";
			String[] parts = new String[5];
			parts[0] = userName;
			parts[1] = ":";
			parts[2] = realm;
			parts[3] = ":";
			parts[4] = password;
			// Joins the five parts onto tmp[0], which starts empty; for example, name "u1", realm
			// "r" and password "p" give "u1:r:p".
			ArrayHelper.concatStrings(tmp, parts);
			hashFunction.update(SBUtils.bytesOfString(tmp[0]));
			return SBBufferUtils.binaryToString(hashFunction.finish());
		}
		finally {
			// Runs in finally, so the hash object is released even when update or finish throws;
			// freeAndNil takes the reference through a one-element holder.
			Object[] holder = {hashFunction};
			SBUtils.freeAndNil(holder);
			hashFunction = (TElHashFunction) holder[0];
		}
	}
	
	@Override
	public void assign(obnorix.Base.TElCustomUser source) {
		super.assign(source);
		if (source instanceof TElUniversalUser) {
			TElUniversalUser universalSrc = (TElUniversalUser)source;
			FBasePath = universalSrc.getBasePath();
			FOutgoingSpeedLimit = universalSrc.getOutgoingSpeedLimit();
			FIncomingSpeedLimit = universalSrc.getIncomingSpeedLimit();
			FPasswordHA1 = universalSrc.getPasswordHA1();
			FKeySecret = SBBufferUtils.cloneArray(universalSrc.getKeySecret());
			FPasswordLen = universalSrc.getPasswordLen();
			FHashAlgorithm = universalSrc.getHashAlgorithm();
			FOTPValue = universalSrc.getOTPValue();
			FOTPAlgorithm = universalSrc.getOTPAlgorithm();
			FSSHKey = SBBufferUtils.cloneArray(universalSrc.getSSHKey());
			FCert = SBBufferUtils.cloneArray(universalSrc.getCert());
			FComment = universalSrc.getComment();
			FEmail = universalSrc.getEmail();
			FAuthRealm = universalSrc.getAuthRealm();
		}
	}
	
	@Override
	public obnorix.Base.TElCustomUser clone() {
		// Builds a user with the same name, then assign fills in every other field.
		TElUniversalUser res_Ref = new TElUniversalUser(this.getName());
		res_Ref.assign(this);
		return res_Ref;
	}
	
	public String getAuthRealm() {
		String result_Ref;
		result_Ref = this.FAuthRealm;
		return result_Ref;
	}
	
	public String getBasePath() {
		String result_Ref;
		result_Ref = FBasePath;
		return result_Ref;
	}
	
	/**
	 * Returns the stored array itself, so a caller that changes it changes this user; the same
	 * holds for getKeySecret and getSSHKey.
	 */
	public byte[] getCert() {
		byte[] buffer_Ref;
		buffer_Ref = this.FCert;
		return buffer_Ref;
	}
	
	public String getComment() {
		String result_Ref;
		result_Ref = this.FComment;
		return result_Ref;
	}
	
	@Override
	public void getData(byte[] [] buffer, int [] offset) {
		byte[] hashAlgBuf = SBConstants.getOIDByAlgorithm(this.FHashAlgorithm);
		
		// required size; reported even when the buffer is too small
		int pwLen = 0;
		pwLen = pwLen + estimateStringSize(this.FName);
		pwLen = pwLen + estimateStringSize(this.FPassword);
		pwLen = pwLen + estimateStringSize(this.FSalt);
		pwLen = pwLen + estimateStringSize(this.FBasePath);
		// The fixed additions (8, 4, 8, 12 and 4, so 36 bytes) sit between the variable terms. For
		// example, a 16-byte key secret, a 9-byte hash OID and null SSH key and cert add 25 bytes
		// to the 36 fixed bytes and the string estimates.
		pwLen = pwLen + 8;
		pwLen = pwLen + estimateStringSize(this.FPasswordHA1);
		pwLen = pwLen + 4;
		pwLen = pwLen + ((FKeySecret != null) ? FKeySecret.length : 0);
		pwLen = pwLen + 8;
		pwLen = pwLen + ((hashAlgBuf != null) ? hashAlgBuf.length : 0);
		pwLen = pwLen + 12;
		pwLen = pwLen + ((FSSHKey != null) ? FSSHKey.length : 0);
		pwLen = pwLen + 4;
		pwLen = IntMath.sumFour((FCert != null) ? FCert.length : 0, pwLen,
				estimateStringSize(this.FComment), estimateStringSize(this.FEmail));
		offset[0] = pwLen;
		if (((buffer[0] != null) ? buffer[0].length : 0) < pwLen) {
			return;
		}
		
		// The writers take the array and the running offset through one-element holders; buffer[0]
		// is refreshed after each call so the caller sees any array the writer left in the holder.
		byte[] [] bufTmp = new byte[1][];
		bufTmp[0] = buffer[0];
		int [] offsetTmp = new int[1];
		offsetTmp[0] = 0;
		writeStr(bufTmp, offsetTmp, this.FName);
		buffer[0] = bufTmp[0];
		writeStr(bufTmp, offsetTmp, this.FPassword);
		buffer[0] = bufTmp[0];
		writeStr(bufTmp, offsetTmp, this.FSalt);
		buffer[0] = bufTmp[0];
		writeStr(bufTmp, offsetTmp, this.FBasePath);
		buffer[0] = bufTmp[0];
		// The incoming limit is written before the outgoing one, and setData reads them back in
		// that same order.
		writeInt(bufTmp, offsetTmp, getIncomingSpeedLimit());
		buffer[0] = bufTmp[0];
		writeInt(bufTmp, offsetTmp, getOutgoingSpeedLimit());
		buffer[0] = bufTmp[0];
		writeStr(bufTmp, offsetTmp, this.FPasswordHA1);
		buffer[0] = bufTmp[0];
		writeBuf(bufTmp, offsetTmp, this.FKeySecret);
		buffer[0] = bufTmp[0];
		writeInt(bufTmp, offsetTmp, this.FPasswordLen);
		buffer[0] = bufTmp[0];
		// The hash algorithm is stored as its OID bytes rather than as the int, which setData maps
		// back through getAlgorithmByOID.
		writeBuf(bufTmp, offsetTmp, hashAlgBuf);
		buffer[0] = bufTmp[0];
		writeInt(bufTmp, offsetTmp, this.FOTPAlgorithm);
		buffer[0] = bufTmp[0];
		writeInt(bufTmp, offsetTmp, this.FOTPValue);
		buffer[0] = bufTmp[0];
		writeBuf(bufTmp, offsetTmp, this.FSSHKey);
		buffer[0] = bufTmp[0];
		writeBuf(bufTmp, offsetTmp, this.FCert);
		buffer[0] = bufTmp[0];
		writeStr(bufTmp, offsetTmp, this.FComment);
		buffer[0] = bufTmp[0];
		writeStr(bufTmp, offsetTmp, this.FEmail);
		buffer[0] = bufTmp[0];
		offset[0] = offsetTmp[0];
	}
	
	public String getEmail() {
		String result_Ref;
		result_Ref = FEmail;
		return result_Ref;
	}
	
	public int getHashAlgorithm() {
		int result_Ref;
		result_Ref = FHashAlgorithm;
		return result_Ref;
	}
	
	public int getIncomingSpeedLimit() {
		int result_Ref;
		result_Ref = FIncomingSpeedLimit;
		return result_Ref;
	}
	
	public byte[] getKeySecret() {
		byte[] buffer_Ref;
		buffer_Ref = FKeySecret;
		return buffer_Ref;
	}
	
	public int getOTPAlgorithm() {
		int result_Ref;
		result_Ref = this.FOTPAlgorithm;
		return result_Ref;
	}
	
	public int getOTPValue() {
		int result_Ref;
		result_Ref = this.FOTPValue;
		return result_Ref;
	}
	
	public int getOutgoingSpeedLimit() {
		int result_Ref;
		result_Ref = this.FOutgoingSpeedLimit;
		return result_Ref;
	}
	
	public String getPasswordHA1() {
		String result_Ref;
		result_Ref = this.FPasswordHA1;
		return result_Ref;
	}
	
	public int getPasswordLen() {
		int result_Ref;
		result_Ref = this.FPasswordLen;
		return result_Ref;
	}
	
	public byte[] getSSHKey() {
		byte[] buffer_Ref;
		buffer_Ref = this.FSSHKey;
		return buffer_Ref;
	}
	
	public void setAuthRealm(String newValue) {
		this.FAuthRealm = newValue;
	}
	
	public final void setBasePath(String newValue) {
		checkLocked();
		this.FBasePath = newValue;
	}
	
	public final void setCert(byte[] newValue) {
		FCert = SBBufferUtils.cloneArray(newValue);
	}
	
	public void setComment(String newValue) {
		this.FComment = newValue;
	}
	
	@Override
	public void setData(byte[] buffer, int bufLen) {
		byte[] hashAlg_Ref;
		int[] offset = new int[1];
		offset[0] = 0;
		this.FName = readStr(buffer, offset);
		this.FPassword = readStr(buffer, offset);
		this.FSalt = readStr(buffer, offset);
		FBasePath = readStr(buffer, offset);
		FIncomingSpeedLimit = readInt(buffer, offset);
		FOutgoingSpeedLimit = readInt(buffer, offset);
		FPasswordHA1 = readStr(buffer, offset);
		FKeySecret = readBuf(buffer, offset);
		FPasswordLen = readInt(buffer, offset);
		hashAlg_Ref = readBuf(buffer, offset);
		FOTPAlgorithm = readInt(buffer, offset);
		FOTPValue = readInt(buffer, offset);
		FSSHKey = readBuf(buffer, offset);
		FCert = readBuf(buffer, offset);
		FComment = readStr(buffer, offset);
		// the e-mail field is optional at the end of the data
		if (bufLen > offset[0]) {
			FEmail = readStr(buffer, offset);
		}
		// A missing or empty OID sets FHashAlgorithm to 32767 instead of looking it up.
		if (hashAlg_Ref != null && hashAlg_Ref.length > 0) {
			FHashAlgorithm = SBConstants.getAlgorithmByOID(hashAlg_Ref, false);
		}
		else {
			FHashAlgorithm = 32767;
		}
	}
	
	public void setEmail(String newValue) {
		this.FEmail = newValue;
	}
	
	public void setHashAlgorithm(int newValue) {
		this.FHashAlgorithm = newValue;
	}
	
	public final void setIncomingSpeedLimit(int newValue) {
		checkLocked();
		this.FIncomingSpeedLimit = newValue;
	}
	
	public final void setKeySecret(byte[] newValue) {
		FKeySecret = SBBufferUtils.cloneArray(newValue);
	}
	
	public void setOTPAlgorithm(int newValue) {
		this.FOTPAlgorithm = newValue;
	}
	
	public void setOTPValue(int newValue) {
		this.FOTPValue = newValue;
	}
	
	public final void setOutgoingSpeedLimit(int newValue) {
		checkLocked();
		this.FOutgoingSpeedLimit = newValue;
	}
	
	@Override
	public void setPassword(String newValue) {
		super.setPassword(newValue);
		String authRealm = "";
		// Realm rule: the user's own non-empty FAuthRealm wins. Otherwise the owner's realm is
		// used when the owner is a TElUniversalUsers, and the empty string is used when it is not.
		if (this.FAuthRealm == null || this.FAuthRealm.length() <= 0) {
			if (getOwner() instanceof TElUniversalUsers) {
				authRealm = ((TElUniversalUsers)getOwner()).getAuthRealm();
			}
		}
		else {
			authRealm = this.FAuthRealm;
		}
		
		FPasswordHA1 = calcHA1(this.getName(), authRealm, newValue);
	}
	
	public void setPasswordLen(int newValue) {
		this.FPasswordLen = newValue;
	}
	
	public final void setSSHKey(byte[] newValue) {
		this.FSSHKey = SBBufferUtils.cloneArray(newValue);
	}
	
	/**
	 * Typed wrapper whose invoke passes userName to the bound method and casts the result to
	 * TElUniversalUser; create uses it.
	 */
	public static final class __fpc_virtualclassmethod_pv_t219 extends VirtualClassMethodInvoker {
		public __fpc_virtualclassmethod_pv_t219(MethodRecord method) {
			super(method);
		}
		
		public __fpc_virtualclassmethod_pv_t219(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t219() {}
		
		public final TElUniversalUser invoke(String userName) {
			return (TElUniversalUser) invokeObjectFunc(new Object[]{userName});
		}
	}
}
