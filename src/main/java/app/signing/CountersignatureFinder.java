package app.signing;

import obnorix.PKI.TElJAdESSignatureInfo;

/**
 * Walks countersignatures depth-first and returns the one reached when the
 * counter in {@link #depth} drops to zero; the counter is decremented for each
 * countersignature passed.
 */
public final class CountersignatureFinder {

	public int depth;	
	
	/**
	 * depth is shared across the recursion, so reset it before reusing an instance. With depth 0
	 * the first direct countersignature is returned. With depth 1 it is that one's first nested
	 * countersignature, or else the second direct one. Null means fewer were found.
	 */
	public final TElJAdESSignatureInfo findCountersignature( final TElJAdESSignatureInfo signatureInfo ){
		
		
		final int csigCount = signatureInfo.getCountersignatureCount();
		
		TElJAdESSignatureInfo found = null;
		
		int i = 0;
		
		if ( csigCount - 1 >= 0) {   
		    do {
                final TElJAdESSignatureInfo jAdESSignatureInfo = signatureInfo.getCountersignature(i); 
                if( depth == 0 )
                	return jAdESSignatureInfo;                
                this.depth=  this.depth - 1;
                found = findCountersignature( jAdESSignatureInfo );
                 
                if( null != found )
                	break;
                
            } while (++i != csigCount);
        }
		
		return found;
	}
}
