/*
 * Section heading text paired with its position in a list.
 */
package com.privivex.android.Model;

public class TicketTitleModel {

    public String title;
    public int position;
}
