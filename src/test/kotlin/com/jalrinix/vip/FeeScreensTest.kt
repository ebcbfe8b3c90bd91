/*
 * Checks the student fee screens (View Fees with its four pager tabs, Online Payment and the
 * payment handler's web page) against fee data held by the test school server. Helpers log in, tap
 * a dashboard tile, move the pager and pick spinner items as a user would, then run the main
 * looper briefly so the server's answers and list updates land. Rows are bound straight from each
 * list's adapter, so the checks do not depend on what is laid out on screen. Several expected
 * values are read back from the server's tables through SchoolServer.one and row, so the
 * assertions follow the seeded data.
 */
package com.jalrinix.vip

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.ExpandableListView
import android.widget.Spinner
import android.widget.TextView
import com.jalrinix.vip.adapter.spinner.MonthSpinnerJulyAdapter
import com.jalrinix.vip.fragment.dialog.DialogFeeReceipt
import com.jalrinix.vip.model.FinalPayModel
import com.jalrinix.vip.model.NestedFeeModel
import com.jalrinix.vip.student_module.ActivityDashboard
import com.jalrinix.vip.student_module.ActivityDownload
import com.jalrinix.vip.student_module.ActivityFee
import com.jalrinix.vip.student_module.ActivityOnlinePayment
import com.jalrinix.vip.student_module.ActivityPaymentHandler
import com.jalrinix.vip.test.PayUJavaScriptInterface
import com.jalrinix.vip.test.Payumoney
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import schoolserver.SchoolServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.time.Duration
import java.util.Base64

class FeeScreensTest : AppTest() {

    /** Logs the student in (password "pass" + id) and opens the dashboard. */
    private fun dashboard(id: String) = loginTo(R.id.rb_student, id, "pass$id", "2024-2025", ActivityDashboard::class.java)

