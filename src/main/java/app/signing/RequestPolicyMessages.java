/*
 * Fixed table of request-policy error message strings, read by array position.
 */
package app.signing;

public abstract class RequestPolicyMessages {
    public static final String[] requestPolicyErrors = new String[] {
            "Unsupported keep-alive policy",
            "Wrong request filter string format"
    };
}
