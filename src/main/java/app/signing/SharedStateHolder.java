package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.TElSharedResource;

/**
 * Holds an item list and a TElSharedResource, both created with the object and never replaced.
 */
public final class SharedStateHolder extends MessageBase {
	
	public final ArrayList items = new ArrayList();
	public final TElSharedResource lock = new TElSharedResource();

}
