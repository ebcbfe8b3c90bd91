// Stand-in for the school server (own code written from the app's callers): the admin screens' endpoints (issue 8),
// and the start of the FTP server the gallery upload sends its files to (Apache FtpServer, a served package).
package schoolserver;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

class AdminEndpoints {
    static void register() throws Exception {
        SchoolServer.route("api_new/admin/app-admin-photo-upload.php", AdminEndpoints::photoUpload);
        SchoolServer.route("api_new/admin/app-change-password.php", AdminEndpoints::changePassword);
        SchoolServer.route("api_new/faculty/add_circular.php", AdminEndpoints::addCircular);
        SchoolServer.route("api_new/admin/app-timetable-view-admin.php", r -> images("timetable", r));
        SchoolServer.route("api_new/admin/app-syllabus-view-admin.php", r -> images("syllabus", r));
        SchoolServer.route("api_new/admin/app-time-table.php", r -> addImage("timetable", "Timetable", r));
        SchoolServer.route("api_new/admin/app-syllabus-insert.php", r -> addImage("syllabus", "Syllabus", r));
        SchoolServer.route("api_new/admin/app-gallery-insert.php", AdminEndpoints::galleryInsert);
        startFtp();
    }

    /** The FTP account of app-info (school row): files land below SchoolServer.mediaDir(), served at media/. */
    static void startFtp() throws Exception {
        String port, uid, pass, folder;
        // the store is built but start() is still running: a plain connection, not SchoolServer.db()
        try (Connection c = DriverManager.getConnection(SchoolServer.DB_URL); Statement st = c.createStatement();
             ResultSet r = st.executeQuery("SELECT ftp_port, ftp_uid, ftp_pass, ftp_folder_path FROM school ORDER BY id")) {
            r.next();
            port = r.getString(1);
            uid = r.getString(2);
            pass = r.getString(3);
            folder = r.getString(4);
        }
        File home = SchoolServer.mediaDir().getAbsoluteFile();
        new File(home, folder).mkdirs();
        BaseUser user = new BaseUser();
        user.setName(uid);
        user.setPassword(pass);
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(user);
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(Integer.parseInt(port));
        FtpServerFactory ftp = new FtpServerFactory();
        ftp.addListener("default", listener.createListener());
        ftp.setUserManager(users);
        NativeFileSystemFactory fs = new NativeFileSystemFactory();
        fs.setCreateHome(true);
        ftp.setFileSystem(fs);
        ftp.createServer().start();
    }

    /** POST form json = {id, image_name, image (Base64)}: stores media/photo/<image_name> as the admin's photo. */
    static Resp photoUpload(Req req) {
        Map<String, Object> j = req.json();
        String id = Req.str(j.get("id")), name = Req.str(j.get("image_name")), image = Req.str(j.get("image"));
        if (name.isEmpty() || image.isEmpty()) return Resp.fail("Please select an image");
        if (SchoolServer.one("SELECT id FROM admins WHERE CAST(id AS VARCHAR) = ?", id) == null) return Resp.fail("Invalid user");
        SchoolServer.saveMedia("media/photo/" + name, Base64.getMimeDecoder().decode(image));
        SchoolServer.update("UPDATE admins SET photo = ? WHERE CAST(id AS VARCHAR) = ?", name, id);
        return Resp.okMsg("Photo updated successfully");
    }

    /** POST form json = Base64 of {id (login id), session, old_pass, new_pass}. */
    static Resp changePassword(Req req) {
        Map<String, Object> j = req.json();
        String id = Req.str(j.get("id")), oldPass = Req.str(j.get("old_pass")), newPass = Req.str(j.get("new_pass"));
        if (newPass.isEmpty()) return Resp.fail("Please enter new password");
        if (SchoolServer.update("UPDATE admins SET password = ? WHERE login_id = ? AND password = ?", newPass, id, oldPass) == 0)
            return Resp.fail("Old password is not correct");
        return Resp.okMsg("Password changed successfully");
    }

