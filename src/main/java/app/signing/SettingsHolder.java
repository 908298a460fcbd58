/*
 * Settings record of two strings, two flags and a nested SamlIdentifierData. It starts at defaults
 * and can be copied from another SettingsHolder.
 */
package app.signing;

public final class SettingsHolder  extends CloneableState {

    public final SamlIdentifierData nested = new SamlIdentifierData();

    public String title;
    public String subject;
    public boolean enabled;
    public boolean required;

    public SettingsHolder() {
        resetToDefaults();
    }

    @Override public final CloneableState newInstance() { return new SettingsHolder(); }

    @Override
    public final void copyFrom(CloneableState src) {
        // Sources of another type go to ValueUtils.throwInvalidObjectType. The nested data is
        // copied into the existing final nested object rather than replaced.
        if (!(src instanceof SettingsHolder)) ValueUtils.throwInvalidObjectType();
        SettingsHolder typed = (SettingsHolder)src;
        this.nested.copyFrom(typed.nested);
        this.title = typed.title;
        this.subject = typed.subject;
        this.enabled = typed.enabled;
        this.required = typed.required;
    }

    public final void resetToDefaults() {
        this.nested.reset();
        this.title = "";
        this.subject = "";
        this.enabled = false;
        this.required = false;
    }
}
