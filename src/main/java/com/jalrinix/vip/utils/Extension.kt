/*
 * Shared top-level helpers for Android screens: fixed-text toasts, logging, keyboard hiding,
 * connectivity checks, an about dialog, density scaling, file copy and runtime permission
 * requests, plus SMS text builders, date and number formats and random generators. Most helpers
 * exist as AppCompatActivity extensions and Fragment extensions, and many also have plain
 * functions taking a Context, activity or fragment, which in most cases delegate to the extension
 * form. The Fragment toast, keyboard and connectivity helpers reach the host activity and do
 * nothing or return false when it is absent. The month tables convert a zero-based month index (0
 * = January, as in MONTHS_ARRAY) into a year counted from April or July: index 0 maps to 10 in
 * NATIVE_TO_PROJECT_MONTH_MAP, and mapMonthReverse[10] is "January", so mapMonth and
 * mapMonthReverse undo each other. DECIMAL_FORMAT keeps at most two fraction digits, so 3.14159
 * formats as "3.14" and 2.0 as "2".
 */
package com.jalrinix.vip.utils

import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.jalrinix.vip.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.SecureRandom
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random

/**
 * These texts are private to the file, so callers reach them only through the show* helpers below,
 * each of which passes one of them to a short toast.
 */
private const val INTERNET_UNAVAILABLE = "Please connect to internet and try again"
private const val UNDER_DEVELOPMENT = "This feature is under development"
private const val SERVER_ERROR = "Failed to connect to the server! Please retry later"
private const val FTP_CONNECTION_ERROR = "Couldn't to connect to the server!"
private const val JSON_ERROR = "Invalid response received from server"
private const val COMING_SOON = "Coming soon..."
// date formats for server and local
val GENERIC_DATE_FORMAT = SimpleDateFormat("dd-MM-yyyy", Locale.ROOT)
/**
 * Both formats use Locale.ROOT, so digits and separators do not follow the device language. The
 * generic one orders day-month-year and the server one year-month-day, so parsing with one and
 * formatting with the other converts between the two layouts.
 */
val SERVER_DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
// decimal format to round off the float digits
val DECIMAL_FORMAT = DecimalFormat("#.##")
// short month names by native month index
val MONTHS_ARRAY = mapOf(
    0 to "Jan", 1 to "Feb", 2 to "Mar",
    3 to "Apr", 4 to "May", 5 to "Jun",
    6 to "Jul", 7 to "Aug", 8 to "Sep",
    9 to "Oct", 10 to "Nov", 11 to "Dec"
)
// Month mapping for April first (1=April, ..., 12=March)
val mapMonth = mapOf(
    "April" to 1, "May" to 2, "June" to 3,
    "July" to 4, "August" to 5, "September" to 6,
    "October" to 7, "November" to 8, "December" to 9,
    "January" to 10, "February" to 11, "March" to 12
)

// Month mapping for July first (1=July, ..., 12=June)
val mapMonthJuly = mapOf(
    "July" to 1, "August" to 2, "September" to 3,
    "October" to 4, "November" to 5, "December" to 6,
    "January" to 7, "February" to 8, "March" to 9,
    "April" to 10, "May" to 11, "June" to 12
)
// Reverse Month mapping for April first (1=April, ..., 12=March)
val mapMonthReverse = mapOf(
    1 to "April", 2 to "May", 3 to "June",
    4 to "July", 5 to "August", 6 to "September",
    7 to "October", 8 to "November", 9 to "December",
    10 to "January", 11 to "February", 12 to "March"
)

// Reverse Month mapping for July first (1=July, ..., 12=June)
val mapMonthJulyReverse = mapOf(
    1 to "July", 2 to "August", 3 to "September",
    4 to "October", 5 to "November", 6 to "December",
    7 to "January", 8 to "February", 9 to "March",
    10 to "April", 11 to "May", 12 to "June"
)

// Native month to Projectcompatible month mapping for April
val NATIVE_TO_PROJECT_MONTH_MAP = mapOf(
    3 to 1, 4 to 2, 5 to 3, 6 to 4, 7 to 5, 8 to 6,
    9 to 7, 10 to 8, 11 to 9, 0 to 10, 1 to 11, 2 to 12
)
// Native month to Projectcompatible month mapping for July
val NATIVE_TO_PROJECT_MONTH_MAP_JULY = mapOf(
    6 to 1, 7 to 2, 8 to 3, 9 to 4, 10 to 5, 11 to 6,
    0 to 7, 1 to 8, 2 to 9, 3 to 10, 4 to 11, 5 to 12
)
/**
 * Builds the absence text by plain string templating, joining class and section as "class- X(Y)":
 * className "5" and sec "B" give "class- 5(B)". Inputs are inserted unchanged, so an empty string
 * leaves a gap in the sentence.
 */
