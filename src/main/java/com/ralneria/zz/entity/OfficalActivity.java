/*
 * Serializable holder of five public string fields with no behaviour or validation.
 */
package com.ralneria.zz.entity;

import java.io.Serializable;

public class OfficalActivity implements Serializable {
    public String title;
    public String picture;
    public String imageUrl;
    public String url;
    public String text;

}