    /** Taps the dashboard tile named [tile] and opens the screen it started. */
    private fun <T : Activity> tap(dash: ActivityDashboard, tile: String, cls: Class<T>): T {
        val grid = dash.findViewById<RecyclerView>(R.id.dashboard_option)
        // Waits for more than six laid-out tiles so that the View Fees and Online Payment tiles
        // can be found among the children before one is clicked.
        waitFor("the tiles") { grid.childCount > 6 }
        (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text_item).text == tile }.performClick()
        // The tile only fires an intent; open builds the target activity from it, so the new
        // screen gets the extras the tile set.
        val intent = next(dash)
        assertEquals(cls.name, intent.component?.className)
        return open(cls, intent)
    }

    /** Shows tab [pos] of the pager once the server's answer has built it; returns its fragment. */
    private fun page(pager: ViewPager, pos: Int): Fragment {
        // The adapter is set only once the server's answer has built the tabs; before that,
        // setting currentItem would have no pages to move to.
        waitFor { pager.adapter != null }
        pager.currentItem = pos
        idleAWhile()
        // getItem on a FragmentStatePagerAdapter is expected here to return the fragment that is
        // already shown, since the tests read its view straight away.
        return (pager.adapter as FragmentStatePagerAdapter).getItem(pos)
    }

    /**
     * Runs the main looper for 100 ms of simulated time, which lets posted selection callbacks and
     * list rebuilds complete.
     */
    private fun idleAWhile() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Picks spinner item [pos] as a user does and lets the list follow. */
    private fun choose(frag: Fragment, pos: Int): Spinner {
        val spinner = frag.view!!.findViewById<Spinner>(R.id.month_spinner)
        // setSelection fires the spinner's listener only through the looper, which is why
        // idleAWhile follows it.
        spinner.setSelection(pos)
        idleAWhile()
        return spinner
    }

    /** Row [pos] of a list, bound by its adapter. */
    @Suppress("UNCHECKED_CAST")
    private fun row(list: RecyclerView, pos: Int): View {
        // Creates and binds a fresh view holder for the position, so any row can be read even if
        // the RecyclerView never laid it out.
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(pos))
        adapter.bindViewHolder(holder, pos)
        return holder.itemView
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** A hostel student's fees, April-first year: the four tabs. */
    @Test
    fun viewFeesShowsHeadsDuesAndHostelDues() {
        // Student 1002 is the hostel student, so all four heads, hostel ones included, appear.
        val fee = tap(dashboard("1002"), "View Fees", ActivityFee::class.java)
        val pager = fee.findViewById<ViewPager>(R.id.pager)

        val exp = page(pager, 0).view!!.findViewById<ExpandableListView>(R.id.exp)
        val heads = exp.expandableListAdapter
        assertEquals(listOf("Tuition Fee", "Hostel Fee", "Hostel Other Fee", "Other Fee"),
            (0 until heads.groupCount).map { (heads.getGroup(it) as NestedFeeModel).headerName })
        // One child per month of the fee year; with the April-first year, child 0 is April and
        // child 11 is March.
        assertEquals(12, heads.getChildrenCount(0))
        val april = heads.getChildView(0, 0, false, null, exp)
        assertEquals(listOf("April", "1100", "1100", "Paid"), listOf(R.id.month, R.id.paid_amt, R.id.amount, R.id.status).map { text(april, it) })
        assertEquals(Color.parseColor("#43a047"), april.findViewById<TextView>(R.id.status).currentTextColor)
        // The last month is unpaid, so its status is drawn in Color.RED, while April's paid row
        // uses the colour parsed above.
        assertEquals(Color.RED, heads.getChildView(0, 11, true, null, exp).findViewById<TextView>(R.id.status).currentTextColor)

        val monthly = page(pager, 1)
        val dues = monthly.view!!.findViewById<RecyclerView>(R.id.rec_fee)
        // Position 0 is "Select Month", which shows every due month: 9 rows totalling 8700.
        choose(monthly, 0)
        assertEquals(9, dues.adapter!!.itemCount)
        assertEquals("8700.0", text(monthly.view!!, R.id.total_amount))
        // With an April-first year, position 6 is September (1 April, 2 May … 6 September), so the
        // dues shrink to 3 rows totalling 2100.
        choose(monthly, 6) // up to September
        assertEquals(3, dues.adapter!!.itemCount)
        assertEquals("2100.0", text(monthly.view!!, R.id.total_amount))
        assertEquals(listOf("July", "Sports Fee", "500"), listOf(R.id.month_header, R.id.month, R.id.tuition).map { text(row(dues, 0), it) })
        // The third row belongs to the same month as the row above it, so its month header is
        // hidden.
        assertEquals(View.GONE, row(dues, 2).findViewById<View>(R.id.month_header).visibility)

        val hostel = page(pager, 2)
        choose(hostel, 0)
        assertEquals(9, hostel.view!!.findViewById<RecyclerView>(R.id.rec_hostel_fee).adapter!!.itemCount)
        // The hostel tab totals each hostel due, 20200 with every month shown.
        assertEquals("20200.0", text(hostel.view!!, R.id.total_amount))
    }

    /** The Fee Receipt tab lists the receipts, newest first; a receipt opens its details. */
    @Test
    fun feeReceiptTabListsReceiptsAndOpensOne() {
        val fee = tap(dashboard("1001"), "View Fees", ActivityFee::class.java)
        val tab = page(fee.findViewById(R.id.pager), 3)
        val list = tab.view!!.findViewById<RecyclerView>(R.id.rec_view_receipt)
        waitFor("the receipts") { list.adapter != null }
        // The expected count and the newest receipt come from the receipts table, ordered by date
        // and then by id, both descending.
        assertEquals(SchoolServer.one("SELECT COUNT(*) FROM receipts WHERE idno = '1001'"), list.adapter!!.itemCount.toString())
        val newest = SchoolServer.row("SELECT * FROM receipts WHERE idno = '1001' ORDER BY udate DESC, id DESC")
        val first = row(list, 0)
        assertEquals("Rec. No.- ${newest["id"]}", text(first, R.id.tv_rec_no))
        assertEquals("Amount- ${newest["paid"]}", text(first, R.id.tv_amt))

        first.performClick()
        idleAWhile()
        // The receipt opens as a child fragment tagged "DIA" of the tab, not of the activity.
        val dialog = tab.childFragmentManager.findFragmentByTag("DIA") as DialogFeeReceipt
        // Row 0 of the receipt list carries the student and receipt details; later rows hold fee
        // heads.
        val info = row(dialog.view!!.findViewById(R.id.rec_receipt), 0)
        assertEquals(listOf("Aarav Sharma", "ADM1001", newest["id"].toString(), newest["udate"], newest["payment_mode"], "Principal Office"),
            listOf(R.id.name_st, R.id.adm_st, R.id.rec_no, R.id.date_rec, R.id.mode, R.id.added_by).map { text(info, it) })
        val head = row(dialog.view!!.findViewById(R.id.rec_receipt), 2)
        // Each fee-head row must show the amount stored under that head's name in the receipt's
        // detail JSON.
        assertEquals(JSONObject(newest["detail"].toString()).getString(text(head, R.id.fee_head)), text(head, R.id.fee_amount))
    }

    /** A July-first fee year (fee_month 2): headers, spinners and the pay request count months from July. */
    @Test
    fun julyFirstFeeYearCountsMonthsFromJuly() {
        // fee_month 2 makes July the first month of the fee year: child 0 becomes July, and the
        // spinners switch to the July adapter.
        SchoolServer.update("UPDATE school SET fee_month = ?", 2)
        val dash = dashboard("1002")
        val pager = tap(dash, "View Fees", ActivityFee::class.java).findViewById<ViewPager>(R.id.pager)
        val exp = page(pager, 0).view!!.findViewById<ExpandableListView>(R.id.exp)
        assertEquals("July", text(exp.expandableListAdapter.getChildView(0, 0, false, null, exp), R.id.month))

        val monthly = page(pager, 1)
        // In the July adapter, position 3 is September (0 "Select Month", 1 July, 2 August, 3
        // September).
        val spinner = choose(monthly, 3)
        assertTrue(spinner.adapter is MonthSpinnerJulyAdapter)
        assertEquals("September", spinner.selectedItem.toString())
        val dues = monthly.view!!.findViewById<RecyclerView>(R.id.rec_fee)
        // Only July and September have dues up to September, so there are two month headers,
        // totalling the same 2100 as the April-first case.
        assertEquals(listOf("July", "September"), listOf(0, 1).map { text(row(dues, it), R.id.month_header) })
        assertEquals("2100.0", text(monthly.view!!, R.id.total_amount))

        val hostel = page(pager, 2)
        // Position 4 is October; April's charges now fall in month 10, beyond the range, so the
        // total is 6200.
        choose(hostel, 4) // up to October: not April's mess charges
        assertEquals("6200.0", text(hostel.view!!, R.id.total_amount))

        val pay = tap(dash, "Online Payment", ActivityOnlinePayment::class.java)
        val payMonthly = page(pay.findViewById(R.id.fee_pager), 0)
        // The tax label appears only after the payment settings have arrived; paying before that
        // would use incomplete figures.
        waitFor("the payment settings") { text(payMonthly.view!!, R.id.tax_tv) == "Tax(18.0%)" }
        choose(payMonthly, 3)
        payMonthly.view!!.findViewById<View>(R.id.pay_now).performClick()
        val request = next(pay)
        // lastMonth counts from the fee year's first month, so September is 3 here. The "mc" extra
        // lists the months with dues: 1 (July) and 3 (September).
        assertEquals(3, request.getParcelableExtra<FinalPayModel>("model")!!.lastMonth)
        assertEquals("[1, 3]", request.getStringExtra("mc"))
    }

    /** Online Payment: dues with convenience fee and GST, Pay opens the payment page; it answers unpaid. */
    @Test
    fun onlinePaymentGoesToThePaymentPageWhichAnswersUnpaid() {
        // The count of paid fee items taken before paying must be unchanged at the end, since the
        // payment fails.
        val paid = SchoolServer.one("SELECT COUNT(*) FROM fee_items WHERE status = 'Paid'")
        val pay = tap(dashboard("1001"), "Online Payment", ActivityOnlinePayment::class.java)
        val monthly = page(pay.findViewById(R.id.fee_pager), 0)
        waitFor("the payment settings") { text(monthly.view!!, R.id.tax_tv) == "Tax(18.0%)" }
        choose(monthly, 6) // up to September
        assertEquals(6, monthly.view!!.findViewById<RecyclerView>(R.id.rec_fee).adapter!!.itemCount)
        // The convenience fee of 120 is taxed at 18%, giving 21.6, and 4800 + 120 + 21.6 = 4941.6.
        assertEquals(listOf("4800.0", "120", "21.6", "4941.6"),
            listOf(R.id.fee_amount, R.id.conv_fee_amt, R.id.tax_amt, R.id.total_amount).map { text(monthly.view!!, it) })
        monthly.view!!.findViewById<View>(R.id.pay_now).performClick()
        val request = next(pay)
        // lastMonth 6 is September in the April-first year.
        assertEquals(FinalPayModel(4800f, 120f, 21.6f, 4941.6f, 6), request.getParcelableExtra<FinalPayModel>("model"))

        val handler = open(ActivityPaymentHandler::class.java, request)
        val web = handler.findViewById<WebView>(R.id.web)
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url, url.startsWith("https://www.schoolhost.example/payment/?action=process&response="))
        // The URL's response parameter is URL-encoded Base64 of a JSON object, which is decoded
        // here to inspect the request.
        val payment = JSONObject(String(Base64.getDecoder().decode(URLDecoder.decode(url.substringAfter("response="), "UTF-8"))))
        // Only months 4 to 6 are sent, though the range runs to month 6, since the earlier months
        // are not among the dues.
        assertEquals(listOf("1001", "[4, 5, 6]", "tuition", 6), listOf("idno", "month", "pay_type", "last_month").map { payment.get(it) })
        // Fetching the URL runs the server's payment page, which answers "0" through the page's
        // Android bridge and records the payment as Unpaid.
        val answer = URL(url).readText()
        assertTrue(answer, answer.contains("Android.getResponceData(\"0\")"))
        assertEquals("Unpaid", SchoolServer.one("SELECT status FROM payments WHERE idno = '1001' AND months = '[4, 5, 6]'"))

        (shadowOf(web).getJavascriptInterface("Android") as ActivityPaymentHandler.JSI).getResponceData("0")
        val back = next(handler)
        assertEquals("0", back.getStringExtra("data"))
        open(ActivityOnlinePayment::class.java, back)
        // The "0" handed back to Online Payment shows the failure dialog.
        assertEquals("Transaction Failed", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.status_txt).text.toString())
        assertEquals(paid, SchoolServer.one("SELECT COUNT(*) FROM fee_items WHERE status = 'Paid'"))
    }

    /** Pay with the spinner left at "Select Month" (every month shown) asks for the dues up to the year's last month. */
    @Test
    fun payWithEveryMonthShownRunsToTheLastMonth() {
        val pay = tap(dashboard("1002"), "Online Payment", ActivityOnlinePayment::class.java)
        // Tab 0 pays tuition and tab 1 pays hostel fees; each tab sends its own pay_type.
        for ((tab, type) in listOf(0 to "tuition", 1 to "hostel")) {
            val frag = page(pay.findViewById(R.id.fee_pager), tab)
            waitFor("the payment settings") { text(frag.view!!, R.id.tax_tv) == "Tax(18.0%)" }
            choose(frag, 0)
            frag.view!!.findViewById<View>(R.id.pay_now).performClick()
            val request = next(pay)
            assertEquals(type, request.getStringExtra("pay_type"))
            // With every month shown, the request runs to month 12, the last month of the fee
            // year.
            assertEquals(12, request.getParcelableExtra<FinalPayModel>("model")!!.lastMonth)
        }
    }

    /** Keeps what a WebView was asked to post (the shadow WebView posts nothing). */
    @Implements(WebView::class)
    class PostingWebView : ShadowWebView() {
        var posted: Pair<String, ByteArray>? = null

        @Implementation
        protected fun postUrl(url: String, postData: ByteArray) {
            // Only records the call, so the test can read back the posted URL and form body.
            posted = url to postData
        }
    }

    /** The Downloads screen (registered, nothing starts it) posts a hashed PayU test payment; the checkout answers unpaid. */
    @Test
    @Config(shadows = [PostingWebView::class])
    fun downloadsPostsThePayUTestPaymentWhichStaysUnpaid() {
        // The screen posts its payment form while it is being created, so the record is present
        // once open returns.
        val web = open(ActivityDownload::class.java).findViewById<WebView>(R.id.web)
        assertTrue(shadowOf(web).getJavascriptInterface("PayUMoney") is PayUJavaScriptInterface)
        val (url, body) = Shadow.extract<PostingWebView>(web).posted!!
        assertEquals("https://test.payu.in/_payment", url)
        // Splits the URL-encoded body into fields without decoding the values, so they are
        // compared as posted.
        val form = String(body).split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        val fields = listOf("key", "txnid", "amount", "productinfo", "firstname", "email").map { form[it] }
        // The expected hash is SHA-512 of the six fields joined by "|", followed by eleven more
        // "|" and the literal MERCHANT_SALT text.
        assertEquals(Payumoney.hashCal("SHA-512", fields.joinToString("|") + "|||||||||||MERCHANT_SALT"), form["hash"])

        // Posts the same body to the test server's own checkout route on its local HTTP port.
        val checkout = URL("http://127.0.0.1:${SchoolServer.httpPort()}/_payment").openConnection() as HttpURLConnection
        checkout.doOutput = true
        checkout.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        checkout.outputStream.use { it.write(body) }
        val answer = checkout.inputStream.reader().readText()
        // The checkout answers with a failure form that points back to the posted furl, and it
        // leaves the transaction Unpaid.
        assertTrue(answer, answer.contains("value=\"failure\"") && answer.contains(form["furl"]!!))
        assertEquals("Unpaid", SchoolServer.one("SELECT status FROM payments WHERE txn_id = ?", form["txnid"]))
    }
}
