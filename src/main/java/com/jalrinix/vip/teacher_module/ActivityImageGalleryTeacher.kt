/*
 * Shows a three-column image gallery that a teacher can filter by event. Loading sends two
 * requests: code 100 fetches the event heads that fill the spinner, and code 300 fetches the image
 * list. Both answers come back through onLegitResponse or onErrorResponse, in either order. Image
 * records are kept in the shared list field, and the spinner's selection listener builds a new
 * adapter from a copy of that list, either whole or narrowed to one head. Tapping a tile opens
 * DialogFullImage with the image URL under the "image" key, and pull to refresh repeats both
 * requests.
 */
package com.jalrinix.vip.teacher_module

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView

import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.recycler.ImageGalleryAdapter
import com.jalrinix.vip.admin_module.adapter.recycler.ImageGalleryAdapterAdmin
import com.jalrinix.vip.admin_module.adapter.spinner.EventSpinnerAdapter
import com.jalrinix.vip.fragment.dialog.DialogFullImage
import com.jalrinix.vip.model.GalleryModel
import com.jalrinix.vip.model.ImageEventModel
import com.jalrinix.vip.model.ImageGalleryModel
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showLongToast
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler

import org.json.JSONArray
import org.json.JSONObject

class ActivityImageGalleryTeacher : AppCompatActivity(), ResponseCallback {

