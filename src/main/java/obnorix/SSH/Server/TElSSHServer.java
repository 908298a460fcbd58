package obnorix.SSH.Server;
import obnorix.SSH.TElSSHClass;
public class TElSSHServer extends TElSSHClass {
}
