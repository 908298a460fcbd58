/*
 * Declares a container of auth handlers: they are added, removed and read back by index, and the
 * container exposes an associated control.
 */
package obnorix.SSH;

public interface IElSSHAuthHandlerContainer {

    public void addAuthHandler(obnorix.SSH.TElSSHAuthHandler obj);

    public TElSSHAuthHandler getAuthHandler(int i);

    public TElSSHClass getControl();

    public void removeAuthHandler(obnorix.SSH.TElSSHAuthHandler obj);
}