fun makeSMSAbsent(
    father: String,
    student: String,
    className: String,
    sec: String,
    date: String,
    schoolName: String
) = "Dear $father, Your Child $student of class- $className($sec) is absent in school on $date Regards $schoolName"
/**
 * Builds the correction text, where class and section are joined with hyphens instead, so "5" and
 * "B" give "class-5-B".
 */
fun makeSMSPresent(
    father: String,
    student: String,
    className: String,
    sec: String,
    date: String,
    schoolName: String
) = "Dear $father sorry for the inconvenience, Your Child $student of class-$className-$sec is present in school on $date Regards $schoolName"
// month names with numeric representation
val MONTH_MAP_SIMPLE = mapOf(
    "January" to 1,
    "February" to 2,
    "March" to 3,
    "April" to 4,
    "May" to 5,
    "June" to 6,
    "July" to 7,
    "August" to 8,
    "September" to 9,
    "October" to 10,
    "November" to 11,
    "December" to 12
)

/**
 * Twelve codes read by position; "UC" occurs at several positions, so searching for a code does
 * not give back a unique index.
 */
val examKeyword = arrayOf("NA", "PT1", "NOTE1", "SUBEN1", "HALFYEARLY", "UC","PT2","NOTE2","SUBEN2","UC","UC","UC")

fun AppCompatActivity.showShortToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
fun AppCompatActivity.showLongToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}
/**
 * Each of these helpers wraps showShortToast with one fixed message, so changing a constant above
 * changes the text on every screen that calls it.
 */
fun AppCompatActivity.showJSONError() {
    showShortToast(JSON_ERROR)
}

fun AppCompatActivity.showUnderDevelopment() {
    showShortToast(UNDER_DEVELOPMENT)
}

fun AppCompatActivity.showServerError() {
    showShortToast(SERVER_ERROR)
}

