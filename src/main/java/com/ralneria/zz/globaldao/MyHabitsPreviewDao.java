/*
 * Holds the list of HabitPreview items the same way the habit list holder does: setData installs a
 * list (an empty one on null), lookups and replace match by id, and sort orders by status
 * ascending. Unlike that holder, it assigns no rank on add and has no store access.
 */
package com.ralneria.zz.globaldao;

import com.ralneria.zz.entity.HabitPreview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MyHabitsPreviewDao {
	
	private List<HabitPreview> mData;
	
	private boolean isDataValid(){
		return mData != null;
	}
	
	public synchronized int indexOf(long othersId){
		if(isDataValid()){
			for(int i=0, t=mData.size(); i<t; i++){
				if(othersId == mData.get(i).getId()){
					return i;
				}
			}
		}
		return -1;
	}
	
	public synchronized void sort(){
		if(isDataValid()){
			sortByStatus();
		}
	}
	
	public synchronized void setData(List<HabitPreview> myHabits){
		this.mData = myHabits;
		if(mData == null){
			mData = new ArrayList<HabitPreview>();
		}
	}
	
	public synchronized int addItem(HabitPreview myHabit){		
		if(isDataValid()){
			mData.add(myHabit);
			// indexOf finds the first equal element, so if the same item is already present, the
			// earlier index is returned.
			return mData.indexOf(myHabit);
		}
		else return -1;
	}
	
	/**
	 * Overwrites only the first entry with the same id and returns its index, or -1 when none
	 * matches or no list is held.
	 */
	public synchronized int replace(HabitPreview newItem){
		if(isDataValid()){
			long newId = newItem.getId();
			for(int i=0, t=mData.size(); i<t; i++){
				if(newId == mData.get(i).getId()){
					mData.set(i, newItem);
					return i;
				}
			}
		}
		return -1;
	}
	
	protected void sortByStatus(){
		if(isDataValid()){
			Collections.sort(mData, new Comparator<HabitPreview>() {

				@Override
				public int compare(HabitPreview lhs, HabitPreview rhs) {
					return ((lhs.getStatus() < rhs.getStatus()) ? -1 
							: (lhs.getStatus() == rhs.getStatus() ? 0 : 1)); 
				}				
			});
		}
	}

	public List<HabitPreview> getData() {
		return mData;
	}

	public synchronized void recycle(){
		if(isDataValid()){
			mData.clear();
			mData = null;
		}
	}
	
	public synchronized int getCount(){
		return (mData == null ? 0 : mData.size());
	}
	
	/**
	 * Counts entries whose status equals 3; the count is 0 when no list is held.
	 */
	public synchronized int getSaveCount(){
		int count = 0;
		if(mData != null){
			for(int i=0, t=mData.size(); i<t; i++){
				if(mData.get(i).getStatus() == 3){
					count++;
				}
			}
		}
		return count;
	}
}
