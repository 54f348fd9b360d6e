/*
 * setChecked and toggle store the flag and then request a drawable-state refresh. The framework
 * answers by calling onCreateDrawableState again, which is where state_checked is merged in.
 */
package com.talrolia.appguard.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A LinearLayout that implements the Checkable interface and adds the checked state to its
 * drawable state, so that a selector background can reflect it.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
   
	private boolean checked;

	private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };
    
	public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

	@Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Without this refresh, the background would keep its old state until something else
        // invalidated the drawable state.
        refreshDrawableState();
    }

	@Override
    public void toggle() {
        setChecked(!checked);
    }

	@Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one spare slot because mergeDrawableStates needs room to append state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
