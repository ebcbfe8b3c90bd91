/*
 * Sets up the fee payment screen. It uses the same toolbar and up-arrow handling as the fee
 * challan screen, an underlined tv_tc link whose tap only calls showUnderDevelopment, and a
 * vertical rec_fees list. That list's FeePaymentAdapter is built with no arguments, so this
 * activity passes it no data.
 */
package com.jalrinix.vip.student_module

import android.graphics.Paint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.recycler.FeePaymentAdapter
import com.jalrinix.vip.utils.showUnderDevelopment
import kotlinx.android.synthetic.main.activity_fee_payment.*

class ActivityFeePayment : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fee_payment)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
        app_title.text = "Fee Payment"

        tv_tc.run {
            // Assigning replaces the view's existing paint flags rather than adding to them, so
            // only underline and anti-aliasing remain set.
            paintFlags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        }

        tv_tc.setOnClickListener {
            showUnderDevelopment(this)
        }

        rec_fees.run {
            layoutManager = LinearLayoutManager(this@ActivityFeePayment)
            setHasFixedSize(true)
            adapter = FeePaymentAdapter()
        }

    }

    // Up closes the screen; other items return false and are not handed to super.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }

}
