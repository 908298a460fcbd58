package obnorix.KMIPCommon;

import java.util.Date;

/*
'
'     Message attribute of the Date & Time type
'     <br/><br/>
'     This class implements the abstraction of the Activation Date Attribute
'     of the KMIP message.
'     <br/><br/>
'     This attribute is readonly.
'     <br/><br/>
'     
*/
public class TElKMIPActivationDateAttribute extends TElKMIPDateTimeAttribute {

    public TElKMIPActivationDateAttribute() {
        super();
        FName = "Activation Date";
        FReadOnly = true;
    }

    public TElKMIPActivationDateAttribute(Date Value) {
        // Chains to this() so the name and read-only flag are in place before setValue runs.
        this();
        setValue(Value);
    }

}