fun AppCompatActivity.showFTPConnectionError() {
    showShortToast(FTP_CONNECTION_ERROR)
}
fun AppCompatActivity.showInternetUnavailable() {
    showShortToast(INTERNET_UNAVAILABLE)
}
fun AppCompatActivity.showComingSoon() {
    showShortToast(COMING_SOON)
}
// prints the message to the logcat
fun AppCompatActivity.showLog(message: Any) {
    // Uses the same tag as Fragment.showLog and the two-argument showLog, so filtering logcat by
    // it shows output from all three.
    Log.d("SCPL_Logs->", message.toString())
}
// function used to hide the keyboard if it's visible
fun AppCompatActivity.hideKeyboard(): Boolean {
    // currentFocus is null when no view in the window holds focus; then the input method is not
    // asked and the method returns false.
    currentFocus?.let {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Returns what the input method manager reports, which is true only when a soft keyboard
        // was actually hidden. HIDE_NOT_ALWAYS leaves open a keyboard that was shown with
        // SHOW_FORCED.
        return imm.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
    return false
}

// check for the internet availability
fun AppCompatActivity.hasInternet(): Boolean {

    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    // activeNetworkInfo is null when there is no default network, and the null check turns that
    // into false. A network that exists but is still connecting also gives false through
    // isConnected.
    return (activeNetworkInfo != null) && activeNetworkInfo.isConnected

}

fun AppCompatActivity.createAboutDialog(): AlertDialog {
    val builder = AlertDialog.Builder(this)
    val aboutLayout = View.inflate(this, R.layout.dialog_about, null)
    // The version label is a literal, so it does not change with the package version.
    aboutLayout.findViewById<TextView>(R.id.version).text = "App Version : 1.0"
    builder.setView(aboutLayout)
    // The dialog is only created, not shown; the caller decides when to call show().
    return builder.create()
}

fun AppCompatActivity.getScaledDimension(baseDimension: Double): Double {
    val density = resources.displayMetrics.density
    // Branches are tried in order and the first match wins. Density 2.0 and 2.4 give base × 2,
    // 2.75 gives base × 3 and 3.5 gives base × 4. Anything at or below 1, or above 4, returns the
    // base unchanged.
    return when {
        density <= 1 -> baseDimension
        density > 1 && density <= 1.5 -> baseDimension * 1.5
        density > 1.5 && density <= 2.5 -> baseDimension * 2
        density > 2 && density <= 3.0 -> baseDimension * 3
        density > 3 && density <= 4 -> baseDimension * 4
        else -> baseDimension
    }
}

/**
 * The annotation makes Java callers handle IOException, raised for example when src is missing or
 * dst cannot be opened. A FileOutputStream opened this way truncates any existing dst.
 */
@Throws(IOException::class)
fun AppCompatActivity.copyFile(src: File, dst: File) {
    // both streams are closed also when the copy fails
    FileInputStream(src).use { inStream ->
        FileOutputStream(dst).use { outStream ->
            val inChannel = inStream.channel
            val outChannel = outStream.channel

            // Copies from position 0 over the source's full size in one channel-to-channel call;
            // an empty source yields an empty dst.
            inChannel.transferTo(0, inChannel.size(), outChannel)
        }
    }
}


fun AppCompatActivity.checkMultiplePermissions(vararg permissions: String): Boolean {
    var isPermissionsGranted = false
    // Dexter asks for all given permissions together and reports once, through the listener below.
    Dexter.withActivity(this).withPermissions(
        *permissions
    ).withListener(object : MultiplePermissionsListener {
        override fun onPermissionsChecked(report: MultiplePermissionsReport) {
            // Full approval sets the flag. A permanent denial gets a toast naming the settings
            // path with the app's name, because the system prompt can no longer appear; any other
            // denial just shows a refusal toast.
            if (report.areAllPermissionsGranted()) {
                isPermissionsGranted = true
            } else if (report.isAnyPermissionPermanentlyDenied) {
                showShortToast("You have rejected permission\nPlease turn on permissions at [Setting] > [Apps] > [${resources.getString(R.string.app_name)}] > [Permissions]")
            } else {
                showShortToast("Unable to proceed without permission")
            }
        }

        override fun onPermissionRationaleShouldBeShown(
            permissions: MutableList<PermissionRequest>?,
            token: PermissionToken?
        ) {
            // Continues straight to the system prompt without showing an explanation first.
            token?.continuePermissionRequest()
        }
    }).check()
    return isPermissionsGranted
}

// the same helpers called with the screen as their first argument
fun showLongToast(ctx: Context, message: String) = Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
fun showJSONError(ctx: Context) = showShortToast(ctx, JSON_ERROR)
fun showUnderDevelopment(ctx: Context) = showShortToast(ctx, UNDER_DEVELOPMENT)
fun showServerError(ctx: Context) = showShortToast(ctx, SERVER_ERROR)
fun showFTPConnectionError(ctx: Context) = showShortToast(ctx, FTP_CONNECTION_ERROR)
fun showInternetUnavailable(ctx: Context) = showShortToast(ctx, INTERNET_UNAVAILABLE)
fun showComingSoon(ctx: Context) = showShortToast(ctx, COMING_SOON)
fun showLog(from: Any?, message: Any) = Log.d("SCPL_Logs->", message.toString())
/**
 * An extension on AppCompatActivity compiles to a static method that takes the activity as its
 * first parameter, so a plain function with the same parameters would clash on the JVM. The
 * distinct JvmName avoids the clash, while Kotlin callers still write hideKeyboard(activity).
 */
@JvmName("hideKeyboardOf") fun hideKeyboard(activity: AppCompatActivity) = activity.hideKeyboard()
@JvmName("hasInternetOf") fun hasInternet(activity: AppCompatActivity) = activity.hasInternet()
@JvmName("createAboutDialogOf") fun createAboutDialog(activity: AppCompatActivity) = activity.createAboutDialog()
@JvmName("getScaledDimensionOf") fun getScaledDimension(activity: AppCompatActivity, baseDimension: Double) = activity.getScaledDimension(baseDimension)
@JvmName("copyFileOf") fun copyFile(activity: AppCompatActivity, src: File, dst: File) = activity.copyFile(src, dst)
/**
 * The spread operator passes the vararg array on as separate arguments, so the extension receives
 * the same permission list.
 */
@JvmName("checkMultiplePermissionsOf") fun checkMultiplePermissions(activity: AppCompatActivity, vararg permissions: String) = activity.checkMultiplePermissions(*permissions)

// .....................................FRAGMENT FUNCTIONS......................................


fun Fragment.showShortToast(message: String) {
    // A detached fragment has no activity, so the toast is skipped instead of being built without
    // a context.
    if (activity != null)
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
}

fun Fragment.showLongToast(message: String) {
    if (activity != null)
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
}
// prints the message to the logcat
fun Fragment.showLog(message: Any) {
    Log.d("SCPL_Logs->", message.toString())
}
fun Fragment.showJSONError() {
    showShortToast(JSON_ERROR)
}
fun Fragment.showUnderDevelopment() {
    showShortToast(UNDER_DEVELOPMENT)
}
fun Fragment.showServerError() {
    showShortToast(SERVER_ERROR)
}
fun Fragment.showInternetUnavailable() {
    showShortToast(INTERNET_UNAVAILABLE)
}
fun Fragment.showComingSoon() {
    showShortToast(COMING_SOON)
}
fun Fragment.hideKeyboard(): Boolean {
    // A null activity or the lack of a focused view both end the chain, returning false.
    activity?.currentFocus?.let {
        val imm = activity?.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
        return imm.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
    return false
}
fun Fragment.hasInternet(): Boolean{
    // connectivityManager stays null while the fragment is detached, which makes the result false.
    val connectivityManager = activity?.let { it.getSystemService(AppCompatActivity.CONNECTIVITY_SERVICE) as ConnectivityManager }
    val activeNetworkInfo = connectivityManager?.activeNetworkInfo
    return (activeNetworkInfo != null) && activeNetworkInfo.isConnected
}

@JvmName("showJSONErrorOf") fun showJSONError(frg: Fragment) = frg.showJSONError()
@JvmName("showServerErrorOf") fun showServerError(frg: Fragment) = frg.showServerError()
@JvmName("showInternetUnavailableOf") fun showInternetUnavailable(frg: Fragment) = frg.showInternetUnavailable()
/**
 * Shares the JvmName "hasInternetOf" with the activity version, which works because the parameter
 * types differ and produce two JVM overloads.
 */
@JvmName("hasInternetOf") fun hasInternet(frg: Fragment) = frg.hasInternet()
@JvmName("showUnderDevelopmentOf") fun showUnderDevelopment(frg: Fragment) = frg.showUnderDevelopment()
@JvmName("showShortToastOf") fun showShortToast(frg: Fragment, message: String) = frg.showShortToast(message)

// .........................................................................................

fun String.isLegitString():Boolean{
    // isBlank is also true for an empty string, so the result is true exactly when at least one
    // non-whitespace character exists: "a" passes, while "" and "  " fail.
    return this.isNotEmpty() && !this.isBlank()
}
/**
 * A null str makes the safe call yield null, and comparing with true turns that into false.
 */
@JvmName("isLegitStringOf") fun isLegitString(str: String?) = str?.isLegitString() == true
/**
 * Logs under a different tag from the show* log helpers, so its output is filtered separately.
 */
fun appDebug(msg: Any) {
    Log.d("scpl_test", msg.toString())
}
fun showShortToast(ctx: Context, message: String) {
    Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
}
/**
 * This extension and the plain function above would both compile to showShortToast(Context,
 * String), so the JvmName keeps them apart; the extension simply delegates.
 */
@JvmName("showShortToastOfContext") fun Context.showShortToast(message: String) = showShortToast(this, message)

/**
 * this function will automatically generate random color argb value
*/
fun getRandomColor(): Int {
    val rnd = Random()
    // Alpha is fixed at 255, so every color is fully opaque. Each channel comes from nextInt(256),
    // which returns 0 to 255 inclusive.
    return Color.argb( 255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
}
// builds a random alphanumeric string of the given length
fun randomStringGenerator(len: Int): String {
    // SecureRandom picks the characters. A len of 0 gives an empty string, and a negative len
    // makes the StringBuilder constructor throw.
    val rnd = SecureRandom()
    val sb = StringBuilder(len)
    for (i in 0 until len) {
        // The alphabet has 62 characters and nextInt(62) returns 0 to 61, so every index is valid
        // and each character is equally likely.
        sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[rnd.nextInt(62)])
    }
    return sb.toString()
}
