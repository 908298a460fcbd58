/*
 * Describes one SAML endpoint either by default values or by an attached TElSAMLEndpoint.
 * getBinding, getPriority and getLocation read the endpoint when one is set and fall back to the
 * default fields otherwise. copyFrom copies every field, sharing the endpoint object with the
 * source rather than cloning it.
 */
package app.signing;

import obnorix.SAML.TElSAMLEndpoint;

public final class SamlEndpointSettings extends CloneableState {
    public int defaultBinding;
    public int binding;
    public String defaultLocation;
    public int defaultPriority;
    public int order;
    public String label;
    public TElSAMLEndpoint endpoint;

    public SamlEndpointSettings() {
        reset();
    }

    /**
     * With endpoint null after reset, the getters return binding 3, priority -1 and an empty
     * location.
     */
    public final void reset() {
        this.defaultBinding = 3;
        this.binding = -1;
        this.defaultLocation = "";
        this.defaultPriority = -1;
        this.order = 0;
        this.label = "";
        this.endpoint = null;
    }

    /**
     * The endpoint's binding is narrowed to short and converted by SamlHelper.flagToBinding; the
     * binding field is not read here.
     */
    public final int getBinding() {
        return (this.endpoint != null) ? SamlHelper.flagToBinding((short) this.endpoint.getBinding()) : this.defaultBinding;
    }

    public final int getPriority() {
        return (this.endpoint != null) ? this.endpoint.getPriority() : this.defaultPriority;
    }

    public final String getLocation() {
        return (this.endpoint != null) ? this.endpoint.getLocation() : this.defaultLocation;
    }

    @Override
    public final void copyFrom(CloneableState source) {
        if (!(source instanceof SamlEndpointSettings)) ValueUtils.throwInvalidObjectType();
        this.defaultBinding = ((SamlEndpointSettings) source).defaultBinding;
        this.binding = ((SamlEndpointSettings) source).binding;
        this.defaultLocation = ((SamlEndpointSettings) source).defaultLocation;
        this.defaultPriority = ((SamlEndpointSettings) source).defaultPriority;
        this.order = ((SamlEndpointSettings) source).order;
        this.label = ((SamlEndpointSettings) source).label;
        this.endpoint = ((SamlEndpointSettings) source).endpoint;
    }

    @Override
    public final CloneableState newInstance() {
        return new SamlEndpointSettings();
    }
}
