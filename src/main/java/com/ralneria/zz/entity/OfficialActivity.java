/*
 * Serializable holder of an activity's picture, text, title, links and two share flags.
 */
package com.ralneria.zz.entity;

import java.io.Serializable;

public class OfficialActivity implements Serializable{
	public String picture;
	public String text;
	public String title;
	public String url;
	public String imageUrl;
	public boolean shareIsCollect;
	public boolean shareIsMe;
}
