// Stand-in for the school server (own code written from the app's callers): the standalone start.
package schoolserver;

/** Starts the school server replacement (ports 80 and 443 on 127.0.0.1) and blocks. */
public class Main {
    public static void main(String[] args) throws Exception {
        SchoolServer.start();
        System.out.println("School server replacement listening on 127.0.0.1:" + SchoolServer.httpPort()
                + (SchoolServer.httpsPort() > 0 ? " and :" + SchoolServer.httpsPort() + " (https)" : ""));
        Thread.currentThread().join();
    }
}
