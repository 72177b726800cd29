/*
 * Shows a two-column grid of images, of videos, or of the files in the StatusSaver folder,
 * depending on the type that newInstance stores in the fragment arguments. Once the activity is
 * created, the fragment checks storage permissions. It loads at once when they are granted, and
 * otherwise waits for the permission result. Each loader builds a click listener for open, save,
 * share and delete, wraps MediaAdapter in NativeAdAdapter, and switches between the grid and the
 * empty message. Every item click also loads an interstitial ad: Facebook for even positions and
 * AdMob for odd ones.
 */
package com.dranovik.app.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.facebook.ads.InterstitialAd
import com.google.android.gms.ads.AdRequest
import com.dranovik.app.R
import com.dranovik.app.adapter.MediaAdapter
import com.dranovik.app.adapter.NativeAdAdapter
import com.dranovik.app.model.MediaItem
import com.dranovik.app.utils.GlideApp
import com.dranovik.app.utils.MediaClickListener
import com.dranovik.app.utils.MediaFiles
import java.io.File

/**
 * Deprecated calls such as Environment.getExternalStorageDirectory are used below, so their
 * warnings are silenced for the whole class.
 */
@Suppress("DEPRECATION")
class GalleryFragment : Fragment() {
    /**
     * Set from the arguments in onActivityCreated; reading it before then throws because it is
     * lateinit.
     */
    lateinit var mType: MediaType

    /**
     * Both views are looked up on every access, and view!! throws if either is used before
     * onCreateView or after onDestroyView.
     */
    private val rvList get() = view!!.findViewById<RecyclerView>(R.id.rvList)
    private val tvNoData get() = view!!.findViewById<TextView>(R.id.tvNoData)

