/*
 * Adds to HttpEventListener one callback that takes an int handle.
 */
package app.signing;

public interface DynamicDataListener extends HttpEventListener
{
    void fireDynamicDataNeeded(int handle);
}
