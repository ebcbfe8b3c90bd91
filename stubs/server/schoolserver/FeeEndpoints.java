// Stand-in for the school server (own code written from the app's callers): the fee and payment endpoints (issue 6).
package schoolserver;

class FeeEndpoints {
    static void register() {}
}
