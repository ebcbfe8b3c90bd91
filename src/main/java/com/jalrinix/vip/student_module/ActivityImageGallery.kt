/*
 * Shows a three-column grid of gallery images that can be narrowed to one event picked in a
 * spinner. loadDataFromServer queues two JSON requests through VolleyHandler, and onLegitResponse
 * tells the replies apart by request code. The reply for code 100 fills the spinner with an "All
 * Images" entry followed by the event heads. The reply for code 300 refills the shared list and
 * then replays the spinner's current selection, so the grid is rebuilt from the new data.
 * Pull-to-refresh sends both requests again, and the first reply or error stops the refresh
 * indicator.
 */
package com.jalrinix.vip.student_module

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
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
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showLongToast
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import kotlinx.android.synthetic.main.activity_image_gallery.*

import org.json.JSONArray
import org.json.JSONObject

class ActivityImageGallery : AppCompatActivity(), ResponseCallback {
    /**
     * Images from the latest code-300 reply, each with a head and an image name. It is cleared
     * before each refill and read by the spinner listener, which hands each adapter a new
     * ArrayList copy rather than this list.
     */
    private val list=ArrayList<ImageGalleryModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_gallery)

        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text="Image Gallery"

        rec_gallery.setHasFixedSize(true)
        rec_gallery.layoutManager=GridLayoutManager(this,3)

        loadDataFromServer()

        // Each pull sends both requests again and rebuilds both the spinner entries and the image
        // list.
        pull_refresh_gallery.setOnRefreshListener {
            loadDataFromServer()
        }

        // Android calls this when the user picks an event. The code-300 reply also calls it by
        // hand, so the grid is rebuilt after every image load.
        spn_event.onItemSelectedListener =object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // If view is not a TextView, this becomes the text "null" rather than a null value.
                val event=(view as? TextView)?.text.toString()
                // Position 0 is the "All Images" entry that the code-100 reply inserts first, so
                // every loaded image is shown.
                if(position==0){
                    val adapter=ImageGalleryAdapterAdmin(1,ArrayList(list))
                    adapter.setOnItemTapListener(object: ImageGalleryAdapterAdmin.OnItemTapListener {
                        override fun onTap(opt: Int, imgURL: String) {
                            val dialog=DialogFullImage()
                            val bun=Bundle()
                            bun.putString("image",imgURL)
                            dialog.arguments=bun
                            dialog.show(supportFragmentManager,"img")
                        }
                    })
                    rec_gallery.adapter=adapter
                }else {
                    // The match ignores case: picking "Sports Day" keeps images whose head is
                    // "sports day" or "SPORTS DAY" and drops all others.
                    val tmpList=list.filter { it.head.equals(event, true) }
                    val adapter=ImageGalleryAdapterAdmin(1,ArrayList(tmpList))
                    adapter.setOnItemTapListener(object: ImageGalleryAdapterAdmin.OnItemTapListener {
                        override fun onTap(opt: Int, imgURL: String) {
                            val dialog=DialogFullImage()
                            val bun=Bundle()
                            bun.putString("image",imgURL)
                            dialog.arguments=bun
                            dialog.show(supportFragmentManager,"img")
                        }
                    })
                    rec_gallery.adapter=adapter
                }
            }
        }

    }

    // 100: event heads for the spinner, 300: all gallery images
    private fun loadDataFromServer() {
        if(hasInternet(this)){
            // Both requests go out at once, and their replies may come back in either order.
            VolleyHandler.addRequestWithoutPostParam(this,"http://school-api.example/api_new/admin/app-image_head.php",100,VolleyHandler.JSON_OBJECT_REQUEST)
            VolleyHandler.addRequestWithoutPostParam(this,"http://school-api.example/api_new/admin/app-image-view.php",300,VolleyHandler.JSON_OBJECT_REQUEST)
            showLog(this,"http://school-api.example/api_new/admin/app-image_head.php")
            showLog(this,"http://school-api.example/api_new/admin/app-image-view.php")
        }else {
            // no reply will come to stop a pull-to-refresh
            pull_refresh_gallery.isRefreshing=false
            showInternetUnavailable(this)
        }
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this,response)
        // Only the first reply stops the indicator; the second finds it already off.
        val isRefreshing=pull_refresh_gallery.isRefreshing
        if(isRefreshing)
            pull_refresh_gallery.isRefreshing=false
        try {
            // Request code 200 expects "data" to be an object of objects. Each entry becomes a
            // GalleryModel, and the grid gets an ImageGalleryAdapter instead of the filtered admin
            // adapter.
            if(requestCode==200){
                if(response.optInt("status")==1){
                    val tmpList=ArrayList<GalleryModel>()
                    val data=response.getJSONObject("data")
                    // Items are added in key iteration order. The "order" field is stored in each
                    // model but is not used to sort them here.
                    for (i in data.keys()){
                        val obj=data.getJSONObject(i)
                        val order=obj.getString("order")
                        val id=obj.getString("id")
                        val name=obj.getString("name")
                        val content=obj.getString("content")
                        val image=obj.getString("image")
                        tmpList.add(GalleryModel(order,id,name,content,image))
                    }
                    val adapter=ImageGalleryAdapter(1,tmpList)
                    adapter.setOnItemTapListener(object: ImageGalleryAdapter.OnItemTapListener{
                        override fun onTap(opt: Int, imgURL: String) {
                            val dialog=DialogFullImage()
                            val bun=Bundle()
                            bun.putString("image",imgURL)
                            dialog.arguments=bun
                            dialog.show(supportFragmentManager,"img")
                        }
                    })
                    rec_gallery.adapter=adapter
                }else {
                    val msg=response.getString("msg")
                    showLongToast(this,msg)
                }
            }else if(requestCode==100){
                val eventList=ArrayList<ImageEventModel>()
                // The entry's id is "0" and it sits at index 0, which is the position the spinner
                // listener treats as "no filter".
                eventList.add(0,ImageEventModel("0","All Images"))
                if(response.optInt("status")==1){
                    val data=response.getJSONArray("data")
                    for (i in 0 until data.length()){
                        val id=data.getJSONObject(i).getString("id")
                        val head=data.getJSONObject(i).getString("head")
                        eventList.add(ImageEventModel(id,head))
                    }
                    // The spinner adapter is replaced only on status 1. On any other status the
                    // spinner keeps whatever entries it had before.
                    spn_event.adapter=EventSpinnerAdapter(this,eventList)
                }else {
                    val msg=response.getString("msg")
                    showShortToast(this,msg)
                }
            }else if(requestCode==300){
                // The list is cleared before the status is checked, so a failed reply leaves it
                // empty and the replayed selection shows an empty grid.
                list.clear()
                if(response.optInt("status")==1){
                    val data=response.getJSONArray("data")
                    for (i in 0 until data.length()){
                        // The head is what the spinner listener compares, ignoring case, against
                        // the selected event's text.
                        val id=data.getJSONObject(i).getString("head")
                        val name=data.getJSONObject(i).getString("image_name")
                        list.add(ImageGalleryModel(id,name))
                    }
                }else {
                    val msg=response.getString("msg")
                    showShortToast(this,msg)
                }
                // the grid follows the spinner's event, whichever of the two replies came first
                spn_event.onItemSelectedListener?.onItemSelected(spn_event,spn_event.selectedView,spn_event.selectedItemPosition,spn_event.selectedItemId)
            }
        }catch (e:Exception){
            // A missing key or a wrong JSON type in any branch ends up here. Items parsed before
            // the failure stay in the list, but the selection is not replayed.
            e.printStackTrace()
            showJSONError(this)
        }
    }

    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    override fun onLegitResponse(response: String, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    /**
     * This handler serves every request code and stops the indicator the same way a successful
     * reply does.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        val isRefreshing=pull_refresh_gallery.isRefreshing
        if(isRefreshing)
            pull_refresh_gallery.isRefreshing=false
        showServerError(this)
        showLog(this,error)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts the same as the back button.
        if(item.itemId==android.R.id.home){
            onBackPressed()
            return true
        }
        return false
    }
}
