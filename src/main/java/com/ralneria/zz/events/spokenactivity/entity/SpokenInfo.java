/*
 * Serializable holder of activity settings and URLs with no parsing of its own. Each field is
 * filled through its setter, and fields that are never set stay null or 0.
 */
package com.ralneria.zz.events.spokenactivity.entity;

import java.io.Serializable;

public class SpokenInfo implements Serializable{
	private String activity_home;
	private int activity_id;
	private int activity_status;
	private int join_activity;
	private String service_url;
	/**
	 * Starts as this literal and has no setter, so no method in this class changes what
	 * getShare_image returns.
	 */
	private String share_image ="share_image";
	private String study_url;
	private int read_status;
	private String activity_name;
	private double read_price;
	public String getActivity_home() {
		return activity_home;
	}
	public void setActivity_home(String activity_home) {
		this.activity_home = activity_home;
	}
	public int getActivity_id() {
		return activity_id;
	}
	public void setActivity_id(int activity_id) {
		this.activity_id = activity_id;
	}
	public int getActivity_status() {
		return activity_status;
	}
	public void setActivity_status(int activity_status) {
		this.activity_status = activity_status;
	}
	public int getJoin_activity() {
		return join_activity;
	}
	public void setJoin_activity(int join_activity) {
		this.join_activity = join_activity;
	}
	public String getService_url() {
		return service_url;
	}
	public void setService_url(String service_url) {
		this.service_url = service_url;
	}
	public String getShare_image() {
		return share_image;
	}
	
	/**
	 * The study URL, read status, name and price use camel-case accessor names, while the other
	 * accessors keep the fields' underscore names.
	 */
	public String getStudyUrl(){
		return study_url;
	}
	
	public void setStudyUrl(String study_url){
		this.study_url = study_url;
	}
	
	public int getReadStatus(){
		return read_status;
	}
	
	public void setReadStatus(int read_status){
		this.read_status = read_status;
	}
	
	public String getActivityName(){
		return activity_name;
	}
	
	public void setActivityName(String activity_name){
		this.activity_name = activity_name;
	}
	
	public double getReadPrice(){
		return read_price;
	}
	
	public void setReadPrice(double read_price){
		this.read_price = read_price;
	}
	
	
}
