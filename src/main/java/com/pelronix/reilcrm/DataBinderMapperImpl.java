/*
 * Maps a layout id to the binding class for that layout. DataBindingUtil reaches it through
 * androidx.databinding.DataBinderMapperImpl, which adds it to a merged mapper. Only single-root
 * inflation of the two layouts checked here yields a binding; the multi-view lookup, tag lookup
 * and BR id conversion always answer null or 0.
 */
package com.pelronix.reilcrm;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelronix.reilcrm.databinding.ChecklistHeaderQuesLayoutBinding;
import com.pelronix.reilcrm.databinding.ItemTaskChecklistQuestionsBinding;

/**
 * Stands in for the app's generated data-binding mapper: the binding class of each layout the app
 * inflates through DataBindingUtil.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Plain id comparisons, so each layout maps to exactly one binding class.
        if (layoutId == R.layout.checklist_header_ques_layout) {
            return new ChecklistHeaderQuesLayoutBinding(component, view);
        }
        if (layoutId == R.layout.item_task_checklist_questions) {
            return new ItemTaskChecklistQuestionsBinding(component, view);
        }
        // Any other layout gets no binding from this mapper.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Layouts with several root views never get a binding here.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // 0 means no layout is known for any tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
