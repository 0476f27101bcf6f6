/*
 * Groups log entries by tag into categories kept in order of first appearance. Each addEntry does
 * a linear scan over the categories. getLogs returns a new empty list when no name matches, so
 * callers can add to it without changing any category. Its name argument must not be null.
 */
package com.fenvolia.log;

import java.util.ArrayList;

public class LogCategories extends ArrayList<LogCategory> {
	public LogCategories(){
		
	}
	public LogCategories(LogList logs) {
		for (LogEntry entry : logs) {
			addEntry(entry);
		}
	}
	
	public LogCategory addEntry(LogEntry entry){
		for (LogCategory category : this) {
			if (category.getName().equals(entry.getTag())) {
				category.addEntry(entry);
				return category;
			}
		}
		LogCategory category = new LogCategory(entry);
		this.add(category);
		return category;
	}
	
	public LogList getLogs(String name){
		for (LogCategory category : this) {
			if (name.equals(category.getName()))
				return category.getLogs();
		}
		return new LogList();
	}
}
