/*
 * Holds one name=value attribute of a directory property line, as loadFromStream builds from the
 * pieces after the first ';'; both fields start as empty strings.
 */
package obnorix.DAV;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElDirInfoAttribute extends TSBBaseObject {
    protected String FName;
    protected String FValue;

    static {
        fpc_init_typed_consts_helper();
    }

    @SuppressWarnings("deprecation")
    public TElDirInfoAttribute() {
        super();
        this.FValue = this.FName = SBStrUtils.EmptyString;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Both strings go through one-element arrays and take back whatever releaseString leaves in
     * each slot before the base class is destroyed.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void Destroy() {
        String[] nameRef = {this.FName};
        SBUtils.releaseString(nameRef);
        this.FName = nameRef[0];
        String[] valueRef = {this.FValue};
        SBUtils.releaseString(valueRef);
        this.FValue = valueRef[0];
        super.Destroy();
    }

    public String getName() {
        return this.FName;
    }

    public String getValue() {
        return this.FValue;
    }

    public void setName(String value) {
        this.FName = value;
    }

    public void setValue(String value) {
        this.FValue = value;
    }
}
