/*
 * Listener told with a single checked or unchecked flag when its data changes.
 */
package com.privivex.android.Interface;

public interface OnDataChangeListener {
    void onDataChanged(boolean isCheckedOrNot);
}
