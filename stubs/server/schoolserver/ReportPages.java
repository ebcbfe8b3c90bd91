// Stand-in for the school server (own code written from the app's callers): the admin report pages shown in WebViews (issue 9).
package schoolserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Plain HTML pages (no JavaScript: the app's WebViews don't enable it), built from the store for the URL's parameters. */
class ReportPages {
    /** Fee-year month names; receipts.months holds their numbers (1 = April). */
    static final String[] FEE_MONTHS = {"April", "May", "June", "July", "August", "September", "October", "November",
            "December", "January", "February", "March"};
    /** The students of one class (and section, when given) in the URL's session and school. */
    static final String IN_CLASS = " s.session = ? AND CAST(s.school_id AS VARCHAR) = ? AND s.class = ? AND (? = '' OR s.section = ?)";

    static void register() {
        SchoolServer.route("api_new/admin/collection_sheet.php", ReportPages::collection);
        SchoolServer.route("api_new/admin/app-expance-sheet.php", ReportPages::expenses);
        SchoolServer.route("api_new/admin/app-complete-outstanding.php", ReportPages::dues);
        SchoolServer.route("api_new/admin/app-personal_detail.php", ReportPages::personal);
        SchoolServer.route("api_new/admin/app-bus-detail.php", ReportPages::bus);
        SchoolServer.route("api_new/admin/app-hostel-detail.php", ReportPages::hostel);
        SchoolServer.route("api_new/admin/app-enquiry-detail.php", ReportPages::enquiries);
        SchoolServer.route("api_new/admin/app-cancel-student.php", ReportPages::cancelled);
    }

    /** collection_sheet.php?fdate=&fmonth=&fyear=&tdate=&tmonth=&tyear=&session=&school_id=: receipts in the range. */
    @SuppressWarnings("unchecked")
    static Resp collection(Req req) {
        LocalDate from = LocalDate.of(num(req.q("fyear")), num(req.q("fmonth")), num(req.q("fdate")));
        LocalDate to = LocalDate.of(num(req.q("tyear")), num(req.q("tmonth")), num(req.q("tdate")));
        List<Object[]> rows = new ArrayList<Object[]>();
        long total = 0;
        for (Map<String, Object> r : SchoolServer.rows("SELECT r.*, s.admissionno, s.name, s.class, s.section FROM receipts r"
                + " JOIN students s ON s.idno = r.idno WHERE r.session = ? AND CAST(r.school_id AS VARCHAR) = ?"
                + " AND r.udate BETWEEN ? AND ? ORDER BY r.udate, r.id", req.q("session"), req.q("school_id"), from, to)) {
            List<String> months = new ArrayList<String>();
            for (String m : String.valueOf(r.get("months")).split(",")) months.add(FEE_MONTHS[num(m) - 1]);
            Map<?, ?> heads = SchoolServer.GSON.fromJson(String.valueOf(r.get("detail")), Map.class);
            rows.add(new Object[]{r.get("id"), date(r.get("udate")), r.get("admissionno"), r.get("name"),
                    r.get("class") + "-" + r.get("section"), String.join(", ", months), String.join(", ", (Set<String>) heads.keySet()),
                    r.get("payment_mode"), r.get("paid")});
            total += ((Number) r.get("paid")).longValue();
        }
        return page("Fee Collection", "From " + date(from) + " to " + date(to) + ", session " + req.q("session"),
                new String[]{"Receipt No", "Date", "Adm No", "Name", "Class", "Months", "Heads", "Mode", "Paid"}, rows, "Total collection: " + total);
    }

    /** app-expance-sheet.php?session=&school_id=&tfrom=yyyy-MM-dd&tto=yyyy-MM-dd: expenses in the range. */
    static Resp expenses(Req req) {
        LocalDate from = LocalDate.parse(req.q("tfrom")), to = LocalDate.parse(req.q("tto"));
        List<Object[]> rows = new ArrayList<Object[]>();
        long total = 0;
        for (Map<String, Object> r : SchoolServer.rows("SELECT * FROM expenses WHERE session = ? AND CAST(school_id AS VARCHAR) = ?"
                + " AND edate BETWEEN ? AND ? ORDER BY edate, id", req.q("session"), req.q("school_id"), from, to)) {
            rows.add(new Object[]{date(r.get("edate")), r.get("head"), r.get("detail"), r.get("paid_to"), r.get("payment_mode"), r.get("amount")});
            total += ((Number) r.get("amount")).longValue();
        }
        return page("Expense Sheet", "From " + date(from) + " to " + date(to) + ", session " + req.q("session"),
                new String[]{"Date", "Head", "Detail", "Paid To", "Mode", "Amount"}, rows, "Total expense: " + total);
    }

