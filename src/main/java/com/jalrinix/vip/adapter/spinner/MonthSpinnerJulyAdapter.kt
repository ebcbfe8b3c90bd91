package com.jalrinix.vip.adapter.spinner

import android.support.v7.app.AppCompatActivity

// months of a July-June session; position n (1..12) is the month numbered n in mapMonthJuly, position 0 is the prompt
class MonthSpinnerJulyAdapter(activity: AppCompatActivity) : BookTypeSpinnerAdapter(
    activity, arrayOf(
        "Select Month", "July", "August", "September", "October", "November", "December",
        "January", "February", "March", "April", "May", "June"
    )
)
