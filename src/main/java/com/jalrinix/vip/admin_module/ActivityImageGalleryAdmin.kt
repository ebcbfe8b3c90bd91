/*
 * Admin screen that shows gallery images in a three-column grid and filters them by an event
 * picked in a spinner. Each time the screen starts, and on pull-to-refresh, two Volley requests go
 * out. Response 100 fills the spinner with an "All Images" entry followed by the event heads from
 * the server. Response 300 refills the shared list of images. Picking a spinner item rebuilds the
 * grid adapter from a copy of that list, either whole or filtered by head, and tapping a cell
 * opens the image in a full-screen dialog.
 */
package com.jalrinix.vip.admin_module

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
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
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showLongToast
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast

import kotlinx.android.synthetic.main.activity_image_gallery_admin.*

import org.json.JSONArray
import org.json.JSONObject

class ActivityImageGalleryAdmin : AppCompatActivity(),ResponseCallback{
    /**
     * These two overrides only delegate to the interface's defaults; both requests ask for JSON
     * objects, which the JSONObject overload below handles.
     */
    override fun onLegitResponse(response: String, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }
    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }
    /**
     * Holds every image from request 300. The spinner filter reads from it; the grid is rebuilt
     * when a spinner item is selected and when this list arrives.
     */
    val list = ArrayList<ImageGalleryModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_gallery_admin)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The built-in title is hidden because the layout's own app_title view shows the screen
        // name instead.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text="Image Gallery"

        rec_gallery_admin.setHasFixedSize(true)
        rec_gallery_admin.layoutManager= GridLayoutManager(this, 3)

        // A refresh resends both requests, so the spinner entries and the image list are both
        // rebuilt from fresh data.
        pull_refresh_gallery.setOnRefreshListener {
            loadDataFromServer()
        }

        spn_event.onItemSelectedListener=object :AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // If the selected view is null or not a TextView, value becomes the string "null",
                // because toString is called on a nullable CharSequence.
                val tv=view as? TextView
                val value = tv?.text.toString()

                // Position 0 is the "All Images" placeholder that the request 100 handler inserts
                // at index 0, so it shows the unfiltered list.
                if (position==0){
                    // The adapter gets its own ArrayList copy, so the list.clear() in the request
                    // 300 handler does not empty a grid that is already on screen.
                    rec_gallery_admin.adapter=ImageGalleryAdapterAdmin(1,ArrayList(list)).apply {
                        setOnItemTapListener(object :ImageGalleryAdapterAdmin.OnItemTapListener{
                            override fun onTap(opt: Int, imgURL: String) {
                                val dialog = DialogFullImage()
                                val bundle = Bundle()
                                bundle.putString("image", imgURL)
                                dialog.arguments = bundle
                                dialog.show(supportFragmentManager, "img")
                            }
                        })
                    }
                }
                else{
                    // The match ignores case, so an item with head "Sports Day" is shown when the
                    // spinner text is "sports day".
                    val newList=list.filter {
                        it.head.equals(value,true)
                    }
                    rec_gallery_admin.adapter=ImageGalleryAdapterAdmin(1,ArrayList(newList)).apply {
                        setOnItemTapListener(object : ImageGalleryAdapterAdmin.OnItemTapListener{
                            override fun onTap(opt: Int, imgURL: String) {
                                val dialog = DialogFullImage()
                                val bundle = Bundle()
                                bundle.putString("image", imgURL)
                                dialog.arguments = bundle
                                dialog.show(supportFragmentManager, "img")
                            }
                        })
                    }
                }
            }
        }

    }
    override fun onStart() {
        super.onStart()
        // The data reloads every time the screen becomes visible, including on return from the
        // upload screen opened from the menu.
        loadDataFromServer()
    }

    fun loadDataFromServer(){
        // Without a connection nothing is sent and no message is shown.
        if (hasInternet(this)){
            // The two requests are independent and may answer in either order; their codes, 100
            // and 300, select the branch in onLegitResponse.
            VolleyHandler.addRequestWithoutPostParam(this,"http://api.school.example/api_new/admin/app-image_head.php", 100,VolleyHandler.JSON_OBJECT_REQUEST)
            VolleyHandler.addRequestWithoutPostParam(this,"http://api.school.example/api_new/admin/app-image-view.php", 300,VolleyHandler.JSON_OBJECT_REQUEST)
        }
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {

        showLog(this,response)

        // The refresh indicator is stopped on any successful response, whichever request it
        // answers.
        if (pull_refresh_gallery.isRefreshing)    pull_refresh_gallery.isRefreshing=false

        try {
            // Code 200 reads "data" as an object whose values are the entries, and it sets an
            // ImageGalleryAdapter on the grid directly instead of going through the spinner.
            if (requestCode==200) {
                if (response.optInt("status") == 1) {
                    //1 success
                    val list = ArrayList<GalleryModel>()

                    val jsonObj = response.getJSONObject("data")
                    val iterator = jsonObj.keys()

                    while (iterator.hasNext()) {
                        val obj = jsonObj.getJSONObject(iterator.next())
                        val order = obj.getString("order")
                        val id = obj.getString("id")
                        val name = obj.getString("name")
                        val content = obj.getString("content")
                        val image = obj.getString("image")

                        list.add(GalleryModel(order, id, name, content, image))
                    }
                    rec_gallery_admin.adapter = ImageGalleryAdapter(1, list).apply {
                        setOnItemTapListener(object : ImageGalleryAdapter.OnItemTapListener {
                            override fun onTap(opt: Int, imgURL: String) {
                                val dialog = DialogFullImage()
                                val bundle = Bundle()
                                bundle.putString("image", imgURL)
                                dialog.arguments = bundle
                                dialog.show(supportFragmentManager, "img")
                            }
                        })
                    }
                } else {
                    //0 error
                    val msg = response.getString("msg")
                    showLongToast(this, msg)
                }
            }

            else if(requestCode==100){
                val list=ArrayList<ImageEventModel>()
                // The placeholder goes in before the status check, but it reaches the spinner only
                // on status 1, because the adapter is set only there.
                list.add(0, ImageEventModel("0","All Images"))
                if (response.optInt("status") == 1) {
                    //1 success
                    val arr=response.getJSONArray("data")
                    for (i in 0 until arr.length()){
                        val id = arr.getJSONObject(i).getString("id")
                        val head = arr.getJSONObject(i).getString("head")

                        list.add(ImageEventModel(id, head))
                    }
                    spn_event.adapter= EventSpinnerAdapter(this,list)
                } else {
                    //0 error
                    val msg = response.getString("msg")
                    showShortToast(this, msg)
                }
            }

            else if(requestCode==300){
                // The list is cleared before the status is checked, so a status 0 reply leaves it
                // empty until the next successful load.
                list.clear()
                if (response.optInt("status") == 1) {

                    val arr=response.getJSONArray("data")
                    // The array is read from the end, so the server's last item comes first; with
                    // three items the indices are read as 2, 1, 0.
                    for (i in arr.length()-1 downTo 0){

                        val head = arr.getJSONObject(i).getString("head")
                        val image = arr.getJSONObject(i).getString("image_name")
                        list.add(ImageGalleryModel(head,image))
                    }
                    // the grid is built on the spinner's selection, which may have come before this list
                    if (spn_event.adapter != null) spn_event.onItemSelectedListener?.onItemSelected(spn_event, spn_event.selectedView, spn_event.selectedItemPosition, spn_event.selectedItemId)
                } else {
                    //0 error
                    val msg = response.getString("msg")
                    showShortToast(this, msg)
                }

            }

        }catch (e:Exception){
            e.printStackTrace()
            showJSONError(this)
        }

    }

    /**
     * This handles a failure of either request; the refresh indicator is cleared here as well so
     * it does not spin forever.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        if(pull_refresh_gallery.isRefreshing)   pull_refresh_gallery.isRefreshing=false

        showServerError(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            // The menu reuses the add_homework resource; this item opens the upload screen, and
            // onStart reloads the gallery when the user comes back.
            R.id.action_add_homework -> {  //start new activity for add gallery
                val intent= Intent(this, ActivityUploadImage::class.java)
                startActivity(intent)
                return true
            }

            else                            -> return false
        }
    }

    /**
     * Returning true makes the inflated menu visible in the toolbar.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.add_homework, menu)
        return true
    }
}
