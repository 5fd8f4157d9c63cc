/*
 * Holds one settings row's name and description, fixed at construction and read through getters.
 */
package it.rs.wallpaperup.types;

/**
 * One row of the settings list: a name and a line that describes it.
 */
public class SettingsEntry {
	String name;
	String description;
	
	public SettingsEntry(String name, String description) {
		this.name = name;
		this.description = description;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
}