    companion object {

        // The enum name is stored under TYPE so that onActivityCreated can turn it back with
        // valueOf; a fragment created any other way has null arguments, and that step throws.
        fun newInstance(type: MediaType): GalleryFragment {
            val bundle = Bundle()
            bundle.putString("TYPE", type.name)
            val fragment = GalleryFragment()
            fragment.arguments = bundle
            return fragment
        }

        enum class MediaType {
            IMAGE,VIDEO,SAVED
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gallery, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // valueOf throws if the stored string is not an exact MediaType name; the grid layout
        // manager set next must exist before any loader runs, because each loader casts it to
        // GridLayoutManager.
        mType = MediaType.valueOf(arguments!!.getString("TYPE"))

        // set layout manager
        rvList.layoutManager = GridLayoutManager(activity!!,2)

        // refresh gallery if user has held permission before
        if (checkStoragePermission()) loadByMediaType()
        else {
            // no permission to show
            rvList.visibility = View.GONE
            // The grid stays hidden until onRequestPermissionsResult calls loadByMediaType, and
            // the loaders switch visibility back; by this point checkStoragePermission has already
            // sent the request.
            tvNoData.visibility = View.VISIBLE
        }
    }

    /**
     * IMAGE and VIDEO are read through MediaFiles. SAVED, the only other type, lists the
     * StatusSaver folder.
     */
    private fun loadByMediaType() {
        when(mType) {
            MediaType.IMAGE -> loadImages()
            MediaType.VIDEO -> loadVideos()
            else -> loadFileList()
        }
    }

    /**
     * Returns true only when both write and read are granted; otherwise it asks for both under
     * request code 101 and returns false, so calling it can also show the permission prompt.
     */
    private fun checkStoragePermission(): Boolean {
        val writePerm = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (writePerm == PackageManager.PERMISSION_GRANTED) {
            val readPerm = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE)
            if (readPerm == PackageManager.PERMISSION_GRANTED)
                return true
        }

        requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                101)
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            101 -> {
                // Only the first result is checked, which is READ_EXTERNAL_STORAGE given the order
                // of the request array; a cancelled request gives an empty array and loads
                // nothing.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    loadByMediaType()
            }
        }
    }

    /**
     * Holds the media adapter from the last load; the delete actions in loadImages and loadVideos
     * call notifyDataSetChanged on it.
     */
    private lateinit var adapter: MediaAdapter
    private fun loadFileList() {
        // The folder is created when absent so that the listing reads an existing directory;
        // listFiles returns null if the path is not a directory or cannot be read, and orEmpty
        // turns that into no entries.
        val path = Environment.getExternalStorageDirectory().toString()+"/StatusSaver"
        val directory = File(path)
        if (!directory.exists())
            directory.mkdirs()
        val files = directory.listFiles()

        // Every entry in the folder is listed, with its type taken from MediaFiles.
        val arrayList = arrayListOf<MediaItem>()
        for (file in files.orEmpty()) {
            val filePath = file.path
            val fileType = MediaFiles.getMediaType(File(file.path))
            arrayList.add(MediaItem(filePath,fileType))
        }


        if (arrayList.isEmpty()) {
            rvList.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
        }
        else {
            val mediaClick = object : MediaClickListener<MediaItem>() {
                override fun onClick(action: Int, item: MediaItem, view: View, position: Int) {

                    // Each click first loads an interstitial chosen by position parity: position 4
                    // gives 4%2 = 0 and a Facebook ad, while position 3 gives 1 and an AdMob ad;
                    // each ad is shown by its listener once loaded.
                    if (position%2 == 0){
                        loadFacebookAd()
                        Log.e("Gallery","====${position}")
                    }else{
                        showAdMobInterstitial()
                    }

                    // Action codes: 1 opens the item full screen with a shared-element transition,
                    // 2 saves it, 3 shares it and 4 deletes it.
                    if (action == 1) {
                        val i = Intent(activity, FullScreenActivity::class.java)
                        i.putExtra("IMAGE",item.path)
                        i.putExtra("TNAME", ViewCompat.getTransitionName(view))
                        // SAVED marks the item as coming from this folder, and starting for a
                        // result with request code 1 lets onActivityResult reload the list when
                        // the viewer returns RESULT_OK.
                        i.putExtra("SAVED",true)
                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, view, ViewCompat.getTransitionName(view))
                        startActivityForResult(i, 1,options.toBundle())
                    }
                    if (action == 2) {
                        MediaFiles.saveFile(activity!!, File(item.filePath))
                        Toast.makeText(activity!!, getString(R.string.saved_to), Toast.LENGTH_SHORT).show()
                    }
                    if (action == 3) {
                        MediaFiles.shareFile(activity!!, File(item.filePath))
                    }
                    if (action == 4) {
                        MediaFiles.deleteFile(activity!!, File(item.filePath))
                        // The whole folder is read again and a new adapter is built, instead of
                        // the item being removed from the current list as the other loaders do.
                        loadFileList()
                        Toast.makeText(activity!!, getString(R.string.deleted), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // The fourth argument is true only for the saved folder; the image and video loaders
            // pass false.
            adapter = MediaAdapter(activity!!, arrayList, mediaClick, true, GlideApp.with(activity))
            // The native ad builder gets the media adapter, a placement id and an interval of 2,
            // and then the grid layout manager set in onActivityCreated.
            val adAdapterBuilder = NativeAdAdapter.Builder.with("YOUR_PLACEMENT_ID", adapter).adInterval(2)
            // wrap the media adapter so native ads are placed in the grid
            rvList.adapter = adAdapterBuilder.gridLayoutManager(rvList.layoutManager as GridLayoutManager?).build()
            rvList.visibility = View.VISIBLE
            tvNoData.visibility = View.GONE
        }
    }

    /**
     * Each call builds a new AdMob interstitial from the unit id in resources and requests an ad;
     * AdMobListener shows it when onAdLoaded fires.
     */
    public fun showAdMobInterstitial() {
        val mInterstitialAd = com.google.android.gms.ads.InterstitialAd(activity!!)
        mInterstitialAd.setAdUnitId(resources.getString(R.string.admob_interstitial_id))
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.setAdListener(AdMobListener(mInterstitialAd))


    }


    /**
     * Same pattern for Facebook: a new interstitial for each call, with InterstitialAdCallback set
     * before loadAd so that it can show the ad once it loads.
     */
    private fun loadFacebookAd() {
        val interstitialAd = InterstitialAd(activity, activity!!.resources.getString(R.string.facebook_interstial))
        interstitialAd.setAdListener(InterstitialAdCallback(interstitialAd))
        interstitialAd.loadAd()

    }

    private fun loadImages() {
        // Images come from MediaFiles; an empty result hides the grid and shows the no-data text.
        val arrayList = MediaFiles.getImages(activity!!)
        if (arrayList.isEmpty()) {
            rvList.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
        }
        else {

            val mediaClick = object : MediaClickListener<MediaItem>() {
                override fun onClick(action: Int, item: MediaItem, view: View, position: Int) {

                    if (position%2 == 0){
                        loadFacebookAd()

                    }else{
                        showAdMobInterstitial()
                    }

                    if (action == 1) {
                        val i = Intent(activity, FullScreenActivity::class.java)
                        i.putExtra("IMAGE", item.path)
                        i.putExtra("TNAME", ViewCompat.getTransitionName(view))
                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, view, ViewCompat.getTransitionName(view))
                        // Unlike the saved list, this opens the viewer without requesting a
                        // result, so nothing is reloaded when it closes.
                        startActivity(i, options.toBundle())
                    }
                    if (action == 2) {
                        MediaFiles.saveFile(activity!!, File(item.filePath))
                        Toast.makeText(activity!!, getString(R.string.saved_to), Toast.LENGTH_SHORT).show()
                    }
                    if (action == 3) {
                        MediaFiles.shareFile(activity!!, File(item.filePath))
                    }
                    if (action == 4) {
                        MediaFiles.deleteFile(activity!!, File(item.filePath))
                        // The item is removed from the local list and the media adapter is
                        // notified, so the grid updates without reading storage again.
                        arrayList.remove(item)
                        adapter.notifyDataSetChanged()
                        Toast.makeText(activity!!, getString(R.string.deleted), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            adapter = MediaAdapter(activity!!, arrayList, mediaClick, false, GlideApp.with(activity))
            val adAdapterBuilder = NativeAdAdapter.Builder.with("YOUR_PLACEMENT_ID", adapter).adInterval(2)
            // wrap the media adapter so native ads are placed in the grid
            rvList.adapter = adAdapterBuilder.gridLayoutManager(rvList.layoutManager as GridLayoutManager?).build()
            rvList.visibility = View.VISIBLE
            tvNoData.visibility = View.GONE
        }
    }

    private fun loadVideos() {
        // Same flow as loadImages, except that items come from MediaFiles.getVideos and reach the
        // viewer under the VIDEO extra rather than IMAGE.
        val arrayList = MediaFiles.getVideos(activity!!)
        if (arrayList.isEmpty()) {
            rvList.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
        }
        else {
            val mediaClick = object : MediaClickListener<MediaItem>() {
                override fun onClick(action: Int, item: MediaItem, view: View, position: Int) {
                    if (position%2 == 0){
                        loadFacebookAd()

                    }else{
                        showAdMobInterstitial()
                    }
                    if (action == 1) {
                        val i = Intent(activity, FullScreenActivity::class.java)
                        i.putExtra("VIDEO", item.path)
                        i.putExtra("TNAME", ViewCompat.getTransitionName(view))
                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, view, ViewCompat.getTransitionName(view))
                        startActivity(i, options.toBundle())
                    }
                    if (action == 2) {
                        MediaFiles.saveFile(activity!!, File(item.filePath))
                        Toast.makeText(activity!!, getString(R.string.saved_to), Toast.LENGTH_SHORT).show()
                    }
                    if (action == 3) {
                        MediaFiles.shareFile(activity!!, File(item.filePath))
                    }
                    if (action == 4) {
                        MediaFiles.deleteFile(activity!!, File(item.filePath))
                        arrayList.remove(item)
                        adapter.notifyDataSetChanged()
                        Toast.makeText(activity!!, getString(R.string.deleted), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            adapter = MediaAdapter(activity!!, arrayList, mediaClick, false, GlideApp.with(activity))
            val adAdapterBuilder = NativeAdAdapter.Builder.with("YOUR_PLACEMENT_ID", adapter).adInterval(2)
            // wrap the media adapter so native ads are placed in the grid
            rvList.adapter = adAdapterBuilder.gridLayoutManager(rvList.layoutManager as GridLayoutManager?).build()
            rvList.visibility = View.VISIBLE
            tvNoData.visibility = View.GONE
        }

    }



    /**
     * Request code 1 comes only from the saved folder's open action, so a RESULT_OK return reads
     * the StatusSaver folder again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
            loadFileList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
