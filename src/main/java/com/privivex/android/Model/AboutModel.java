/*
 * Label and value pair for display, with isTitle marking heading rows.
 */
package com.privivex.android.Model;

public class AboutModel {

    public String label;
    public String value;
    public boolean isTitle;
}