    /**
     * POST multipart faculty/add_circular.php: class (JSON array text), detail, session, school_id, added_by, type,
     * and an optional image part "pdf": a student circular for those classes.
     */
    @SuppressWarnings("unchecked")
    static Resp addCircular(Req req) {
        String detail = req.f("detail").trim();
        List<Object> classes = req.f("class").isEmpty() ? new ArrayList<Object>()
                : SchoolServer.GSON.fromJson(req.f("class"), List.class);
        if (classes.isEmpty()) return Resp.fail("Please select class");
        if (detail.isEmpty()) return Resp.fail("Please enter content to send");
        long id = SchoolServer.insert("INSERT INTO notices (notice_type, notice_head, notice_detail, file, ndate, session, school_id,"
                        + " added_by) VALUES (2, 'Circular', ?, '', CURRENT_DATE, ?, ?, ?)", detail, req.f("session"),
                req.f("school_id"), req.f("added_by"));
        Req.Part pdf = req.part("pdf");
        if (pdf != null && pdf.filename != null && pdf.bytes.length > 0) {
            String path = "media/circular/" + id + "_" + new File(pdf.filename).getName();
            SchoolServer.saveMedia(path, pdf.bytes);
            SchoolServer.update("UPDATE notices SET file = ? WHERE id = ?", path, id);
        }
        for (Object c : classes)
            SchoolServer.update("MERGE INTO notice_classes (notice_id, class) KEY (notice_id, class) VALUES (?, ?)", id, Req.str(c));
        return Resp.json(Resp.map("status", 1, "msg", "Circular saved successfully", "data", "Circular saved successfully"));
    }

    /** GET admin/app-timetable-view-admin.php / app-syllabus-view-admin.php?session=: [{class, section, timetable}]. */
    static Resp images(String table, Req req) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> r : SchoolServer.rows("SELECT class, section, image FROM " + table // fixed table name
                + " WHERE session = ? AND (? = '' OR CAST(school_id AS VARCHAR) = ?) ORDER BY id", req.q("session"),
                req.q("school_id"), req.q("school_id")))
            list.add(Resp.map("class", r.get("class"), "section", r.get("section"), "timetable", r.get("image")));
        if (list.isEmpty()) return Resp.fail("No " + table + " found");
        return Resp.ok(list);
    }

    /** POST form json = {class, section, session, school_id, image_name, image (Base64)}: a timetable or syllabus. */
    static Resp addImage(String table, String what, Req req) {
        Map<String, Object> j = req.json();
        String cls = Req.str(j.get("class")), name = Req.str(j.get("image_name")), image = Req.str(j.get("image"));
        if (SchoolServer.one("SELECT name FROM classes WHERE name = ?", cls) == null) return Resp.fail("Please select class");
        if (name.isEmpty() || image.isEmpty()) return Resp.fail("Please add image to upload");
        String path = "media/" + table + "/" + name;
        SchoolServer.saveMedia(path, Base64.getMimeDecoder().decode(image));
        SchoolServer.insert("INSERT INTO " + table + " (class, section, image, udate, session, school_id, added_by)" // fixed table name
                        + " VALUES (?, ?, ?, CURRENT_DATE, ?, ?, ?)", cls, Req.str(j.get("section")), path,
                Req.str(j.get("session")), Req.str(j.get("school_id")), Req.str(j.get("added_by")));
        return Resp.okMsg(what + " uploaded successfully");
    }

    /**
     * POST form json = {is_new_head, head, head_id, school_id, session, added_by, image_list}: the rows of images whose
     * files then come by FTP into the gallery folder.
     */
    @SuppressWarnings("unchecked")
    static Resp galleryInsert(Req req) {
        Map<String, Object> j = req.json();
        List<Object> images = j.get("image_list") instanceof List ? (List<Object>) j.get("image_list") : new ArrayList<Object>();
        if (images.isEmpty()) return Resp.fail("Please add images to upload");
        String headId = Req.str(j.get("head_id")), head = Req.str(j.get("head")).trim();
        if ("1".equals(Req.str(j.get("is_new_head")))) {
            if (head.isEmpty()) return Resp.fail("Please enter the event name");
            headId = String.valueOf(SchoolServer.insert("INSERT INTO gallery_heads (head, session, school_id) VALUES (?, ?, ?)",
                    head, Req.str(j.get("session")), Req.str(j.get("school_id"))));
        } else if (SchoolServer.one("SELECT id FROM gallery_heads WHERE CAST(id AS VARCHAR) = ?", headId) == null) {
            return Resp.fail("Please select the event");
        }
        for (Object name : images)
            SchoolServer.insert("INSERT INTO gallery_images (head_id, image_name, udate, session, school_id, added_by)"
                            + " VALUES (?, ?, CURRENT_DATE, ?, ?, ?)", headId, Req.str(name), Req.str(j.get("session")),
                    Req.str(j.get("school_id")), Req.str(j.get("added_by")));
        return Resp.okMsg("Images saved successfully");
    }
}
