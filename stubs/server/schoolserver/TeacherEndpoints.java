// Stand-in for the school server (own code written from the app's callers): the teacher screens' endpoints (issue 7).
package schoolserver;

class TeacherEndpoints {
    static void register() {}
}
