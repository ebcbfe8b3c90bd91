// Stand-in for the school server (own code written from the app's callers): the admin's student and teacher portals
// (the teacher list, and logging in as a student or teacher through app-login-admin) (issue 9).
package schoolserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class PortalEndpoints {
    static void register() {
        SchoolServer.route("api_new/faculty/app-teacher-list.php", PortalEndpoints::teachers);
        SchoolServer.route("api_new/admin/app-login-admin.php", PortalEndpoints::loginAs);
    }

    /** GET faculty/app-teacher-list.php?session=: [{name, fname, subject (what they teach that session), mobile}]. */
    static Resp teachers(Req req) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> r : SchoolServer.rows("SELECT t.name, t.fname, t.mobile,"
                + " LISTAGG(DISTINCT ts.subject, ', ') WITHIN GROUP (ORDER BY ts.subject) AS subject FROM teachers t"
                + " LEFT JOIN teacher_subjects ts ON ts.teacher_idno = t.idno AND ts.session = ?"
                + " GROUP BY t.idno, t.name, t.fname, t.mobile ORDER BY t.idno", req.q("session")))
            list.add(Resp.map("name", r.get("name"), "fname", r.get("fname"), "subject", r.get("subject"), "mobile", r.get("mobile")));
        if (list.isEmpty()) return Resp.fail("No teacher found");
        return Resp.ok(list);
    }

    /**
     * GET admin/app-login-admin.php?user_type=student|teacher&login_id=&session=: the admin opens a student's (by
     * admission number or id) or a teacher's (by mobile or id) account; the same data as their own login, no password asked.
     */
    static Resp loginAs(Req req) {
        String type = req.q("user_type"), id = req.q("login_id").trim(), session = req.q("session").trim();
        if (id.isEmpty() || session.isEmpty()) return Resp.fail("Login id and session is required");
        if (SchoolServer.one("SELECT name FROM sessions WHERE name = ?", session) == null) return Resp.fail("Invalid session");
        if (type.equals("student")) {
            Map<String, Object> r = SchoolServer.row("SELECT * FROM students WHERE (admissionno = ? OR idno = ?) AND session = ?",
                    id, id, session);
            if (r == null) return Resp.fail("No student found in session " + session);
            if (Boolean.TRUE.equals(r.get("cancelled"))) return Resp.fail("This admission has been cancelled");
            return Resp.ok(CoreEndpoints.studentData(r));
        } else if (type.equals("teacher")) {
            Map<String, Object> r = SchoolServer.row("SELECT * FROM teachers WHERE mobile = ? OR idno = ?", id, id);
            if (r == null) return Resp.fail("No teacher found");
            return Resp.ok(CoreEndpoints.teacherData(r, session));
        }
        return Resp.fail("Please select user type");
    }
}
