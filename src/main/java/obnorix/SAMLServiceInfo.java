/*
 * Wraps one SamlEndpointSettings and reads binding, entity ID, location, priority, service and
 * service index from it. Some values come from accessor methods and others from raw fields. The
 * service index and priority setter prefer an attached TElSAMLEndpoint and fall back to fields of
 * the settings when none is attached. clone gives the copy its own settings object via newInstance
 * and copyFrom; the other constructor shares the caller's.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.SamlEndpointSettings;

import obnorix.SAML.TElSAMLEndpoint;

public class SAMLServiceInfo implements Cloneable {
    /**
     * Binding codes 0 to 5; nothing in this class compares getBindingType's result with them.
     */
    public static final int csbtNone = 0;
    public static final int csbtSOAP = 1;
    public static final int csbtPAOS = 2;
    public static final int csbtRedirect = 3;
    public static final int csbtPOST = 4;
    public static final int csbtArtifact = 5;

    private SamlEndpointSettings serviceInfo;

    public SAMLServiceInfo() {
        serviceInfo = null;
        serviceInfo = new SamlEndpointSettings();
    }

    @Override
    public Object clone() {
        SamlEndpointSettings origObject = serviceInfo;
        CloneableState copyObject = origObject.newInstance();
        copyObject.copyFrom(origObject);
        return new SAMLServiceInfo((SamlEndpointSettings) copyObject);
    }

    public int getBindingType() {
        return serviceInfo.getBinding();
    }

    public String getEntityID() {
        // The entity ID is read from the label field.
        return serviceInfo.label;
    }

    public String getLocation() {
        return serviceInfo.getLocation();
    }

    public int getPriority() {
        return serviceInfo.getPriority();
    }

    public int getService() {
        // The service value is read from the order field.
        return serviceInfo.order;
    }

    public int getServiceIndex() {
        TElSAMLEndpoint endpoint = serviceInfo.endpoint;
        // Prefers the endpoint's own index: with no endpoint and binding field 3 it returns 3,
        // with an endpoint whose index is 1 it returns 1 whatever binding holds.
        return endpoint != null ? endpoint.get_Index() : serviceInfo.binding;
    }

    /**
     * With an endpoint attached the priority goes to it; otherwise it is kept as defaultPriority.
     * OperationException is rethrown as ObnoRixException.
     */
    public void setPriority(int value) throws ObnoRixException {
        try {
            TElSAMLEndpoint endpoint = serviceInfo.endpoint;
            if (endpoint != null) {
                endpoint.setPriority(value);
            } else {
                serviceInfo.defaultPriority = value;
            }
        } catch (OperationException err) {
            throw new ObnoRixException(err);
        }
    }

    /**
     * Stores the caller's reference without copying, so setPriority here also changes the caller's
     * settings.
     */
    public SAMLServiceInfo(SamlEndpointSettings setter) {
        serviceInfo = setter;
    }

    public SamlEndpointSettings getServiceInfo() {
        return serviceInfo;
    }
}
