/*
 * Adapts an XML verifier for XAdES by installing a reference resolver bound to this component and
 * a new XAdES processor, then firing an intercept event named after the component.
 */
package app.signing;

import obnorix.XML.Security.TElXAdESVerifier;
import obnorix.XML.Security.TElXMLVerifier;
import obnorix.XML.Security.TSBXMLResolveReferenceEvent;

public final class XAdESVerifierAdapter extends XmlVerifierEngine {
    public XAdESVerifierAdapter(Object owner, Object documentHandler) {
        super(owner, documentHandler);
        this.componentName = "XAdESVerifier";
    }

    @Override
    public final void setListener(Object listener) {
        this.fallbackListener = null;

        if (listener instanceof ExtendedListener)
            this.eventListener = (ExtendedListener) listener;
    }

    @Override
    public final void attachResolver(TElXMLVerifier verifier) {
        verifier.setOnResolveReference(new TSBXMLResolveReferenceEvent(this));
        verifier.setXAdESProcessor(new TElXAdESVerifier(null));
        // The processor must be set first because it is read back here. Passing it to setListener
        // clears fallbackListener and adopts the processor as eventListener only if it is an
        // ExtendedListener.
        this.setListener(verifier.getXAdESProcessor());
        String componentName = this.componentName;
        String eventName;
        if (componentName != null) {
            eventName = componentName.concat(".AfterPrepareVerifier.XAdESVerifier");
        } else {
            eventName = ".AfterPrepareVerifier.XAdESVerifier";
        }
        this.fireIntercept(0, eventName, verifier.getXAdESProcessor());
    }
}
