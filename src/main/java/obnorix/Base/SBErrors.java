/*
 * Lazily creates one shared TElErrorList of code-to-description entries under the SBUtils global
 * lock, checking for null again inside the lock; both public entry points call initializeErrors
 * first.
 */
package obnorix.Base;

public final class SBErrors {
	static TElErrorList G_Errors;
	
    public static final String getErrorDescription(int aErrorCode) {
    	initializeErrors();
    	return G_Errors.getDescription(aErrorCode);
    }
    
    public static final void initializeErrors() {
		if (G_Errors == null)
		{
			SBUtils.acquireGlobalLock();
			try {
				if (G_Errors == null) {
					SBUtils.registerGlobalObject(G_Errors=new TElErrorList());
				}
			} finally {
				SBUtils.releaseGlobalLock();
			}
		}
    }
    
    /**
     * Adds aLastType - aFirstType + 1 entries, so 10..12 reads aErrorList[0..2]; nothing is added
     * if aLastType < aFirstType.
     */
    public static final void registerErrors(String[] aErrorList, int aFirstType, int aLastType) {
    	initializeErrors();
    	int cnt = aLastType - aFirstType;
    	if (cnt >= 0) {
    		int index = -1;
    		do { 
    			index++;
    			G_Errors.add(aFirstType + index, aErrorList[index]);
    		} while(cnt > index);
    	}
    }
}
