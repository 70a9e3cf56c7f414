// Stand-in for roughike's BottomBar tab listener: told the id of the selected tab.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
