/*
 * Event for documentLoaded whose cancel flag fireDocumentLoaded presets and then copies back after
 * the listener returns.
 */
package obnorix;

import java.util.EventObject;

public class XMLVerifierDocumentLoadedEvent extends EventObject  {

    public boolean cancel = false;


    public XMLVerifierDocumentLoadedEvent(Object aSource) { super(aSource); }

}
