package com.pelronix.reilcrm.screens

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.helper.TKDbHelper
import com.pelronix.reilcrm.listener.videointerface
import com.pelronix.reilcrm.pojo.CommonSaveValue
import com.pelronix.reilcrm.pojo.MobileLibraries
import com.pelronix.reilcrm.pojo.subgrid.SubgridFieldToCoreField
import com.pelronix.reilcrm.utils.Logger

class TkEditFormTabController : Fragment(), videointerface {
    lateinit var mActionBuilder: TKActionBuilder
    lateinit var mDBHelper: TKDbHelper
    private var abool: Boolean = true
    lateinit var mView: View
    lateinit var mFragmentList: ArrayList<Fragment>
    private var mFormID=""
    private var attachmentList = ArrayList<MobileLibraries>()
    private val mLogger = Logger()

    private var subgridFieldToCoreFieldList = ArrayList<SubgridFieldToCoreField>()


    companion object {
        // Shared across all instances, so every tab edits the same list.
        lateinit var aCommonEditArrayList:ArrayList<CommonSaveValue>
    }
    private fun insertFormDetail()
    {
        try {
            for (i in 0 until mFragmentList.size) {
                // Every entry must be a TKEditFormFragment; any other fragment throws here and the
                // catch below drops the whole save.
                val fragment = mFragmentList[i] as TKEditFormFragment

                 fragment.getFormValue()

                subgridFieldToCoreFieldList.addAll(fragment.getSubgridFieldToCoreFieldList())
            }

            checkValidation()

            // Subgrid checks, action builders and the local insert run only while abool is true.
            if (abool) {
                for (i in 0 until mFragmentList.size) {
                    val fragment = mFragmentList[i] as TKEditFormFragment
                    // The first failing subgrid check re-enables the save button and returns, so
                    // nothing is written locally.
                    if (!fragment.checkSubgridValue(mView)) {
                        mView.findViewById<ImageView>(R.id.common_nav_save_img).isEnabled = true
                        mView.findViewById<ImageView>(R.id.common_nav_save_img).isClickable = true
                        return
                    }
                }

                // Concat runs before subgrid frequency, so the frequency step reads values already
                // updated by concat.
                checkConCatActionBuilder()

                checkSubGridFrequencyActionBuilder()

                //Add Sync Data to Local
                insertIntoDB(attachmentList)
            }


        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    //This is Used to Check Concat on Save ActionBuilder
    private fun checkConCatActionBuilder()
    {
        try {
            val abuilderarraylist: ArrayList<String> = mActionBuilder.checkConcateOnSaveActionBuilder(mFormID, aCommonEditArrayList)
            // Element 0 is taken as the field ID and element 1 as its new value.
            if (abuilderarraylist.size > 0) {

                // The ID match ignores case, and every matching entry gets the value.
                aCommonEditArrayList.filter {
                    it.getFieldID().equals(abuilderarraylist.get(0), true)
                }.forEach {
                    it.setValue(abuilderarraylist.get(1))
                }

                mLogger.e("FieldId",abuilderarraylist.get(0))
                mLogger.e("value",abuilderarraylist.get(1))
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    //this function is used to check Subgrid Frequency on save
    private fun checkSubGridFrequencyActionBuilder()
    {
        try {
           for (i in 0 until aCommonEditArrayList.size) {
                // The subgrid flag is stored as the string "1", not a boolean.
                if ((aCommonEditArrayList[i].getIsSubgrid() == "1")) {
                    val msubGrid = mDBHelper.getSubGrid("MobileSubgrid",
                            aCommonEditArrayList[i].getFieldID()!!)
                    val arraylistActionBuilder =
                        mActionBuilder.checkSUbGridFreuquencyOnSaveActionBuilder(aCommonEditArrayList[i].getFieldID()!!)
                    if (arraylistActionBuilder!!.size > 0) {
                        for (j in 0 until arraylistActionBuilder.size) {
                            val oldFileName=msubGrid.getInternalName()
                            for (frafragmentposition in 0 until mFragmentList.size) {
                                val fragment = mFragmentList[frafragmentposition] as TKEditFormFragment
                                if(fragment.checkSubgridIsLocalValue(oldFileName!!)){
                                    val value = mActionBuilder.setSubGridFreuquencyOnSaveActionBuilder(arraylistActionBuilder[j], aCommonEditArrayList)
                                    if (value.isNotEmpty()) {
                                        aCommonEditArrayList.filter {
                                            it.getFieldID()!!.equals(arraylistActionBuilder[j].getSaveOnFieldID(), true)
                                        }.forEach {
                                            it.setValue(value)
                                        }
                                        // Stop at the first fragment that holds this subgrid
                                        // locally and yields a non-empty value; an empty value
                                        // lets the next fragment try.
                                        break
                                    }
                                }
                            }

                        }
                    }


                }

            }
        } catch(e:Exception){
            e.printStackTrace()
        }
    }

}
