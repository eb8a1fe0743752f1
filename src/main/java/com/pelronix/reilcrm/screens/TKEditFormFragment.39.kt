/*
 * Builds an edit form for one item without blocking the UI. AsyncTaskEditRunner reads the current
 * item and the tab's form sections and fields from mDBHelper on a worker thread. It then passes
 * the item and sections to editDynamicView on the main thread and hides myProgressLAY. The "DATA"
 * string is the only signal between the two phases. The CREATOR companion lets the fragment be
 * rebuilt from a Parcel, and EmbLocalModal groups state for one embedded subgrid.
 */
package com.pelronix.reilcrm.screens

import android.os.AsyncTask
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.listener.onEditBack
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.MobileFormSection
import com.pelronix.reilcrm.pojo.MobileView
import com.pelronix.reilcrm.pojo.MobileViewList
import com.pelronix.reilcrm.pojo.MobileViewTab
import com.pelronix.reilcrm.pojo.Module
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid

class TKEditFormFragment() : Fragment(),SearchView.OnQueryTextListener, EmbeddedSubgridRefresh,Parcelable,ListenerEmbEdit,onEditBack

{

    // The task's own aListItem field shadows this one, so results loaded by the task land in the
    // task's field, not here.
    var aListItem : HashMap<String,String>? = null

    // An AsyncTask instance can execute only once, so each load needs a new runner with fresh
    // lists.
    inner class AsyncTaskEditRunner : AsyncTask<String, String, String>() {
        var aListItem : HashMap<String,String> = HashMap()
        var aMobileFormSelectionList  : ArrayList<MobileFormSection> = ArrayList<MobileFormSection>()
        val aMobileAddListItem : ArrayList<MobileFormField> = ArrayList<MobileFormField>()


        override fun onPreExecute() {
        }

        /**
         * Runs on a worker thread, ignores params, and always returns "DATA".
         */
        override fun doInBackground(vararg params: String): String  {
            //Background work goes here
            aListItem = mDBHelper.getCurrentItem(mObjectModule.internalName,mPassId,mPassType)
            aMobileFormSelectionList = mDBHelper.getMobileForSelectionID("MobileFormSection", aTabObject.mTabId!!)
            if (aMobileFormSelectionList != null){
                // Runs one field query per section and appends the fields in section order;
                // sections with 4, 2 and 5 fields give 11 entries.
                for(i in aMobileFormSelectionList.indices){
                    val aSectionID = aMobileFormSelectionList[i].mobileFormSectionID
                    val aSecionName = aMobileFormSelectionList[i].sectionName
                    val aMobileFormFieldListList =  mDBHelper.getMobileFormFieldListwithsection("MobileFormField",aSectionID!!)

                    aMobileAddListItem.addAll(aMobileFormFieldListList)
                }

            }


            return "DATA"

        }




        /**
         * Runs on the UI thread, so views may change here; myProgressLAY is hidden whatever the
         * result.
         */
        override fun onPostExecute(result: String) {
            if(result.equals("DATA")){
                editDynamicView(aListItem,aMobileFormSelectionList)
            }
            myProgressLAY.visibility = View.GONE
        }

        override fun onProgressUpdate(vararg text: String) {
        }
    }

    // editTotalEdt, viewBg and ivSubGridTotal have no defaults, so callers must supply them;
    // equals and hashCode include these view references.
    data class EmbLocalModal(var aLinkedModuleDetail: Module? = null,
                                  var aMobileViewDetail: MobileView? = null,
                                  var mobileViewTab: MobileViewTab? = null,
                                  var aMobileViewListList: ArrayList<MobileViewList> = ArrayList(),
                                  var rvSubgrid: RecyclerView? = null,
                                  var subGrid: MobileSubgrid? = null,
                                  var isRefresed : Boolean = false,
                                  var aMobileViewTabList: ArrayList<MobileViewTab> = ArrayList(),
                                  val editTotalEdt : EditText?,
                                  val viewBg : View,
                                  val ivSubGridTotal : ImageView)
    // Android finds the Parcelable creator through a static CREATOR field, which this named
    // companion provides; newArray returns an array of nulls.
    companion object CREATOR : Parcelable.Creator<TKEditFormFragment> {
        override fun createFromParcel(parcel: Parcel): TKEditFormFragment {
            return TKEditFormFragment(parcel)
        }

        override fun newArray(size: Int): Array<TKEditFormFragment?> {
            return arrayOfNulls(size)
        }
    }



}
