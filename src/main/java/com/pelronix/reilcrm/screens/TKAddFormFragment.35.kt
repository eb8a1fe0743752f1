/*
 * Loads a tab's form sections and their fields from the database on a background thread, then
 * builds the dynamic form, wires up the form actions and hides the progress layout on the main
 * thread. It also has subgrid helpers: one records how a subgrid field maps to its core field, and
 * one turns on drag and swipe gestures for a subgrid list. The companion object rebuilds the
 * fragment from a Parcel through the parcel constructor.
 */
package com.pelronix.reilcrm.screens

import android.content.Context
import android.os.AsyncTask
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import com.pelronix.reilcrm.adapter.ListenerEmbEdit
import com.pelronix.reilcrm.adapter.subgrid.TKSubGridAdapter
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.pojo.FieldSubType
import com.pelronix.reilcrm.pojo.MobileFormField
import com.pelronix.reilcrm.pojo.MobileFormSection
import com.pelronix.reilcrm.pojo.subgrid.SubgridFieldToCoreField
import com.pelronix.reilcrm.utils.TKProgressDialog
import com.pelronix.reilcrm.utils.Utility
import com.zaldetia.teamkonnectv2.pojo.subgrid.MobileSubgrid
import com.thesurix.gesturerecycler.GestureAdapter
import com.thesurix.gesturerecycler.GestureManager
import droidninja.filepicker.fragments.BaseFragment

// This file shows part of the class TKAddFormFragment: the subgrid setup and drag-and-drop helpers,
// the background loader for form sections and fields, and the parcel creator.
// Members used here that are declared in other parts:
//   private lateinit var mTabObject: TKAddFormTab
//   val myDynamicLAY: LinearLayout
//   val myProgressLAY: RelativeLayout
//   val mFormID: String
//   val mFormName: String
//   val mFragmentList: ArrayList<Fragment>
//   constructor()
//   constructor(parcel: Parcel)
//   private fun createDynamicView(aSelectionList: ArrayList<MobileFormSection>)
class TKAddFormFragment : BaseFragment, Parcelable, ListenerEmbEdit,EmbeddedSubgridRefresh {

	/**
	 * Nullable, but onPostExecute forces it non-null for setFormActionBuilderValue, so it must be
	 * set before the loader finishes.
	 */
	var mContext: Context? = null
	lateinit var mDBHelper: TKDbHelper
	lateinit var mActionBuilder: TKActionBuilder

	/*Subgrid Enhancement Code start*/
	private lateinit var subgridFieldToCoreFieldList: ArrayList<SubgridFieldToCoreField>
	/**
	 * Looks up both field records by ID and the subgrid field's subtype, then appends one mapping
	 * row. If an ID is null, a lookup fails or the list was never initialised, the exception is
	 * only printed and nothing is appended.
	 */
	private fun setSubgridUpdateDetails(tableName: String, subGrid: MobileSubgrid) {
		try {
			val aSubgridField = mDBHelper.getViewFieldDetails("Field", subGrid.subgridFieldID!!)
			val aSubgridFieldSubType: FieldSubType = Utility.getFieldSubType(mDBHelper, aSubgridField)
			val aCoreField = mDBHelper.getViewFieldDetails("Field", subGrid.coreFieldID!!)

			subgridFieldToCoreFieldList.add(SubgridFieldToCoreField(tableName, subGrid.internalName,
					aSubgridField.internalName, aCoreField.internalName,
					aSubgridFieldSubType.internalName, subGrid.subgridFieldID))
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * The adapter is attached before the GestureManager is built. Long press drags rows up or
	 * down, and swiping left or right removes them.
	 */
	private fun setDragandDropEnable(rvSubgrid: androidx.recyclerview.widget.RecyclerView, tkSubGridAdapter: TKSubGridAdapter) {
		try {
			rvSubgrid.setHasFixedSize(true)
			rvSubgrid.adapter = tkSubGridAdapter
			GestureManager.Builder(rvSubgrid)
					.setLongPressDragEnabled(true)
					.setSwipeFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
					.setDragFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN)
					.build()
			// Both callbacks redraw the whole list rather than only the moved or removed row.
			tkSubGridAdapter.setDataChangeListener(object : GestureAdapter.OnDataChangeListener<Any> {
				override fun onItemRemoved(item: Any, position: Int) {
					tkSubGridAdapter.notifyDataSetChanged()
				}

				override fun onItemReorder(item: Any, fromPos: Int, toPos: Int) {
					tkSubGridAdapter.notifyDataSetChanged()
				}
			})
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
	/*Subgrid Enhancement Code end*/

	inner class AsyncTaskRunner : AsyncTask<String, String, String>() {

		val aMobileAddListItem = ArrayList<MobileFormField>()

		private var aProgressDialog: TKProgressDialog? = null
		var aMobileFormSelectionList = ArrayList<MobileFormSection>()

		/**
		 * Fields are collected in section order: two sections with 3 and 2 fields give 5 items.
		 * The result is always "DATA", and a null mTabId throws here.
		 */
		override fun doInBackground(vararg params: String): String {

			aMobileFormSelectionList = mDBHelper.getMobileForSelectionID("MobileFormSection", mTabObject.mTabId!!)
			for (k in aMobileFormSelectionList.indices) {
				val mobileFormSectionID = aMobileFormSelectionList[k].mobileFormSectionID
				val aMobileFormFieldList = mDBHelper.getMobileFormFieldListwithsection("MobileFormField", mobileFormSectionID!!)
				aMobileAddListItem.addAll(aMobileFormFieldList)
			}
			return "DATA"
		}

		/**
		 * Runs on the main thread after doInBackground.
		 */
		override fun onPostExecute(result: String) {

			if (result == "DATA") {
				createDynamicView(aMobileFormSelectionList)
			}

			// The action builder is set up whatever the result, so the form actions exist even if
			// no view was built.
			mActionBuilder.getActionBuilderFunction(mContext, myDynamicLAY, mFragmentList, "1", mFormID)
			mActionBuilder.setFormActionBuilderValue(mContext!!, mFormID, "ADD", mFormName, TkAddFormTabController.mShowHtmlAlert)

			// The progress layout is hidden only after the view and actions are in place.
			myProgressLAY.visibility = View.GONE
		}

		override fun onProgressUpdate(vararg text: String) {
		}
	}

	/**
	 * Zero means the parcel carries no file descriptors.
	 */
	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Parcelable looks up this CREATOR to rebuild fragments and their arrays.
	 */
	companion object CREATOR : Parcelable.Creator<TKAddFormFragment> {
		override fun createFromParcel(parcel: Parcel): TKAddFormFragment {
			return TKAddFormFragment(parcel)
		}

		override fun newArray(size: Int): Array<TKAddFormFragment?> {
			return arrayOfNulls(size)
		}
	}

}
