// Stand-in for the school server (own code written from the app's callers): one endpoint's code.
package schoolserver;

/** Answers one request; registered with SchoolServer.route(path, handler). */
public interface Handler {
    Resp handle(Req req) throws Exception;
}
