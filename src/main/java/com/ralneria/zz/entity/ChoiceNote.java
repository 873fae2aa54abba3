/*
 * Holds a list of ChoiceHabit items, a list of Banner items and the raw JSON text they came from.
 * The text starts as an empty string, so it is not null unless a caller sets null.
 */
package com.ralneria.zz.entity;

import java.io.Serializable;
import java.util.List;

public class ChoiceNote implements Serializable  {
    private static final long serialVersionUID = 1L;
    
	private List<ChoiceHabit> habits;
	private List<Banner> banners;
	private String choiceJson = "";
	
	public List<Banner> getBanners() {
		return banners;
	}
	public void setBanners(List<Banner> banners) {
		this.banners = banners;
	}
	public List<ChoiceHabit> getHabits() {
		return habits;
	}
	public void setHabits(List<ChoiceHabit> habits) {
		this.habits = habits;
	}
	public String getChoiceJson() {
		return choiceJson;
	}
	public void setChoiceJson(String choiceJson) {
		this.choiceJson = choiceJson;
	}
}
