/*
 * Exposes a TElKMIPRevocationReason as a named KMIP attribute. The base class handles the
 * attribute envelope through loadFromBaseNode and super.saveToNode. The value child is delegated
 * to the embedded reason in attribute mode, so that child is tagged as an attribute value. Both
 * load and save require isSet, which needs the base attribute and the reason to be set.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElKMIPRevocationReasonAttribute extends TElKMIPAttribute
{
    protected TElKMIPRevocationReason FRevocationReason;

    public TElKMIPRevocationReasonAttribute()
    {
        super();

        FName = "Revocation Reason";
        FReadOnly = true;
        FRevocationReason = new TElKMIPRevocationReason();
    }

    /**
     * setReasonCode throws for codes outside 1 to 8 after the reason object already exists.
     */
    public TElKMIPRevocationReasonAttribute(int code, String message)
    {
        this();

        FRevocationReason.setReasonCode(code);
        FRevocationReason.setMessage(message);
    }

    @Override
    public void Destroy()
    {
        // freeAndNil gets a one-element array, and the field is read back from slot 0 afterwards,
        // so whatever the call leaves there becomes the new field value.
        Object[] reasonRef = {FRevocationReason};
        SBUtils.freeAndNil(reasonRef);
        FRevocationReason = (TElKMIPRevocationReason) reasonRef[0];
        super.Destroy();
    }

    @Override
    public void assign(TElKMIPAttribute base)
    {
        // The type check comes before super.assign, so a wrong type leaves this object unchanged.
        if (!(base instanceof TElKMIPRevocationReasonAttribute))
            throw new EElKMIPError("Invalid type cast");

        super.assign(base);

        // Copies into this object's own reason instead of sharing the source's instance.
        FRevocationReason.assign(((TElKMIPRevocationReasonAttribute) base).FRevocationReason);
    }

    @Override
    public void clear()
    {
        super.clear();

        FRevocationReason.clear();
    }

    public final String getMessage()
    {
        return FRevocationReason.getMessage();
    }

    public final int getReasonCode()
    {
        return FRevocationReason.getReasonCode();
    }

    @Override
    public boolean isSet()
    {
        return super.isSet() && FRevocationReason.isSet();
    }

    @Override
    public void loadFromNode(TElKMIPNode node)
    {
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
            throw new EElKMIPError("Wrong Tag Name");

        clear();
        // loadFromBaseNode gives the child index of the value node, and a negative result rejects
        // the attribute.
        int valuepos = loadFromBaseNode(node);
        if (valuepos < 0)
            throw new EElKMIPError("Invalid Attribute");

        TElKMIPNode str = node.getChildNode(valuepos);
        // true makes the reason expect the attribute-value tag rather than the revocation-reason
        // tag.
        FRevocationReason.loadFromNode(str, true);

        if (!isSet())
            throw new EElKMIPError("Invalid Attribute");
    }

    @Override
    public void saveToNode(TElKMIPNode node, boolean explicit)
    {
        if (!isSet())
            throw new EElKMIPError("Invalid Attribute");

        super.saveToNode(node, explicit);

        // Appends a child and keeps its position; the reason then fills that child with its tag
        // and fields.
        int structpos = node.addChildNode(null);
        FRevocationReason.saveToNode(node.getChildNode(structpos), true);
    }

    public final void setMessage(String value)
    {
        FRevocationReason.setMessage(value);
    }

    public final void setReasonCode(int value)
    {
        FRevocationReason.setReasonCode(value);
    }
}