    /** app-complete-outstanding.php?session=&school_id=&class=&fmonth=<1..12>&section=: what is still due up to that month. */
    static Resp dues(Req req) {
        int month = num(req.q("fmonth"));
        int upTo = (month + 8) % 12 + 1; // its place in the fee year (April = 1)
        List<Object[]> rows = new ArrayList<Object[]>();
        long total = 0;
        for (Map<String, Object> r : SchoolServer.rows("SELECT s.admissionno, s.name, s.fname, s.fincome, s.section, s.mobile,"
                + " SUM(CASE WHEN f.subject = 'Tuition Fee' THEN f.amount - f.given ELSE 0 END) AS tuition,"
                + " SUM(CASE WHEN f.subject = 'Transport Fee' THEN f.amount - f.given ELSE 0 END) AS transport,"
                + " SUM(CASE WHEN f.subject = 'Hostel Fee' THEN f.amount - f.given ELSE 0 END) AS hostel,"
                + " SUM(CASE WHEN f.subject IN ('Other Fee', 'Hostel Other Fee') THEN f.amount - f.given ELSE 0 END) AS other,"
                + " SUM(f.amount - f.given) AS due FROM students s JOIN fee_items f ON f.idno = s.idno AND f.session = s.session"
                + " WHERE" + IN_CLASS + " AND NOT s.cancelled AND f.amount > f.given AND MOD(f.fmonth + 8, 12) + 1 <= ?"
                + " GROUP BY s.idno, s.admissionno, s.name, s.fname, s.fincome, s.section, s.mobile ORDER BY s.section, CAST(s.fincome AS INT)",
                classParams(req, upTo))) {
            rows.add(new Object[]{r.get("admissionno"), r.get("name"), r.get("fname"), r.get("section"), r.get("fincome"),
                    r.get("mobile"), r.get("tuition"), r.get("transport"), r.get("hostel"), r.get("other"), r.get("due")});
            total += ((Number) r.get("due")).longValue();
        }
        return page("Outstanding Dues", classTitle(req) + ", up to " + FEE_MONTHS[upTo - 1],
                new String[]{"Adm No", "Name", "Father's Name", "Section", "Roll No", "Mobile", "Tuition", "Transport", "Hostel",
                        "Other", "Total Due"}, rows, "Total due: " + total);
    }

