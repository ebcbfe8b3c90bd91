package com.jalrinix.vip.adapter.spinner

import android.support.v7.app.AppCompatActivity

// months of an April-March session; position n (1..12) is the month numbered n in mapMonth, position 0 is the prompt
class MonthSpinnerAdapter(activity: AppCompatActivity) : BookTypeSpinnerAdapter(
    activity, arrayOf(
        "Select Month", "April", "May", "June", "July", "August", "September",
        "October", "November", "December", "January", "February", "March"
    )
)
