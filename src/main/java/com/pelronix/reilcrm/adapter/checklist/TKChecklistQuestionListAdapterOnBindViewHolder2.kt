/*
 * Click handler for a question's comment icon that forwards the click to the adapter's listener.
 * It captures the adapter, row position, holder and question type when it is built, so each bound
 * row needs its own instance.
 */
package com.pelronix.reilcrm.adapter.checklist

import android.view.View

import com.pelronix.reilcrm.pojo.checklist.ChecklistQuestion
import com.pelronix.reilcrm.pojo.checklist.ChecklistQuestionType

class TKChecklistQuestionListAdapterOnBindViewHolder2 constructor(private val adapter: TKChecklistQuestionListAdapter,
                                                                   private val position: Int,
                                                                   private val holder: TKChecklistQuestionListAdapter.ViewHolder,
                                                                   private val aCheckListQuestionType: ChecklistQuestionType
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The position is the one captured at bind time; the header entry there must be a
        // ChecklistQuestion, or the cast throws, and a null question type name makes the !! throw.
        adapter.listener.questionCommentClicked(position, adapter.headerQuestion[position] as ChecklistQuestion, holder.imgComments, adapter.mIsCompleted, aCheckListQuestionType.getQuestionTypeName()!!);
    }
}
