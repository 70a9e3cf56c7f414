// Stand-in for roughike's BottomBar: a horizontal row of the tab views declared as its children; the selected one is bold and selected.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBar extends LinearLayout {
    private int selectedId = NO_ID;
    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Tabs are the inflated children here; roughike's BottomBar builds them from a tab XML
        // resource.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View tab) {
                    // Ignores a tap on the selected tab; roughike's BottomBar reports it as a
                    // reselect.
                    if (tab.getId() == selectedId) return;
                    select(tab.getId());
                    if (listener != null) listener.onTabSelected(selectedId);
                }
            });
        }
        if (selectedId == NO_ID && getChildCount() > 0) select(getChildAt(0).getId());
    }

    public void setDefaultTab(int tabId) {
        select(tabId);
    }

    /** Reports the selected tab at once, then every tap that selects another tab. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        listener.onTabSelected(selectedId);
    }

    private void select(int tabId) {
        selectedId = tabId;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(tab.getId() == tabId);
            if (tab instanceof TextView)
                ((TextView) tab).setTypeface(null, tab.getId() == tabId ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
