/*
 * Plain mutable data holder pairing a numeric id with a title.
 */
package com.ralneria.zz.widget.view.ultirecyclerview;

public class ItemModel {
    public long id;
    public String title;
}
