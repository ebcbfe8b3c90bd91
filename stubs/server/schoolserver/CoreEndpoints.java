// Stand-in for the school server (own code written from the app's callers): app info, the settings switches,
// the login of the three roles, the SMS recorder and the served media files.
package schoolserver;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CoreEndpoints {
    /** The switches DialogSettingAdmin sends to app-info-setting (school columns of the same name). */
    static final List<String> SETTINGS = Arrays.asList("homework_sms_status", "st_circular_sms_status",
            "att_pre_status", "att_abs_status");
    static final String[] STUDENT_KEYS = {"idno", "admissionno", "name", "class", "section", "fincome", "mobile", "fname",
            "mname", "dob", "gender", "address", "session", "password", "school_id", "photo", "email"};
    static final String[] TEACHER_KEYS = {"idno", "department", "designation", "salery", "shift", "medium", "sex",
            "experience", "doj", "name", "dob", "fname", "mname", "foccupation", "qualification", "email", "mobile",
            "address", "photo", "session", "status", "udate", "password", "school_id", "added_by"};

    static void register() {
        SchoolServer.route("api_new/app-info.php", CoreEndpoints::appInfo);
        SchoolServer.route("api_new/app-info-setting.php", CoreEndpoints::appInfoSetting);
        SchoolServer.route("api_new/student/app-login.php", CoreEndpoints::appLogin);
        SchoolServer.route("api_new/app_message.php", CoreEndpoints::appMessage);
        SchoolServer.route("media/", CoreEndpoints::media);
    }

    /** GET app-info.php?token_data=…: school branding, sessions, FTP account and status-info settings. */
    static Resp appInfo(Req req) {
        Map<String, Object> s = SchoolServer.row("SELECT * FROM school ORDER BY id");
        Map<String, Object> info = Resp.map(
                "app_version", s.get("app_version"), "fee_month", s.get("fee_month"), "result_pattern", s.get("result_pattern"),
                "GST", s.get("gst"), "convenience", s.get("convenience"),
                "facebook_url", s.get("facebook_url"), "school_website", s.get("school_website"), "youtube", s.get("youtube"),
                "homework_sms_status", s.get("homework_sms_status"), "st_circular_sms_status", s.get("st_circular_sms_status"),
                "att_pre_status", s.get("att_pre_status"), "att_abs_status", s.get("att_abs_status"));
        Map<String, Object> ftp = Resp.map("port", s.get("ftp_port"), "uid", s.get("ftp_uid"), "pass", s.get("ftp_pass"),
                "timeout", s.get("ftp_timeout"), "folder_path", s.get("ftp_folder_path"));
        return Resp.ok(Resp.map("school_id", s.get("id"), "site_name", s.get("site_name"), "address", s.get("address"),
                "logo", SchoolServer.BASE + s.get("logo"),
                "session", SchoolServer.list("SELECT name FROM sessions ORDER BY name DESC"),
                "ftp", ftp, "status-info", info));
    }

    /** GET app-info-setting.php?setting_type=<switch>&status=<1|2|3>: stores one SMS/attendance switch. */
    static Resp appInfoSetting(Req req) {
        String type = req.param("setting_type");
        int status;
        try {
            status = Integer.parseInt(req.param("status").trim());
        } catch (NumberFormatException e) {
            return Resp.fail("Invalid status");
        }
        if (!SETTINGS.contains(type) || status < 1 || status > 3) return Resp.fail("Invalid setting");
        SchoolServer.update("UPDATE school SET " + type + " = ?", status); // column name from the fixed list above
        Map<String, Object> m = Resp.map("status", 1, "msg", "Setting updated successfully",
                "data", Resp.map("setting_type", type, "status", status));
        return Resp.json(m);
    }

    /** POST student/app-login.php, form fields user_type=student|teacher|admin, login_id, password, session */
    static Resp appLogin(Req req) {
        String type = req.param("user_type"), id = req.param("login_id").trim(), pw = req.param("password"),
                session = req.param("session").trim();
        if (id.isEmpty() || pw.isEmpty() || session.isEmpty()) return Resp.fail("User id, password and session is required");
        if (SchoolServer.one("SELECT name FROM sessions WHERE name = ?", session) == null) return Resp.fail("Invalid session");
        if (type.equals("student")) {
            Map<String, Object> r = SchoolServer.row(
                    "SELECT * FROM students WHERE (idno = ? OR admissionno = ?) AND password = ?", id, id, pw);
            if (r == null) return Resp.fail("Invalid user id or password");
            if (!session.equals(r.get("session"))) return Resp.fail("You are not registered in session " + session);
            if (Boolean.TRUE.equals(r.get("cancelled"))) return Resp.fail("Your admission has been cancelled");
            return Resp.ok(studentData(r));
        } else if (type.equals("teacher")) {
            Map<String, Object> r = SchoolServer.row(
                    "SELECT * FROM teachers WHERE (idno = ? OR mobile = ?) AND password = ?", id, id, pw);
            if (r == null) return Resp.fail("Invalid user id or password");
            return Resp.ok(teacherData(r, session));
        } else if (type.equals("admin")) {
            Map<String, Object> r = SchoolServer.row("SELECT * FROM admins WHERE login_id = ? AND password = ?", id, pw);
            if (r == null) return Resp.fail("Invalid user id or password");
            return Resp.ok(adminData(r, session));
        }
        return Resp.fail("Please select user type");
    }

    /** A student's login data (the keys the login, the student portal and the lists read); rollno = fincome. */
    static Map<String, Object> studentData(Map<String, Object> r) {
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        for (String k : STUDENT_KEYS) d.put(k, String.valueOf(r.get(k)));
        d.put("rollno", String.valueOf(r.get("fincome")));
        return d;
    }

    /** A teacher's login data in the given session. */
    static Map<String, Object> teacherData(Map<String, Object> r, String session) {
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        for (String k : TEACHER_KEYS) d.put(k, String.valueOf(r.get(k)));
        d.put("session", session);
        return d;
    }

    /** The admin's login data in the given session. */
    static Map<String, Object> adminData(Map<String, Object> r, String session) {
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"id", "login_id", "password", "name", "photo", "mobile", "school_id"})
            d.put(k, String.valueOf(r.get(k)));
        d.put("session", session);
        return d;
    }

    /** POST app_message.php, form field json = {mobile, str, session, page, school_id, Added_by}: records the SMS. */
    static Resp appMessage(Req req) {
        Map<String, Object> j = req.json();
        if (Req.str(j.get("mobile")).isEmpty()) return Resp.fail("Mobile number is required");
        SchoolServer.insert("INSERT INTO sms_log (mobile, str, page, session, school_id, added_by) VALUES (?, ?, ?, ?, ?, ?)",
                Req.str(j.get("mobile")), Req.str(j.get("str")), Req.str(j.get("page")), Req.str(j.get("session")),
                Req.str(j.get("school_id")), Req.str(j.get("Added_by")));
        return Resp.okMsg("Message sent successfully");
    }

    /** GET media/…: a stored file (media table), else a file below SchoolServer.mediaDir(). */
    static Resp media(Req req) throws Exception {
        Map<String, Object> r = SchoolServer.row("SELECT content_type, color, bytes FROM media WHERE path = ?", req.path);
        if (r != null && r.get("bytes") instanceof byte[])
            return Resp.bytes((byte[]) r.get("bytes"), String.valueOf(r.get("content_type")));
        if (r != null && !String.valueOf(r.get("color")).isEmpty())
            return Resp.bytes(SchoolServer.png(String.valueOf(r.get("color")), 160, 160), "image/png");
        String rest = req.path.substring("media/".length());
        File f = new File(SchoolServer.mediaDir(), rest);
        if (!rest.contains("..") && f.isFile())
            return Resp.bytes(Files.readAllBytes(f.toPath()), SchoolServer.contentTypeOf(f.getName()));
        return Resp.notFound("/" + req.path);
    }
}
