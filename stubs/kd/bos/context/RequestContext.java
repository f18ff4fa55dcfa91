// Stand-in for the platform's sign-in context: the signed-in user is the OS user.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserName() {
        return System.getProperty("user.name");
    }
}
