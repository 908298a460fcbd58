/*
 * Declares one callback carrying an ID, a subject and arbitrary data.
 */
package app.signing;

public interface SupercoreListener
{
    public void fireSupercoreIntercept(int supercoreID, String subject, Object data);
}
