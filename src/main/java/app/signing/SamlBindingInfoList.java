/*
 * Concrete LockableList whose newInstance makes another SamlBindingInfoList. The inherited clone
 * therefore keeps this type, and copyFrom then deep-copies each element through the base
 * implementation.
 */
package app.signing;

public final class SamlBindingInfoList extends app.signing.LockableList
{
    public SamlBindingInfoList()
    {
    }

    @Override
    public app.signing.LockableList newInstance()
    {
        return new SamlBindingInfoList();
    }

    @Override
    public app.signing.CloneableState createElement()
    {
        throw null;
    }

    @Override
    public void copyFrom(app.signing.LockableList x)
    {
        // Only another SamlBindingInfoList can be copied from; any other list type throws.
        if (x instanceof app.signing.SamlBindingInfoList)
        {
            // The base copy clears this list and adds copies made with newInstance plus copyFrom.
            super.copyFrom(x);
        }
        else
        {
            throw app.signing.ValueUtils.exInvalidCloneableType();
        }
    }
}
