package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElUniversalUser;

/**
 * Holds one user account copy, plus optional raw bytes and the collection it came from.
 */
public final class UserCredentials extends app.signing.CloneableState
{
    public TElUniversalUser user;

    public byte[] rawData;

    public UserCollection userSource;

    public UserCredentials()
    {
        // Starts as a user named "anonymous", with rawData null.
        this.user = new TElUniversalUser("anonymous");
        this.userSource = null;
    }

    @Override
    public app.signing.CloneableState newInstance()
    {
        return new UserCredentials();
    }

    @Override
    public void copyFrom(app.signing.CloneableState x)
    {
        UserCredentials creds;
        if (x instanceof UserCredentials)
        {
            creds = (UserCredentials)x;
            this.setUser(creds.user);
            // rawData gets its own array copy, while userSource is shared by reference.
            this.rawData = SBBufferUtils.cloneArray(creds.rawData);
            this.userSource = creds.userSource;
        }
        else
        {
            throw app.signing.ValueUtils.exInvalidCloneableType();
        }
    }

    /** Replaces the user credentials with a copy of the given user.
     * @param newUser An instance of the \link TElUniversalUser\endlink object that holds new property values.
     */
    public void setUser(TElUniversalUser newUser)
    {
        // newUser must not be null, because calling getName on it throws a NullPointerException.
        TElUniversalUser usr = newUser;
        if (this.user != null)
        {
            this.user = null;
        }

        // A fresh object receives the values, so later changes to the caller's user do not reach
        // this one.
        this.user = new TElUniversalUser(usr.getName());
        this.user.assign(usr);
    }

    /** Returns the password, prefixed with "salt:" when a salt is set; null parts count as empty. */
    public String getCredentials()
    {
        if (SBStrUtils.stringIsEmpty(this.user.getSalt()))
        {
            return this.user.getPassword();
        }
        else
        {
            String salt = this.user.getSalt();
            String password = this.user.getPassword();
            // Example: salt "ab" and password "pw" give "ab:pw".
            return (salt == null ? ":" : salt + ":") + (password == null ? "" : password);
        }
    }
}
