package com.jalrinix.vip.utils

import android.text.InputFilter
import android.text.Spanned

class EditTextValueFilter(private val min: Float, private val max: Float) :
    InputFilter {
    // Android calls this when the text in the EditText view changes.
    // The data we need to validate is in the arguments.
    // The code comments explain each argument.
    override fun filter(
        source: CharSequence?,  // new text as a single string
        start: Int,  // start of the new text in source
        end: Int,  // end of the new text in source
        dest: Spanned?,  // current text of the field
        dstart: Int,  // how much of dest to keep at the beginning
        dend: Int // where at end of dest to continue
    ): CharSequence? {
        try {
            // The original text that is not removed or replaced:
            val balanceString = dest.toString().substring(0, dstart) + dest.toString()
                .substring(dend, dest!!.length)
            // Insert the new string block into the middle of the original text:
            val finalString = balanceString.substring(
                0,
                dstart
            ) + source.toString() + balanceString.substring(dstart, balanceString.length)
            if (isInRange(min, max, finalString.toFloat()))
                return null
        } catch (nfe: Exception) {
            //Do Nothing
        }
        return ""  // Block value entry because it is invalid.
    }

    /**
     * Function to check that the value is in the specified range
     * @param min Lowest allowed value
     * @param max Highest allowed value
     * @param testValue Value to validate
     * @return True or false depending on whether the test value is in range.
     */
    private fun isInRange(min: Float, max: Float, testValue: Float): Boolean =
        if (max > min) testValue in min..max else testValue in max..min

}
