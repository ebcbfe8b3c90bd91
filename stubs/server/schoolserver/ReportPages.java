// Stand-in for the school server (own code written from the app's callers): the admin report pages shown in WebViews (issue 9).
package schoolserver;

class ReportPages {
    static void register() {}
}
