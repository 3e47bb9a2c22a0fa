/*
 * Contract, implemented by ListViewScroll, for switching touch scrolling on or off.
 */
package com.norvoro.electrodrum.views.dialogs;

public interface Scrollable {
    void setScrollEnable(boolean scrollEnable);
}
