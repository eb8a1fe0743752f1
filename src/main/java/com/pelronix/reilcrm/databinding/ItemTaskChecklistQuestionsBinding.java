/*
 * Binding for layout item_task_checklist_questions, which has no variables. The constructor tags
 * the root view with the binding. The inflate and bind methods go through DataBindingUtil, which
 * asks the app's mapper; that mapper creates this class for this layout id. Every binding hook
 * reports no variables, no changes and nothing pending, so this binding gives callers only its
 * root.
 */
package com.pelronix.reilcrm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelronix.reilcrm.R;

/**
 * Stands in for the binding class the data-binding compiler generates from layout item_task_checklist_questions
 * (the layout has no binding variables; callers read only the root).
 */
public class ItemTaskChecklistQuestionsBinding extends ViewDataBinding {

    public ItemTaskChecklistQuestionsBinding(DataBindingComponent bindingComponent, View root) {
        // No fields are observed, so the count is 0.
        super(bindingComponent, root, 0);
        // This links the binding to its root so DataBindingUtil can find it again from that view.
        setRootTag(root);
    }

    public static ItemTaskChecklistQuestionsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.item_task_checklist_questions, root, attachToRoot);
    }

    public static ItemTaskChecklistQuestionsBinding inflate(LayoutInflater inflater) {
        // The view is inflated with no parent and is not attached.
        return inflate(inflater, null, false);
    }

    public static ItemTaskChecklistQuestionsBinding bind(View view) {
        // The cast holds because the mapper returns this class for this layout id.
        return (ItemTaskChecklistQuestionsBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_task_checklist_questions);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells callers that no variable was set.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
