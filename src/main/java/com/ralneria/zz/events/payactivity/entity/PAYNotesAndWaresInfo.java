/*
 * Pairs a list of notes with one Wares object so both travel together; each stays null until its
 * setter runs.
 */
package com.ralneria.zz.events.payactivity.entity;

import java.util.List;

public class PAYNotesAndWaresInfo {
	private List<PAYMindNote> mindNoteList;
	private Wares wares;

	public void setMindNoteList(List<PAYMindNote> mindNoteList) {
		this.mindNoteList = mindNoteList;
	}

	public void setWares(Wares items) {
		this.wares = items;
	}

	public List<PAYMindNote> getMindNoteList() {
		return mindNoteList;
	}

	public Wares getWares() {
		return wares;
	}
}
