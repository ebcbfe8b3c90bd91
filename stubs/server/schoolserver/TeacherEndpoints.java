// Stand-in for the school server (own code written from the app's callers): the teacher screens' endpoints (issue 7).
package schoolserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TeacherEndpoints {
    static final String STUDENTS = "SELECT s.idno, s.admissionno, s.name, s.fname, s.fincome, s.class, s.section, s.mobile"
            + " FROM students s JOIN classes c ON c.name = s.class WHERE s.session = ? AND NOT s.cancelled";
    static final String ORDER = " ORDER BY c.ord, s.section, CAST(s.fincome AS INT), s.idno";

    static void register() {
        SchoolServer.route("api_new/faculty/app-faculty-photo-upload.php", TeacherEndpoints::photoUpload);
        SchoolServer.route("api_new/faculty/app-change-password.php", TeacherEndpoints::changePassword);
        SchoolServer.route("api_new/faculty/app-student-class.php", req -> classList(1));
        SchoolServer.route("api_new/faculty/app-mp-board-exam-term.php", req -> classList(2));
        SchoolServer.route("api_new/faculty/app-student-list.php", TeacherEndpoints::studentList);
        SchoolServer.route("api_new/faculty/app-teacher-attendance-insert.php", TeacherEndpoints::attendanceInsert);
        SchoolServer.route("api_new/faculty/app-homework-view.php", TeacherEndpoints::homeworkView);
        SchoolServer.route("api_new/faculty/app-subject_assignment.php", TeacherEndpoints::subjects);
        SchoolServer.route("api_new/faculty/app-homework-assign.php", TeacherEndpoints::homeworkAssign);
        SchoolServer.route("api_new/faculty/app-exam-marks-view_test.php", req -> marksView(req, 1));
        SchoolServer.route("api_new/faculty/app-exam-view-mp.php", req -> marksView(req, 2));
        SchoolServer.route("api_new/faculty/app-exam-subject.php", req -> examSubjects(req, 1));
        SchoolServer.route("api_new/faculty/app-exam-mp-subject.php", req -> examSubjects(req, 2));
        SchoolServer.route("api_new/faculty/app-exam-marks-insert.php", req -> marksInsert(req, 1));
        SchoolServer.route("api_new/faculty/app-marks-insert-mp.php", req -> marksInsert(req, 2));
        SchoolServer.route("api_new/faculty/app-performance-view.php", TeacherEndpoints::performanceView);
        SchoolServer.route("api_new/faculty/app-performance-insert.php", TeacherEndpoints::performanceInsert);
        // the gallery the admin, teacher and student screens share
        SchoolServer.route("api_new/admin/app-image_head.php", TeacherEndpoints::imageHeads);
        SchoolServer.route("api_new/admin/app-image-view.php", TeacherEndpoints::imageView);
    }

    /** {"status":1,"data":text,"msg":text}: the attendance and homework inserts show `data` as text. */
    static Resp done(String text) {
        return Resp.json(Resp.map("status", 1, "data", text, "msg", text));
    }

    /** POST json {id, image_name, image (Base64)}: stores the photo at media/photo/<image_name>. */
    static Resp photoUpload(Req req) {
        Map<String, Object> j = req.json();
        String id = Req.str(j.get("id")), name = Req.str(j.get("image_name")), image = Req.str(j.get("image"));
        if (name.isEmpty() || name.contains("/") || image.isEmpty()) return Resp.fail("Please choose an image");
        if (SchoolServer.one("SELECT idno FROM teachers WHERE idno = ?", id) == null) return Resp.fail("Invalid teacher id");
        SchoolServer.saveMedia("media/photo/" + name, Base64.getMimeDecoder().decode(image));
        SchoolServer.update("UPDATE teachers SET photo = ? WHERE idno = ?", name, id);
        return Resp.okMsg("Profile photo updated successfully");
    }

    /** POST json = Base64 of {id, session, old_pass, new_pass}. */
    static Resp changePassword(Req req) {
        Map<String, Object> j = req.json();
        String id = Req.str(j.get("id")), oldPass = Req.str(j.get("old_pass")), newPass = Req.str(j.get("new_pass"));
        if (newPass.trim().isEmpty()) return Resp.fail("Please enter new password");
        if (SchoolServer.update("UPDATE teachers SET password = ? WHERE idno = ? AND password = ?", newPass, id, oldPass) == 0)
            return Resp.fail("Old password is not correct");
        return Resp.okMsg("Password changed successfully");
    }

    /** GET: classes, sections and the exam terms of a result pattern (max_mark as text). */
    static Resp classList(int pattern) {
        List<Map<String, Object>> terms = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : SchoolServer.rows("SELECT exam_name, max_mark FROM exam_terms WHERE pattern = ? ORDER BY ord", pattern))
            terms.add(Resp.map("exam_name", t.get("exam_name"), "max_mark", String.valueOf(t.get("max_mark"))));
        return Resp.ok(Resp.map("class", SchoolServer.list("SELECT name FROM classes ORDER BY ord"),
                "section", SchoolServer.list("SELECT name FROM sections ORDER BY ord"), "exam_term", terms));
    }

    /** The students of a session (8 keys, all text), optionally of one class. */
    static List<Map<String, Object>> students(String session, String cls) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> rows = cls == null ? SchoolServer.rows(STUDENTS + ORDER, session)
                : SchoolServer.rows(STUDENTS + " AND s.class = ?" + ORDER, session, cls);
        for (Map<String, Object> r : rows) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : r.entrySet()) m.put(e.getKey(), String.valueOf(e.getValue()));
            out.add(m);
        }
        return out;
    }

    /** GET ?session=[&date=yyyy-MM-dd]: the students, and those marked absent on that date. */
    static Resp studentList(Req req) {
        List<Map<String, Object>> absent = new ArrayList<Map<String, Object>>();
        for (String id : SchoolServer.list("SELECT idno FROM attendance WHERE adate = ? AND att = 'A' AND session = ?",
                date(req.param("date")), req.param("session")))
            absent.add(Resp.map("idno", id));
        return Resp.ok(Resp.map("student", students(req.param("session"), null), "att_status", absent));
    }

    /** A yyyy-MM-dd date, or null. */
    static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * POST json {idno:[absent], delete_entry:[present again] or 0, session, school_id, date}: stores the day's
     * attendance; the other students of the marked students' classes and sections are present that day.
     */
    @SuppressWarnings("unchecked")
    static Resp attendanceInsert(Req req) {
        Map<String, Object> j = req.json();
        String session = Req.str(j.get("session")), school = Req.str(j.get("school_id"));
        LocalDate day = date(Req.str(j.get("date")));
        Map<String, Object> s = SchoolServer.row("SELECT start_date, end_date FROM sessions WHERE name = ?", session);
        if (s == null || day == null) return Resp.fail("Invalid session or date");
        if (day.isBefore(LocalDate.parse(String.valueOf(s.get("start_date")))) || day.isAfter(LocalDate.parse(String.valueOf(s.get("end_date")))))
            return Resp.fail("The date is not in session " + session);
        if (day.getDayOfWeek() == DayOfWeek.SUNDAY || SchoolServer.one("SELECT hdate FROM holidays WHERE hdate = ?", day) != null)
            return Resp.fail("The school is closed on " + day + ", attendance can not be marked");
        List<String> ids = new ArrayList<String>();
        for (Object id : j.get("idno") instanceof List ? (List<Object>) j.get("idno") : new ArrayList<Object>()) {
            mark(Req.str(id), day, "A", session, school);
            ids.add(Req.str(id));
        }
        if (j.get("delete_entry") instanceof List)
            for (Object id : (List<Object>) j.get("delete_entry")) {
                mark(Req.str(id), day, "P", session, school);
                ids.add(Req.str(id));
            }
        for (String id : ids)
            SchoolServer.update("INSERT INTO attendance (idno, adate, att, session, school_id) SELECT o.idno, ?, 'P', ?, ? FROM students o"
                    + " JOIN students m ON m.class = o.class AND m.section = o.section AND m.session = o.session"
                    + " WHERE m.idno = ? AND NOT o.cancelled AND NOT EXISTS (SELECT 1 FROM attendance a WHERE a.idno = o.idno AND a.adate = ?)",
                    day, session, school, id, day);
        return done("Attendance submitted successfully");
    }

    static void mark(String idno, LocalDate day, String att, String session, String school) {
        SchoolServer.update("MERGE INTO attendance (idno, adate, att, session, school_id) KEY (idno, adate) VALUES (?, ?, ?, ?, ?)",
                idno, day, att, session, school);
    }

    /** GET ?session=&school_id=&Added_by=: the homework the teacher gave in the session. */
    static Resp homeworkView(Req req) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : SchoolServer.rows("SELECT hdate, subject, detail, file, class, section FROM homework"
                + " WHERE session = ? AND added_by = ? ORDER BY hdate, id", req.param("session"), req.param("Added_by")))
            out.add(Resp.map("date", r.get("hdate"), "subject", r.get("subject"), "detail", r.get("detail"), "file", r.get("file"),
                    "class", r.get("class"), "section", r.get("section")));
        return Resp.ok(out);
    }

    /** GET: every class's subjects {id, class, subject}. */
    static Resp subjects(Req req) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : SchoolServer.rows("SELECT s.id, s.class, s.subject FROM subjects s JOIN classes c ON c.name = s.class"
                + " ORDER BY c.ord, s.ord"))
            out.add(Resp.map("id", String.valueOf(r.get("id")), "class", r.get("class"), "subject", r.get("subject")));
        return Resp.ok(out);
    }

    /**
     * POST json {classname, section, subjectname, detail, session, school_id, Added_by, image_name, image}: today's
     * homework; with no section it goes to every section of the class. The picture is served at media/homework/.
     */
    static Resp homeworkAssign(Req req) {
        Map<String, Object> j = req.json();
        String cls = Req.str(j.get("classname")), section = Req.str(j.get("section")), subject = Req.str(j.get("subjectname")),
                detail = Req.str(j.get("detail")), name = Req.str(j.get("image_name")), image = Req.str(j.get("image")).trim();
        if (cls.isEmpty() || subject.isEmpty() || detail.trim().isEmpty()) return Resp.fail("Class, subject and details are required");
        String file = "NA";
        if (!image.isEmpty() && !name.isEmpty() && !name.contains("/")) {
            file = "media/homework/" + name;
            SchoolServer.saveMedia(file, Base64.getMimeDecoder().decode(image));
        }
        List<String> sections = section.isEmpty()
                ? SchoolServer.list("SELECT section FROM class_sections WHERE class = ? ORDER BY section", cls) : List.of(section);
        for (String sec : sections)
            SchoolServer.insert("INSERT INTO homework (class, section, subject, assignment_type, detail, file, hdate, session, school_id, added_by)"
                    + " VALUES (?, ?, ?, 'Written', ?, ?, CURRENT_DATE, ?, ?, ?)", cls, sec, subject, detail, file,
                    Req.str(j.get("session")), Req.str(j.get("school_id")), Req.str(j.get("Added_by")));
        return done("Homework assigned successfully");
    }

    /** POST form class, session, type: the class's students and their stored marks in that term. */
    static Resp marksView(Req req, int pattern) {
        String cls = req.param("class"), session = req.param("session"), term = req.param("type");
        Map<String, List<Object>> byStudent = new LinkedHashMap<String, List<Object>>();
        for (Map<String, Object> r : SchoolServer.rows("SELECT m.idno, m.subject, m.obtain FROM marks m LEFT JOIN exam_subjects e"
                + " ON e.pattern = m.pattern AND e.class = m.class AND e.subject = m.subject"
                + " WHERE m.pattern = ? AND m.class = ? AND m.session = ? AND m.term = ? ORDER BY m.idno, e.ord", pattern, cls, session, term))
            byStudent.computeIfAbsent(String.valueOf(r.get("idno")), k -> new ArrayList<Object>())
                    .add(Resp.map("subject", r.get("subject"), "obtain", String.valueOf(r.get("obtain"))));
        List<Map<String, Object>> record = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, List<Object>> e : byStudent.entrySet()) record.add(Resp.map("idno", e.getKey(), "sub_marks", e.getValue()));
        return Resp.ok(Resp.map("student", students(session, cls), "mark_record", record));
    }

    /** GET ?class=&session=: the class's exam subjects (names). */
    static Resp examSubjects(Req req, int pattern) {
        List<String> subjects = SchoolServer.list("SELECT subject FROM exam_subjects WHERE pattern = ? AND class = ? ORDER BY ord",
                pattern, req.param("class"));
        if (subjects.isEmpty()) return Resp.fail("No subject found for class " + req.param("class"));
        return Resp.ok(subjects);
    }

    /** POST json {session, school_id, class, type, max_mark, student_mark:[{id_no, sub_mark:[{subject, obtain}]}]}. */
    @SuppressWarnings("unchecked")
    static Resp marksInsert(Req req, int pattern) {
        Map<String, Object> j = req.json();
        String session = Req.str(j.get("session")), cls = Req.str(j.get("class")), term = Req.str(j.get("type"));
        Object max = j.get("max_mark");
        if (!(j.get("student_mark") instanceof List) || term.isEmpty()) return Resp.fail("No marks to save");
        for (Object o : (List<Object>) j.get("student_mark")) {
            Map<String, Object> st = (Map<String, Object>) o;
            for (Object m : (List<Object>) st.get("sub_mark")) {
                Map<String, Object> mark = (Map<String, Object>) m;
                SchoolServer.update("MERGE INTO marks (idno, class, pattern, term, subject, obtain, max_mark, session, school_id)"
                        + " KEY (idno, pattern, term, subject, session) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        Req.str(st.get("id_no")), cls, pattern, term, Req.str(mark.get("subject")), Req.str(mark.get("obtain")),
                        Req.str(max), session, Req.str(j.get("school_id")));
            }
        }
        return Resp.okMsg("Marks saved successfully");
    }

    /** GET ?class=&session=: the class's students, each with the remarks stored for them. */
    static Resp performanceView(Req req) {
        String session = req.param("session");
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : students(session, req.param("class")))
            out.add(Resp.map("student", Resp.map("idno", s.get("idno"), "name", s.get("name"), "section", s.get("section")),
                    "perfrm_detail", SchoolServer.list("SELECT comment FROM performance WHERE idno = ? AND session = ? ORDER BY pdate, id",
                            s.get("idno"), session)));
        if (out.isEmpty()) return Resp.fail("No student found in class " + req.param("class"));
        return Resp.ok(out);
    }

    /** POST json {id, session, school_id, comment, class, Added_by, section}: one remark, dated today. */
    static Resp performanceInsert(Req req) {
        Map<String, Object> j = req.json();
        String comment = Req.str(j.get("comment")).trim();
        if (comment.isEmpty()) return Resp.fail("Please enter a remark");
        SchoolServer.insert("INSERT INTO performance (idno, class, section, comment, pdate, session, school_id, added_by)"
                + " VALUES (?, ?, ?, ?, CURRENT_DATE, ?, ?, ?)", Req.str(j.get("id")), Req.str(j.get("class")), Req.str(j.get("section")),
                comment, Req.str(j.get("session")), Req.str(j.get("school_id")), Req.str(j.get("Added_by")));
        return Resp.okMsg("Performance added successfully");
    }

    /** GET: the gallery's events {id, head}. */
    static Resp imageHeads(Req req) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : SchoolServer.rows("SELECT id, head FROM gallery_heads ORDER BY id"))
            out.add(Resp.map("id", String.valueOf(r.get("id")), "head", r.get("head")));
        return Resp.ok(out);
    }

    /** GET: every gallery image {head, image_name}, image_name being its path below the server root. */
    static Resp imageView(Req req) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : SchoolServer.rows("SELECT h.head, i.image_name FROM gallery_images i JOIN gallery_heads h ON h.id = i.head_id"
                + " ORDER BY i.id"))
            out.add(Resp.map("head", r.get("head"), "image_name", "media/gallery/" + r.get("image_name")));
        return Resp.ok(out);
    }
}
