// Stand-in for the school server (own code written from the app's callers): the student screens' endpoints of
// issue 5 (teachers, classmates, birthdays, transport and the image gallery the student, teacher and admin share).
package schoolserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StudentMoreEndpoints {
    static void register() {
        SchoolServer.route("api_new/student/app-class-teacher-view.php", StudentMoreEndpoints::classTeachers);
        SchoolServer.route("api_new/student/app-myclass-mate.php", StudentMoreEndpoints::classmates);
        SchoolServer.route("api_new/student/app-birthday-view.php", StudentMoreEndpoints::birthdays);
        SchoolServer.route("api_new/student/app-busDetail.php", StudentMoreEndpoints::busDetail);
        SchoolServer.route("api_new/admin/app-image_head.php", StudentMoreEndpoints::imageHeads);
        SchoolServer.route("api_new/admin/app-image-view.php", StudentMoreEndpoints::images);
    }

    /**
     * GET app-class-teacher-view.php?class=&session=[&section=]: the class teacher (with the subjects it teaches
     * the class) and the subject teachers. Without a section (Communicate) the class's first section answers.
     */
    static Resp classTeachers(Req req) {
        String cls = req.param("class"), session = req.param("session"), section = req.param("section");
        if (section.isEmpty())
            section = SchoolServer.one("SELECT section FROM class_sections WHERE class = ? ORDER BY section", cls);
        List<Map<String, Object>> subjects = SchoolServer.rows(
                "SELECT t.idno, t.name, 'media/photo/' || t.photo AS photo, ts.subject FROM teacher_subjects ts"
                        + " JOIN teachers t ON t.idno = ts.teacher_idno LEFT JOIN subjects s ON s.class = ts.class AND s.subject = ts.subject"
                        + " WHERE ts.class = ? AND ts.section = ? AND ts.session = ? ORDER BY s.ord, ts.subject",
                cls, section, session);
        Map<String, Object> ct = SchoolServer.row("SELECT t.idno, t.name, 'media/photo/' || t.photo AS photo FROM class_teachers c"
                + " JOIN teachers t ON t.idno = c.teacher_idno WHERE c.class = ? AND c.section = ? AND c.session = ?", cls, section, session);
        if (ct == null && subjects.isEmpty()) return Resp.fail("No teacher found for this class");
        Object classTeacher = "";
        if (ct != null) {
            List<String> taught = new ArrayList<String>();
            for (Map<String, Object> s : subjects) if (s.get("idno").equals(ct.get("idno"))) taught.add((String) s.get("subject"));
            classTeacher = Resp.map("name", ct.get("name"), "photo", ct.get("photo"), "subject", String.join(", ", taught));
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : subjects) list.add(Resp.map("name", s.get("name"), "photo", s.get("photo"), "subject", s.get("subject")));
        return Resp.ok(Resp.map("class_teacher", classTeacher, "subject_teacher", list));
    }

    /** GET app-myclass-mate.php?class=&session=&section=: the students of the class and section, by roll number. */
    static Resp classmates(Req req) {
        List<Map<String, Object>> r = SchoolServer.rows("SELECT name, section, 'media/photo/' || photo AS photo FROM students"
                + " WHERE class = ? AND section = ? AND session = ? AND NOT cancelled ORDER BY CAST(fincome AS INT), name",
                req.param("class"), req.param("section"), req.param("session"));
        return r.isEmpty() ? Resp.fail("No classmate found") : Resp.ok(r);
    }

    /** GET app-birthday-view.php?session=: the session's students by class, each class in birthday order. */
    static Resp birthdays(Req req) {
        List<Map<String, Object>> r = SchoolServer.rows("SELECT s.class, s.name, s.dob AS bday, s.section, 'media/photo/' || s.photo AS photo"
                + " FROM students s JOIN classes c ON c.name = s.class WHERE s.session = ? AND NOT s.cancelled AND s.dob IS NOT NULL"
                + " ORDER BY c.ord, MONTH(s.dob), DAY_OF_MONTH(s.dob), s.name", req.param("session"));
        if (r.isEmpty()) return Resp.fail("No birthday found");
        Map<Object, List<Object>> byClass = new LinkedHashMap<Object, List<Object>>();
        for (Map<String, Object> s : r) {
            Object cls = s.remove("class");
            if (!byClass.containsKey(cls)) byClass.put(cls, new ArrayList<Object>());
            byClass.get(cls).add(s);
        }
        List<Object> data = new ArrayList<Object>();
        for (Map.Entry<Object, List<Object>> e : byClass.entrySet()) data.add(Resp.map("class", e.getKey(), "students", e.getValue()));
        return Resp.ok(data);
    }

    /** GET app-busDetail.php?idno=&session=&school_id=: the student's stop, bus, driver, conductor and in-charge. */
    static Resp busDetail(Req req) {
        Map<String, Object> r = SchoolServer.row("SELECT st.stop_name || ' (' || st.pickup_time || ')' AS pickup_root, b.bus_name, b.bus_root,"
                + " b.bus_no, b.incharge_name, b.incharge_no, b.driver_name, b.driver_no, b.conductor_name, b.conductor_no"
                + " FROM students s JOIN bus_stops st ON st.id = s.stop_id JOIN buses b ON b.id = st.bus_id"
                + " WHERE s.idno = ? AND s.session = ? AND CAST(s.school_id AS VARCHAR) = ?",
                req.param("idno"), req.param("session"), req.param("school_id"));
        return r == null ? Resp.fail("Transport facility is not taken") : Resp.ok(r);
    }

    /** GET app-image_head.php: the gallery's events of the current session. */
    static Resp imageHeads(Req req) {
        List<Map<String, Object>> r = SchoolServer.rows("SELECT CAST(id AS VARCHAR) AS id, head FROM gallery_heads WHERE session = ? ORDER BY id",
                SchoolServer.currentSession());
        return r.isEmpty() ? Resp.fail("No event found") : Resp.ok(r);
    }

    /** GET app-image-view.php: every image of the current session with its event's head (image_name = its served path). */
    static Resp images(Req req) {
        List<Map<String, Object>> r = SchoolServer.rows("SELECT h.head, 'media/gallery/' || i.image_name AS image_name FROM gallery_images i"
                + " JOIN gallery_heads h ON h.id = i.head_id WHERE i.session = ? ORDER BY i.id", SchoolServer.currentSession());
        return r.isEmpty() ? Resp.fail("No image found") : Resp.ok(r);
    }
}
