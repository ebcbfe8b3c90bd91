// Stand-in for the school server (own code written from the app's callers): the student screens' endpoints (issues 4 and 5).
package schoolserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class StudentEndpoints {
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    static void register() {
        SchoolServer.route("api_new/student/app-student-profile-update.php", StudentEndpoints::profileUpdate);
        SchoolServer.route("api_new/student/app-attendence.php", StudentEndpoints::attendance);
        SchoolServer.route("api_new/student/app-homework.php", StudentEndpoints::homework);
        SchoolServer.route("api_new/student/app-notice.php", StudentEndpoints::notices);
        SchoolServer.route("api_new/student/result_term1.php", r -> resultPage(r, 1));
        SchoolServer.route("api_new/student/result_term2.php", r -> resultPage(r, 2));
        SchoolServer.route("api_new/student/result_final.php", r -> resultPage(r, 3));
        SchoolServer.route("api_new/student/app-syllabus-view.php", r -> images(r, "syllabus"));
        SchoolServer.route("api_new/student/app-timetable-view.php", r -> images(r, "timetable"));
        SchoolServer.route("api_new/student/app-performance-view-student.php", StudentEndpoints::performance);
        SchoolServer.route("api_new/student/app-change-password.php", StudentEndpoints::changePassword);
    }

    static Map<String, Object> student(String idno) {
        return SchoolServer.row("SELECT * FROM students WHERE idno = ?", idno);
    }

    /** A stored file as the absolute URL the app loads as is, or "NA". */
    static String fileUrl(Object file) {
        String f = String.valueOf(file);
        return f.isEmpty() || f.equalsIgnoreCase("NA") ? "NA" : SchoolServer.BASE + f;
    }

    /** POST app-student-profile-update.php, form field json = {id, image_name, image (Base64 JPEG)}. */
    static Resp profileUpdate(Req req) {
        Map<String, Object> j = req.json();
        String id = Req.str(j.get("id")), name = Req.str(j.get("image_name")), image = Req.str(j.get("image"));
        if (student(id) == null) return Resp.fail("Invalid student");
        if (name.isEmpty() || name.contains("/") || name.contains("..") || image.isEmpty()) return Resp.fail("Image is required");
        SchoolServer.saveMedia("media/photo/" + name, Base64.getMimeDecoder().decode(image));
        SchoolServer.update("UPDATE students SET photo = ? WHERE idno = ?", name, id);
        return Resp.okMsg("Profile photo updated successfully");
    }

    /** GET app-attendence.php?idno&session: per month of the session, the day marks and the counts. */
    static Resp attendance(Req req) {
        Map<String, Object> s = SchoolServer.row("SELECT start_date, end_date FROM sessions WHERE name = ?", req.q("session"));
        if (student(req.q("idno")) == null || s == null) return Resp.fail("No attendance found");
        Map<String, String> marks = new LinkedHashMap<String, String>();
        for (Map<String, Object> r : SchoolServer.rows("SELECT adate, att FROM attendance WHERE idno = ? AND session = ?",
                req.q("idno"), req.q("session")))
            marks.put(String.valueOf(r.get("adate")), String.valueOf(r.get("att")));
        Set<String> holidays = new HashSet<String>(SchoolServer.list("SELECT hdate FROM holidays WHERE session = ?", req.q("session")));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        LocalDate end = LocalDate.parse(String.valueOf(s.get("end_date")));
        for (LocalDate m = LocalDate.parse(String.valueOf(s.get("start_date"))).withDayOfMonth(1); !m.isAfter(end); m = m.plusMonths(1)) {
            Map<String, Object> days = new LinkedHashMap<String, Object>();
            int present = 0, absent = 0, leave = 0, holiday = 0;
            for (LocalDate d = m; d.getMonth() == m.getMonth(); d = d.plusDays(1)) {
                String att = marks.get(d.toString());
                if (att == null && (d.getDayOfWeek().getValue() == 7 || holidays.contains(d.toString()))) att = "H";
                if (att == null) continue;
                days.put(String.valueOf(d.getDayOfMonth()), Resp.map("att", att));
                if (att.equals("P")) present++;
                else if (att.equals("A")) absent++;
                else if (att.equals("L")) leave++;
                else holiday++;
            }
            data.put(m.toString().substring(0, 7), Resp.map("year", String.valueOf(m.getYear()),
                    "month", m.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH), "days", days,
                    "attendance_counts", Resp.map("present", present, "absent", absent, "leave", leave,
                            "holidays", holiday, "total", present + absent + leave)));
        }
        return Resp.ok(data);
    }

    /** GET app-homework.php?idno&session: the homework of the student's class and section, by date (dd-MM-yyyy). */
    static Resp homework(Req req) {
        Map<String, Object> st = student(req.q("idno"));
        if (st == null) return Resp.fail("Invalid student");
        Map<String, List<Object>> byDate = new LinkedHashMap<String, List<Object>>();
        for (Map<String, Object> r : SchoolServer.rows("SELECT * FROM homework WHERE class = ? AND section = ? AND session = ?"
                + " ORDER BY hdate, id", st.get("class"), st.get("section"), req.q("session"))) {
            String date = LocalDate.parse(String.valueOf(r.get("hdate"))).format(DMY);
            if (!byDate.containsKey(date)) byDate.put(date, new ArrayList<Object>());
            byDate.get(date).add(Resp.map("subject", r.get("subject"), "assignment_type", r.get("assignment_type"),
                    "detail", r.get("detail"), "file", fileUrl(r.get("file"))));
        }
        if (byDate.isEmpty()) return Resp.fail("No homework found");
        List<Object> data = new ArrayList<Object>();
        for (Map.Entry<String, List<Object>> e : byDate.entrySet()) data.add(Resp.map("date", e.getKey(), "homework", e.getValue()));
        return Resp.ok(data);
    }

    /**
     * GET app-notice.php?idno&type&status&session: notices by date (dd-MM-yyyy), oldest first (the app reverses);
     * a student sees those for every class and those for its own class.
     */
    static Resp notices(Req req) {
        Map<String, Object> st = student(req.q("idno"));
        String cls = st == null ? "" : String.valueOf(st.get("class"));
        Map<String, List<Object>> byDate = new LinkedHashMap<String, List<Object>>();
        for (Map<String, Object> r : SchoolServer.rows("SELECT * FROM notices n WHERE CAST(notice_type AS VARCHAR) = ?"
                + " AND CAST(status AS VARCHAR) = ? AND session = ? AND (? = ''"
                + " OR NOT EXISTS (SELECT 1 FROM notice_classes c WHERE c.notice_id = n.id)"
                + " OR EXISTS (SELECT 1 FROM notice_classes c WHERE c.notice_id = n.id AND c.class = ?)) ORDER BY ndate, id",
                req.q("type"), req.q("status"), req.q("session"), cls, cls)) {
            String date = LocalDate.parse(String.valueOf(r.get("ndate"))).format(DMY);
            if (!byDate.containsKey(date)) byDate.put(date, new ArrayList<Object>());
            byDate.get(date).add(Resp.map("notice_head", r.get("notice_head"), "notice_detail", r.get("notice_detail"),
                    "file", fileUrl(r.get("file"))));
        }
        if (byDate.isEmpty()) return Resp.fail("No circular found");
        return Resp.ok(byDate);
    }

    /** GET result_term1|result_term2|result_final.php?idno&session: the student's marks of that exam as a plain page. */
    static Resp resultPage(Req req, int ord) {
        Map<String, Object> st = student(req.q("idno"));
        Map<String, Object> term = SchoolServer.row("SELECT t.exam_name FROM exam_terms t JOIN school s ON t.pattern = s.result_pattern"
                + " WHERE t.ord = ?", ord);
        StringBuilder b = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>");
        List<Map<String, Object>> marks = st == null || term == null ? new ArrayList<Map<String, Object>>() : SchoolServer.rows(
                "SELECT m.subject, m.obtain, m.max_mark FROM marks m LEFT JOIN exam_subjects e ON e.pattern = m.pattern"
                        + " AND e.class = m.class AND e.subject = m.subject WHERE m.idno = ? AND m.session = ? AND m.term = ?"
                        + " AND m.pattern = (SELECT result_pattern FROM school ORDER BY id LIMIT 1) ORDER BY e.ord, m.subject",
                req.q("idno"), req.q("session"), term.get("exam_name"));
        if (marks.isEmpty()) return Resp.html(b.append("<h3>Result not declared yet</h3></body></html>").toString());
        b.append("<h3>").append(Resp.esc(term.get("exam_name"))).append(" Result</h3><p>").append(Resp.esc(st.get("name")))
                .append(", Class ").append(Resp.esc(st.get("class"))).append("-").append(Resp.esc(st.get("section")))
                .append(", Session ").append(Resp.esc(req.q("session"))).append("</p><table border=\"1\" cellpadding=\"4\">")
                .append("<tr><th>Subject</th><th>Marks</th><th>Max</th></tr>");
        double total = 0, max = 0;
        for (Map<String, Object> m : marks) {
            total += Double.parseDouble(String.valueOf(m.get("obtain")));
            max += Double.parseDouble(String.valueOf(m.get("max_mark")));
            b.append("<tr><td>").append(Resp.esc(m.get("subject"))).append("</td><td>").append(Resp.esc(m.get("obtain")))
                    .append("</td><td>").append(Resp.esc(m.get("max_mark"))).append("</td></tr>");
        }
        b.append(String.format(Locale.ROOT, "<tr><th>Total</th><th>%s</th><th>%s</th></tr></table><p>Percentage: %.2f%%</p>",
                Req.str(total), Req.str(max), total * 100 / max));
        return Resp.html(b.append("</body></html>").toString());
    }

    /** GET app-syllabus-view.php / app-timetable-view.php?session&class&section: the class's image paths. */
    static Resp images(Req req, String table) {
        List<String> paths = SchoolServer.list("SELECT image FROM " + table // table name from register() only
                + " WHERE session = ? AND class = ? AND section = ? ORDER BY id", req.q("session"), req.q("class"), req.q("section"));
        if (paths.isEmpty()) return Resp.fail("No " + (table.equals("syllabus") ? "syllabus" : "time table") + " found");
        return Resp.ok(paths);
    }

    /** GET app-performance-view-student.php?student_id&session: the remarks teachers stored, newest first. */
    static Resp performance(Req req) {
        List<Object> data = new ArrayList<Object>();
        for (Map<String, Object> r : SchoolServer.rows("SELECT pdate, comment FROM performance WHERE idno = ? AND session = ?"
                + " ORDER BY pdate DESC, id DESC", req.q("student_id"), req.q("session")))
            data.add(Resp.map("date", r.get("pdate"), "detail", r.get("comment")));
        if (data.isEmpty()) return Resp.fail("No remarks found");
        return Resp.ok(data);
    }

    /** POST app-change-password.php, form field json = Base64 of {id, session, old_pass, new_pass}. */
    static Resp changePassword(Req req) {
        Map<String, Object> j = req.json();
        String id = Req.str(j.get("id")), oldPass = Req.str(j.get("old_pass")), newPass = Req.str(j.get("new_pass"));
        if (newPass.trim().isEmpty()) return Resp.fail("Please enter new password");
        if (SchoolServer.update("UPDATE students SET password = ? WHERE idno = ? AND password = ?", newPass, id, oldPass) == 0)
            return Resp.fail("Old password is wrong");
        return Resp.okMsg("Password changed successfully");
    }
}
