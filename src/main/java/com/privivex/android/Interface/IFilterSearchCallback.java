/*
 * Callback that hands back a filter ID string together with the isFilter flag.
 */
package com.privivex.android.Interface;

public interface IFilterSearchCallback {
    void getFilterID(String filterID, boolean isFilter);
}
