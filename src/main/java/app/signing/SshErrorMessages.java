/*
 * Fixed table of five SSH error message texts, looked up by array position.
 */
package app.signing;

public abstract class SshErrorMessages {
    public static final String[] messages ={ 
        "Failed to loaded the trusted keys", 
        "Other operation is in progress", 
        "Command execution failed", 
        "Failed to read data from the connection", 
        "Failed to write data to the connection" };
}
