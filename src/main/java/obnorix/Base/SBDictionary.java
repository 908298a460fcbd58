package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBDictionary {
	static final String SInvalidParameter = "Invalid parameter";
	static int[] SmallPrimes;
	
	
	
	static {
		SmallPrimes = new int[72];
		ArrayHelper.fillInts("", SmallPrimes, 72);
	}
}
