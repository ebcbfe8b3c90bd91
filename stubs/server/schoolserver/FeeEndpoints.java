// Stand-in for the school server (own code written from the app's callers): the fee and payment endpoints (issue 6),
// with the payment pages. Billing: the payment pages take no payment; they record the attempt as unpaid and answer unpaid.
package schoolserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FeeEndpoints {
    /** The order in which the fee record lists the fee heads; other heads follow. */
    static final List<String> HEADS = Arrays.asList("Tuition Fee", "Transport Fee", "Hostel Fee", "Hostel Other Fee", "Other Fee");
    static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December"};

    static void register() {
        SchoolServer.route("api_new/student/app-feeRecord.php", FeeEndpoints::feeRecord);
        SchoolServer.route("api_new/student/app-student-receipt.php", FeeEndpoints::receipts);
        SchoolServer.route("payment/", FeeEndpoints::paymentPage);
        SchoolServer.route("_payment", FeeEndpoints::payuPage);
    }

    /** The calendar month the school's fee year starts in: fee_month 2 = July, else April. */
    static int feeYearStart() {
        return "2".equals(SchoolServer.one("SELECT fee_month FROM school ORDER BY id")) ? 7 : 4;
    }

    /**
     * GET student/app-feeRecord.php?idno=&session=&school_id=: the student's fee heads, each with its months in fee-year
     * order. Month heads send the month's name; named heads ("Other Fee", "Hostel Other Fee") send their name as
     * "month" and the fee-year month number (1 = the first month of the school's fee year) as "month1".
     */
    static Resp feeRecord(Req req) {
        int start = feeYearStart();
        Map<String, Map<String, Object>> heads = new LinkedHashMap<String, Map<String, Object>>();
        for (String h : HEADS) heads.put(h, new LinkedHashMap<String, Object>());
        for (Map<String, Object> r : SchoolServer.rows("SELECT * FROM fee_items WHERE idno = ? AND session = ? "
                + "ORDER BY CASE WHEN label IS NULL THEN MOD(fmonth - CAST(? AS INT) + 12, 12) ELSE ord END, id",
                req.param("idno").trim(), req.param("session").trim(), start)) {
            int fmonth = (Integer) r.get("fmonth"), month1 = (fmonth - start + 12) % 12 + 1;
            boolean named = !String.valueOf(r.get("label")).isEmpty();
            String order = String.valueOf(named ? r.get("ord") : month1);
            Map<String, Object> m = Resp.map("order", order, "month", named ? r.get("label") : MONTHS[fmonth - 1],
                    "amount", String.valueOf(r.get("amount")), "given", String.valueOf(r.get("given")),
                    "date", r.get("paid_date"), "status", r.get("status"));
            if (named) m.put("month1", month1);
            String subject = String.valueOf(r.get("subject"));
            if (!heads.containsKey(subject)) heads.put(subject, new LinkedHashMap<String, Object>());
            heads.get(subject).put(order, m);
        }
        List<Object> data = new ArrayList<Object>();
        for (Map.Entry<String, Map<String, Object>> e : heads.entrySet())
            if (!e.getValue().isEmpty()) data.add(Resp.map("subject", e.getKey(), "months", e.getValue()));
        if (data.isEmpty()) return Resp.fail("No fee record found");
        return Resp.ok(data);
    }

    /** GET student/app-student-receipt.php?idno=&session=&school_id=: the student's receipts, oldest first. */
    static Resp receipts(Req req) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> r : SchoolServer.rows("SELECT * FROM receipts WHERE idno = ? AND session = ? ORDER BY udate, id",
                req.param("idno").trim(), req.param("session").trim()))
            list.add(Resp.map("id", String.valueOf(r.get("id")), "udate", r.get("udate"), "Months", r.get("months"),
                    "total", String.valueOf(r.get("total")), "paid", String.valueOf(r.get("paid")),
                    "remaining", String.valueOf(r.get("remaining")), "payment_mode", r.get("payment_mode"),
                    "added_by", r.get("added_by"), "detail", r.get("detail")));
        if (list.isEmpty()) return Resp.fail("No receipt found");
        return Resp.ok(Resp.map("tution", list));
    }

    /**
     * GET payment/?action=process&response=<Base64 JSON of the payment>: the school's payment page. Billing: it takes
     * no payment. It records the attempt as unpaid and hands "0" (not paid) to the app's "Android" interface.
     */
    @SuppressWarnings("unchecked")
    static Resp paymentPage(Req req) {
        Map<String, Object> p = null;
        try { // a query parameter turns the Base64 '+' into ' '
            byte[] json = Base64.getMimeDecoder().decode(req.q("response").replace(' ', '+'));
            p = SchoolServer.GSON.fromJson(new String(json, StandardCharsets.UTF_8), LinkedHashMap.class);
        } catch (Exception e) {
            System.err.println("payment page: unreadable payment: " + e);
        }
        if (p == null) p = new LinkedHashMap<String, Object>();
        SchoolServer.insert("INSERT INTO payments (txn_id, idno, session, pay_type, months, amount, status) VALUES (?, ?, ?, ?, ?, ?, 'Unpaid')",
                Req.str(p.get("Transection_id")), Req.str(p.get("idno")), Req.str(p.get("session")),
                Req.str(p.get("pay_type")), Req.str(p.get("month")), p.get("Total_Amount"));
        return Resp.html(page("Payment not completed", "Online payment is not available. Nothing was charged and no fee is marked paid.",
                "<script>if (window.Android) Android.getResponceData(\"0\");</script>"));
    }

    /**
     * POST _payment (the PayU test checkout the Downloads screen posts its form to). Billing: it takes no payment. It
     * records the attempt as unpaid and sends the browser on to the form's failure URL (furl) with status=failure.
     */
    static Resp payuPage(Req req) {
        String txnid = req.f("txnid"), amount = req.f("amount");
        SchoolServer.insert("INSERT INTO payments (txn_id, idno, session, pay_type, months, amount, status) VALUES (?, '', '', 'payu', '', ?, 'Unpaid')",
                txnid, amount);
        return Resp.html(page("Payment failed", "Transaction " + Resp.esc(txnid) + " is unpaid: status failure.",
                "<form id=\"f\" method=\"post\" action=\"" + Resp.esc(req.f("furl")) + "\">"
                        + "<input type=\"hidden\" name=\"status\" value=\"failure\">"
                        + "<input type=\"hidden\" name=\"txnid\" value=\"" + Resp.esc(txnid) + "\">"
                        + "<input type=\"hidden\" name=\"amount\" value=\"" + Resp.esc(amount) + "\"></form>"
                        + "<script>document.getElementById('f').submit();</script>"));
    }

    static String page(String title, String text, String tail) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h2>" + title + "</h2><p>" + text + "</p>" + tail + "</body></html>";
    }
}
