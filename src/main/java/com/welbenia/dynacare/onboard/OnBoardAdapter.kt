/*
 * Supplies the four pages of a ViewPager onboarding slider. For each position, instantiateItem
 * inflates a layout chosen by the page number and by whether the current locale is exactly
 * "fr-ca". It then fills in the image, the icon and the title and description texts, adds the view
 * to the container and returns that view as the page key. isViewFromObject and destroyItem rely on
 * that key being the view itself. Each text is looked up through FlashClient using the default
 * resource string as the key, and the resource string is used when the lookup returns null.
 */
package com.welbenia.dynacare.onboard

import android.content.Context
import androidx.viewpager.widget.PagerAdapter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.welbenia.dynacare.R
import com.welbenia.flash.FlashClient
import com.welbenia.utils.Utils

/**
 * OnBoardAdapter is the class in charge of mapping the data to the UI elements of
 * the onboarding process
 */
class OnBoardAdapter (private val callback:OnBoardContract.AdapterCallback): PagerAdapter(){
        //----UI---//
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The inflater comes from the container's context. Every inflate call passes attachToRoot
        // false, so each branch must attach its own view with addView.
        val inflater = container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        when (position){
            0 -> {
                // This is an exact string comparison, so a locale such as "fr-fr" gets the default
                // layouts. Page 0 is the only page that also swaps its image to a French drawable.
                val isFrench = Utils.getCurrentLocale(container.context)== "fr-ca"
                val view = if(isFrench){
                    inflater.inflate(R.layout.view_onboard_first_fr,container,false)
                }else{
                    inflater.inflate(R.layout.vh_onboard,container,false)
                }
                if (isFrench){
                    val img = view.findViewById<ImageView>(R.id.vh_onboard_image)
                    img.setImageDrawable(container.context.getDrawable(R.drawable.onboardfinalone_fr))

                }else{
                    val img = view.findViewById<ImageView>(R.id.vh_onboard_image)
                    img.setImageDrawable(container.context.getDrawable(R.drawable.onboardfinalone))
                }
                val title = view.findViewById<TextView>(R.id.vh_onboard_title)
                val titleStr = container.context.getString(R.string.onboard_default_title0)
                // The default title text doubles as the FlashClient key. When FlashClient has no
                // entry and returns null, the title shows onboard_default_title0 unchanged.
                title.text = FlashClient.getString(titleStr)?:container.context.getString(R.string.onboard_default_title0)
                val desc = view.findViewById<TextView>(R.id.vh_onboard_desc)
                val descStr = container.context.getString(R.string.onboard_default_desc0)
                desc.text = FlashClient.getString(descStr)?:container.context.getString(R.string.onboard_default_desc0)
                // The view has to be added here because it was inflated detached. The returned
                // view is the object the pager later passes to isViewFromObject and destroyItem.
                container.addView(view)
                return view
            }
            1 -> {

                val view = if(Utils.getCurrentLocale(container.context)== "fr-ca"){
                    inflater.inflate(R.layout.view_onboard_second_fr,container,false)
                }else{
                    inflater.inflate(R.layout.view_onboard_second,container,false)
                }
                val img = view.findViewById<ImageView>(R.id.vh_onboard_image)
                // This page uses the same image for both locales; only the layout file differs.
                img.setImageDrawable(container.context.getDrawable(R.drawable.onboardfinaltwo))
                val icon = view.findViewById<ImageView>(R.id.vh_onboard_icon)
                icon.setImageDrawable(container.context.getDrawable(R.drawable.ic_vial_dot))
                val title = view.findViewById<TextView>(R.id.vh_onboard_title)
                val titleStr = container.context.getString(R.string.onboard_default_title1)
                title.text = FlashClient.getString(titleStr)?:container.context.getString(R.string.onboard_default_title1)
                val desc = view.findViewById<TextView>(R.id.vh_onboard_desc)
                val descStr = container.context.getString(R.string.onboard_default_desc1)
                desc.text = FlashClient.getString(descStr)?:container.context.getString(R.string.onboard_default_desc1)
                container.addView(view)
                return view
            }
            2 -> {

                val view = if(Utils.getCurrentLocale(container.context)== "fr-ca"){
                    inflater.inflate(R.layout.view_onboard_third_fr,container,false)
                }else{
                    inflater.inflate(R.layout.view_onboard_third,container,false)
                }
                val img = view.findViewById<ImageView>(R.id.vh_onboard_image)
                img.setImageDrawable(container.context.getDrawable(R.drawable.onboardfinalthird))
                val icon = view.findViewById<ImageView>(R.id.vh_onboard_icon)
                icon.setImageDrawable(container.context.getDrawable(R.drawable.ic_connected_dot))
                val title = view.findViewById<TextView>(R.id.vh_onboard_title)
                // The string resources do not follow the position number: position 2 reads title3
                // and desc3.
                val titleStr = container.context.getString(R.string.onboard_default_title3)
                title.text = FlashClient.getString(titleStr)?:container.context.getString(R.string.onboard_default_title3)
                val desc = view.findViewById<TextView>(R.id.vh_onboard_desc)
                val descStr = container.context.getString(R.string.onboard_default_desc3)
                desc.text = FlashClient.getString(descStr)?:container.context.getString(R.string.onboard_default_desc3)
                container.addView(view)
                return view
            }
            3 -> {
                val view = if(Utils.getCurrentLocale(container.context)== "fr-ca"){
                    inflater.inflate(R.layout.view_onboard_fourth_fr,container,false)
                }else{
                    inflater.inflate(R.layout.view_onboard_fourth,container,false)
                }
                val img = view.findViewById<ImageView>(R.id.vh_onboard_image)
                img.setImageDrawable(container.context.getDrawable(R.drawable.onboardfinalfourth))
                val icon = view.findViewById<ImageView>(R.id.vh_onboard_icon)
                icon.setImageDrawable(container.context.getDrawable(R.drawable.ic_scale_dot))
                val title = view.findViewById<TextView>(R.id.vh_onboard_title)
                // Position 3 pairs title2 with desc4.
                val titleStr = container.context.getString(R.string.onboard_default_title2)
                title.text = FlashClient.getString(titleStr)?:container.context.getString(R.string.onboard_default_title2)
                val desc = view.findViewById<TextView>(R.id.vh_onboard_desc)
                val descStr = container.context.getString(R.string.onboard_default_desc4)
                desc.text = FlashClient.getString(descStr)?:container.context.getString(R.string.onboard_default_desc4)
                container.addView(view)
                return view
            }
            else-> {
                // Only positions outside 0 to 3 reach this branch. getCount reports 4 pages, so
                // the pager requests no other positions.
                Log.d(javaClass.name,"Error on wrong index")
            }
        }
        // Unknown index: hand back a detached default page
        return inflater.inflate(R.layout.vh_onboard,container,false)
    }


    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // A page matches its key only when the key is the very view returned by instantiateItem.
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The cast holds because every path of instantiateItem returns a View.
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        // This count must stay in step with the when branches 0 to 3. A higher count would send
        // the extra positions to the fallback branch.
        return 4
    }
}
