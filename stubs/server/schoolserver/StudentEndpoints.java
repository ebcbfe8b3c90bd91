// Stand-in for the school server (own code written from the app's callers): the student screens' endpoints (issues 4 and 5).
package schoolserver;

class StudentEndpoints {
    static void register() {}
}