    /** app-personal_detail.php?class=&section=&session=&school_id=(&stype=new): the students' details (new admissions only with stype=new). */
    static Resp personal(Req req) {
        boolean fresh = req.q("stype").equals("new");
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Map<String, Object> r : SchoolServer.rows("SELECT * FROM students s WHERE" + IN_CLASS
                + " AND NOT s.cancelled AND (? = FALSE OR s.new_admission) ORDER BY s.section, CAST(s.fincome AS INT)", classParams(req, fresh)))
            rows.add(new Object[]{r.get("admissionno"), r.get("name"), r.get("section"), r.get("fincome"), r.get("fname"), r.get("mname"),
                    date(r.get("dob")), r.get("gender"), r.get("mobile"), r.get("address"), date(r.get("admission_date"))});
        return page(fresh ? "New Students" : "Student Detail", classTitle(req),
                new String[]{"Adm No", "Name", "Section", "Roll No", "Father's Name", "Mother's Name", "DOB", "Gender", "Mobile",
                        "Address", "Admission Date"}, rows, rows.size() + " students");
    }

    /** app-bus-detail.php?session=&school_id=&class=&section=: the class's bus students with bus, stop and staff. */
    static Resp bus(Req req) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Map<String, Object> r : SchoolServer.rows("SELECT s.admissionno, s.name, s.section, s.fincome, s.mobile, b.bus_name, b.bus_no,"
                + " b.driver_name, b.driver_no, p.stop_name, p.pickup_time, p.fee FROM students s JOIN buses b ON b.id = s.bus_id"
                + " LEFT JOIN bus_stops p ON p.id = s.stop_id WHERE" + IN_CLASS + " AND NOT s.cancelled"
                + " ORDER BY b.id, s.section, CAST(s.fincome AS INT)", classParams(req)))
            rows.add(new Object[]{r.get("admissionno"), r.get("name"), r.get("section"), r.get("fincome"), r.get("mobile"),
                    r.get("bus_name") + " (" + r.get("bus_no") + ")", r.get("stop_name"), r.get("pickup_time"),
                    r.get("driver_name") + " " + r.get("driver_no"), r.get("fee")});
        return page("Bus Detail", classTitle(req), new String[]{"Adm No", "Name", "Section", "Roll No", "Mobile", "Bus", "Stop",
                "Pickup", "Driver", "Monthly Fee"}, rows, rows.size() + " students");
    }

    /** app-hostel-detail.php?session=&school_id=&class=&section=: the class's hostel students. */
    static Resp hostel(Req req) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Map<String, Object> r : SchoolServer.rows("SELECT * FROM students s WHERE" + IN_CLASS + " AND NOT s.cancelled AND s.hostel"
                + " ORDER BY s.section, CAST(s.fincome AS INT)", classParams(req)))
            rows.add(new Object[]{r.get("admissionno"), r.get("name"), r.get("section"), r.get("fincome"), r.get("fname"),
                    r.get("mobile"), r.get("hostel_room")});
        return page("Hostel Detail", classTitle(req), new String[]{"Adm No", "Name", "Section", "Roll No", "Father's Name", "Mobile",
                "Room"}, rows, rows.size() + " students");
    }

    /** app-enquiry-detail.php?session=&school_id=: the session's admission enquiries. */
    static Resp enquiries(Req req) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Map<String, Object> r : SchoolServer.rows("SELECT * FROM enquiries WHERE session = ? AND CAST(school_id AS VARCHAR) = ?"
                + " ORDER BY edate, id", req.q("session"), req.q("school_id")))
            rows.add(new Object[]{date(r.get("edate")), r.get("name"), r.get("fname"), r.get("mobile"), r.get("class"),
                    r.get("address"), r.get("remark")});
        return page("Enquiry Detail", "Session " + req.q("session"), new String[]{"Date", "Name", "Father's Name", "Mobile",
                "Class", "Address", "Remark"}, rows, rows.size() + " enquiries");
    }

    /** app-cancel-student.php?session=&school_id=: the session's cancelled admissions. */
    static Resp cancelled(Req req) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Map<String, Object> r : SchoolServer.rows("SELECT s.* FROM students s JOIN classes c ON c.name = s.class WHERE s.session = ?"
                + " AND CAST(s.school_id AS VARCHAR) = ? AND s.cancelled ORDER BY s.cancel_date, c.ord", req.q("session"), req.q("school_id")))
            rows.add(new Object[]{r.get("admissionno"), r.get("name"), r.get("class") + "-" + r.get("section"), r.get("fname"),
                    r.get("mobile"), date(r.get("cancel_date")), r.get("cancel_reason")});
        return page("Cancelled Students", "Session " + req.q("session"), new String[]{"Adm No", "Name", "Class", "Father's Name",
                "Mobile", "Cancel Date", "Reason"}, rows, rows.size() + " students");
    }

    // ---- helpers ----

    /** The IN_CLASS parameters from the URL, then any more. */
    static Object[] classParams(Req req, Object... more) {
        List<Object> p = new ArrayList<Object>(Arrays.asList(req.q("session"), req.q("school_id"), req.q("class"),
                req.q("section"), req.q("section")));
        p.addAll(Arrays.asList(more));
        return p.toArray();
    }

    static String classTitle(Req req) {
        return "Class " + req.q("class") + (req.q("section").isEmpty() ? "" : "-" + req.q("section")) + ", session " + req.q("session");
    }

    static int num(String s) {
        return Integer.parseInt(s.trim());
    }

    /** yyyy-MM-dd (a store date or LocalDate) as dd-MM-yyyy; "" stays "". */
    static String date(Object d) {
        String s = String.valueOf(d);
        return s.length() < 10 ? s : s.substring(8, 10) + "-" + s.substring(5, 7) + "-" + s.substring(0, 4);
    }

    /** One report: the school's name, a title, a line about the range, a table (or "No record found") and a closing line. */
    static Resp page(String title, String about, String[] head, List<Object[]> rows, String foot) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + Resp.esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:8px;color:#212121}table{border-collapse:collapse;width:100%}"
                + "th,td{border:1px solid #9E9E9E;padding:4px 6px;font-size:13px;text-align:left}th{background:#1565C0;color:#FFFFFF}"
                + "</style></head><body>");
        sb.append("<h3>").append(Resp.esc(SchoolServer.one("SELECT site_name FROM school ORDER BY id"))).append("</h3>");
        sb.append("<h4>").append(Resp.esc(title)).append("</h4><p>").append(Resp.esc(about)).append("</p>");
        if (rows.isEmpty()) {
            sb.append("<p>No record found</p>");
        } else {
            sb.append("<table><tr>");
            for (String h : head) sb.append("<th>").append(Resp.esc(h)).append("</th>");
            sb.append("</tr>");
            for (Object[] r : rows) {
                sb.append("<tr>");
                for (Object v : r) sb.append("<td>").append(Resp.esc(v)).append("</td>");
                sb.append("</tr>");
            }
            sb.append("</table><p><b>").append(Resp.esc(foot)).append("</b></p>");
        }
        return Resp.html(sb.append("</body></html>").toString());
    }
}
