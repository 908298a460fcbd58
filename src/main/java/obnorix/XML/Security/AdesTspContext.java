/*
 * Copyable holder for two lists, TSPInfos and hiddenTSPInfos, with no logic added.
 */
package obnorix.XML.Security;

import app.crypto.support.Copyable;

import obnorix.Base.ArrayList;

final class AdesTspContext extends Copyable
{
    public ArrayList TSPInfos;
    public ArrayList hiddenTSPInfos;

    public AdesTspContext()
    {
    }
}
