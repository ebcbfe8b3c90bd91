/*
 * Shows a three-column image gallery grid backed by ImageGalleryAdapter. The adapter gets a list
 * of three GalleryModel entries built with empty arguments, so the grid has exactly three items
 * and no data is fetched. The toolbar's up arrow goes back through onOptionsItemSelected.
 */
package com.jalrinix.vip.student_module

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.MenuItem
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.recycler.ImageGalleryAdapter
import com.jalrinix.vip.model.GalleryModel
import kotlinx.android.synthetic.main.activity_sub_image_gallery.*

class ActivitySubImageGallery : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub_image_gallery)

        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Image Gallery"

        // The RecyclerView's own size does not depend on its item changes, so adapter updates need
        // not trigger a layout of the whole view.
        rec_sub_gallery.setHasFixedSize(true)
        // The span count of 3 puts the three items in a single row.
        rec_sub_gallery.layoutManager = GridLayoutManager(this, 3)

        val galleryModelList = arrayListOf(
                GalleryModel("", "", "", "", ""),
                GalleryModel("", "", "", "", ""),
                GalleryModel("", "", "", "", ""))
        val galleryAdapter = ImageGalleryAdapter(2, galleryModelList)
        rec_sub_gallery.adapter = galleryAdapter
    }

    // Only the up arrow is handled; it returns true after calling onBackPressed.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }
}
