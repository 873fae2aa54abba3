/*
 * Keeps the in-memory list of the user's habits, which setData installs (an empty list on null) or
 * getHabitFromHabitIdByStore loads from MyHabitStore, and store writes back. Lookups search by id
 * linearly; addItem gives a new habit the next rank, and sort orders by rank, then natural order,
 * then moves status-3 habits last. Until a list is present, most methods return -1, null or 0, and
 * recycle clears the list and drops it.
 */
package com.ralneria.zz.globaldao;

import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.localstore.MyHabitStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MyHabitsDao {
	
	private List<MyHabit> mData;
	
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
	
	/**
	 * Each pass uses Collections.sort, which is stable, so the status pass keeps the order from
	 * the earlier passes within each group.
	 */
	public synchronized void sort(){
		if(isDataValid()){
			sortByRank();
			Collections.sort(mData);
			sortByStatus();
		}
	}
	
	public synchronized void setData(List<MyHabit> myHabits){
		this.mData = myHabits;
		if(mData == null){
			mData = new ArrayList<MyHabit>();
		}
	}
	
	public synchronized int addItem(MyHabit myHabit){		
		if(isDataValid()){
			// Rank is 1-based: with three habits held, the new one gets rank 4.
			myHabit.setRank(mData.size()+1);
			mData.add(myHabit);
			return mData.indexOf(myHabit);
		}
		else return -1;
	}
	
	public synchronized int replace(MyHabit newItem){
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
	
	public synchronized void removeItem(MyHabit myHabit){
		if(isDataValid()){
			mData.remove(myHabit);
		}
	}
	
	protected void sortByRank(){
		if(isDataValid()){
			Collections.sort(mData, new Comparator<MyHabit>() {

				@Override
				public int compare(MyHabit lhs, MyHabit rhs) {
					return ((lhs.getRank()-rhs.getRank()) < 0) ? -1 : ((lhs.getRank() == rhs.getRank()) ? 0 : 1); 
				}				
			});
		}
	}
	
	protected void sortByStatus(){
		if(isDataValid()){
			Collections.sort(mData, new Comparator<MyHabit>() {

				@Override
				public int compare(MyHabit lhs, MyHabit rhs) {
					// Maps status 3 to 1 and every other status to 0, so status-3 habits sort
					// after all others.
					return (lhs.getStatus() == 3 ? 1 : 0) - (rhs.getStatus() == 3 ? 1 : 0); 
				}				
			});
		}
	}

	public List<MyHabit> getData() {
		return mData;
	}

	public synchronized MyHabit getItem(int index){
		return ((isDataValid() && (mData.size() > index)) ? mData.get(index) : null);
	}

	public synchronized MyHabit getHabitFromHabitId(long habitId) {
		if (isDataValid()) {
			for (int i = 0, t = mData.size(); i < t; i++) {
				if (mData.get(i).getId() == habitId) {
					return mData.get(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * Loads from MyHabitStore only when no list is held, then searches it like
	 * getHabitFromHabitId.
	 */
	public synchronized MyHabit getHabitFromHabitIdByStore(long habitId){
		if (mData == null) {
			mData = MyHabitStore.get();
		}
		if(isDataValid()){
			for (int i = 0, t = mData.size(); i < t; i++) {
				if(mData.get(i).getId() == habitId){
					return mData.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Returns 0 when no habit matches, the same value as a match at the first position.
	 */
	public int getIndexFromHabitId(long habitId) {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			if (mData.get(i).getId() == habitId) {
				return i;
			}
		}
		return 0;
	}

	public void store(){
		if (isDataValid()) {
			MyHabitStore.save(mData);
		}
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
