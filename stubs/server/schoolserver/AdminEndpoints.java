// Stand-in for the school server (own code written from the app's callers): the admin screens' endpoints (issue 8).
package schoolserver;

class AdminEndpoints {
    static void register() {}
}