    /**
     * Holds every image from the latest code 300 answer together with its head. It is cleared and
     * refilled on each such answer, and the spinner listener reads it to build the grid.
     */
    internal val list = ArrayList<ImageGalleryModel>();

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_gallery)
        setSupportActionBar(findViewById<Toolbar>(R.id.dashboard_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.app_title).text = "Image Gallery"

        findViewById<RecyclerView>(R.id.rec_gallery).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rec_gallery).layoutManager = GridLayoutManager(this, 3)

        // Runs once on creation. The swipe listener below triggers the same load, so each refresh
        // replaces the data rather than adding to it.
        loadDataFromServer()

        findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.pull_refresh_gallery).setOnRefreshListener {
            loadDataFromServer()
        }

        // This listener runs when the user picks a row, and it is also called directly once images
        // arrive, so the grid follows the current selection.
        findViewById<Spinner>(R.id.spn_event).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // The visible text of the chosen row is the event head used as the filter key
                // below.
                val item = (view as? TextView)?.text.toString();

                // Position 0 is the "All Images" entry that the code 100 handler puts ahead of the
                // server heads, so it shows the full list unfiltered.
                if (pos == 0) {
                    // The adapter gets a copy, so clearing and refilling list on a later answer
                    // does not touch the rows it shows until a new adapter replaces it.
                    val adapter = ImageGalleryAdapterAdmin(1, ArrayList(list));
                    adapter.setOnItemTapListener(object : ImageGalleryAdapterAdmin.OnItemTapListener {
                        override fun onTap(opt: Int, imgURL: String) {
                            val dialog = DialogFullImage();
                            val bundle = Bundle();
                            bundle.putString("image", imgURL)
                            dialog.arguments = bundle
                            dialog.show(supportFragmentManager, "img")
                        }
                    })
                    findViewById<RecyclerView>(R.id.rec_gallery).adapter = adapter
                } else {
                    // Matches each image's head against the row text, ignoring case. For example,
                    // a row reading "Sports Day" keeps images whose head is "sports day" and drops
                    // the rest. If nothing matches, the grid is empty.
                    val filteredList = list.filter { it.head.equals(item, true) };
                    val adapter = ImageGalleryAdapterAdmin(1, ArrayList(filteredList));
                    adapter.setOnItemTapListener(object : ImageGalleryAdapterAdmin.OnItemTapListener {
                        override fun onTap(opt: Int, imgURL: String) {
                            val dialog = DialogFullImage();
                            val bundle = Bundle();
                            bundle.putString("image", imgURL)
                            dialog.arguments = bundle
                            dialog.show(supportFragmentManager, "img")
                        }
                    })
                    findViewById<RecyclerView>(R.id.rec_gallery).adapter = adapter
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Fires both requests together, each with its own code, which onLegitResponse uses to tell the
     * answers apart.
     */
    private fun loadDataFromServer() {
        // Without internet nothing is sent and no callback fires, so the refresh indicator stops here.
        if (hasInternet(this)) {
            VolleyHandler.addRequestWithoutPostParam(this, "http://gallery.example/api_new/admin/app-image_head.php", 100, VolleyHandler.JSON_OBJECT_REQUEST);
            VolleyHandler.addRequestWithoutPostParam(this, "http://gallery.example/api_new/admin/app-image-view.php", 300, VolleyHandler.JSON_OBJECT_REQUEST);
            showLog(this, "http://gallery.example/api_new/admin/app-image_head.php")
            showLog(this, "http://gallery.example/api_new/admin/app-image-view.php")
        } else {
            findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.pull_refresh_gallery).isRefreshing = false
            showInternetUnavailable(this)
        }
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        // Whichever answer arrives first turns the indicator off, not the second one.
        if (findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.pull_refresh_gallery).isRefreshing)
            findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.pull_refresh_gallery).isRefreshing = false
        // A missing key or wrong type makes getJSONObject, getJSONArray or getString throw, and
        // the catch below then shows a generic JSON error.
        try {
            if (requestCode == 200) {
                if (response.optInt("status") == 1) {
                    val list: ArrayList<GalleryModel> = ArrayList()
                    val dataObj = response.getJSONObject("data")
                    val keys = dataObj.keys()
                    while (keys.hasNext()) {
                        val obj = dataObj.getJSONObject(keys.next())
                        val order = obj.getString("order")
                        val id = obj.getString("id")
                        val name = obj.getString("name")
                        val content = obj.getString("content")
                        val image = obj.getString("image")

                        list.add(GalleryModel(order, id, name, content, image))
                    }
                    val adapter = ImageGalleryAdapter(1, list);
                    adapter.setOnItemTapListener(object : ImageGalleryAdapter.OnItemTapListener {
                        override fun onTap(opt: Int, imgURL: String) {
                            val dialog = DialogFullImage();
                            val bundle = Bundle();
                            bundle.putString("image", imgURL)
                            dialog.arguments = bundle
                            dialog.show(supportFragmentManager, "img")
                        }
                    })
                    findViewById<RecyclerView>(R.id.rec_gallery).adapter = adapter
                } else {
                    val msg = response.getString("msg")
                    showLongToast(this, msg)
                }
            } else if (requestCode == 100) { // image heads for the event spinner
                val list: ArrayList<ImageEventModel> = ArrayList()
                // Added before the status check. When status is not 1, this list is dropped and
                // the spinner keeps its previous adapter.
                list.add(0, ImageEventModel("0", "All Images"))
                if (response.optInt("status") == 1) {
                    val dataArray = response.getJSONArray("data")
                    // An empty data array gives the range 0..-1, so no heads are added and the
                    // spinner offers only "All Images".
                    for (i in 0..dataArray.length() - 1) {
                        val id = dataArray.getJSONObject(i).getString("id")
                        val head = dataArray.getJSONObject(i).getString("head")
                        list.add(ImageEventModel(id, head));
                    }
                    // The spinner now lists the fresh heads. Images are later matched to a row by
                    // head text, not by id.
                    findViewById<Spinner>(R.id.spn_event).adapter = EventSpinnerAdapter(this, list);
                } else {
                    val msg = response.getString("msg")
                    showShortToast(this, msg)
                }
            } else if (requestCode == 300) {
                // Cleared before the status check, so a failed answer leaves no images. A parse
                // error partway through leaves only the rows read so far, and the grid stays as it
                // was because the refresh call below is never reached.
                this.list.clear();
                if (response.optInt("status") == 1) {
                    val dataArray = response.getJSONArray("data")
                    for (i in 0..dataArray.length() - 1) {
                        val head = dataArray.getJSONObject(i).getString("head")
                        val imgName = dataArray.getJSONObject(i).getString("image_name")
                        this.list.add(ImageGalleryModel(head, imgName));
                    }
                    // the event list may have answered first: show the selected event's images now
                    findViewById<Spinner>(R.id.spn_event).run { onItemSelectedListener?.onItemSelected(this, selectedView, selectedItemPosition, selectedItemId) }
                } else {
                    val msg = response.getString("msg")
                    showShortToast(this, msg)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }
    }

    /**
     * A failure of either request stops the refresh indicator and shows one server error. The
     * other request's answer is still handled on its own.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        if (findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.pull_refresh_gallery).isRefreshing)
            findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.pull_refresh_gallery).isRefreshing = false
        showServerError(this)
        showLog(this, error)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow, enabled in onCreate, behaves like the back button. Other items
        // are left unhandled by returning false.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }
}
