/*
 * Wraps a PgpUserIdHolder and exposes its user ID name. clone gives the copy its own holder, made
 * by newInstance and filled by copyFrom, instead of sharing this one.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.PgpUserIdHolder;

import obnorix.PGP.TElPGPUserID;

public  class PGPUser  implements Cloneable {
    private PgpUserIdHolder holder;
    public PGPUser() {
        holder = new PgpUserIdHolder();
    }
    @Override
    public Object clone() {
        CloneableState copy;
        copy = this.holder.newInstance();
        copy.copyFrom(this.holder);
        return new obnorix.PGPUser((PgpUserIdHolder) copy);
    }
    public PGPUser(PgpUserIdHolder holder) {
        this.holder = holder;
    }
    /**
     * Reflects the User ID value.
     */
    public String getUsername() {
        TElPGPUserID userId;
        userId = this.holder.userId;
        // An absent user ID yields an empty string, not null.
        return (userId != null)? userId.getName() : "";
    }
    public PgpUserIdHolder getHolder() {
        return holder;
    }
}
