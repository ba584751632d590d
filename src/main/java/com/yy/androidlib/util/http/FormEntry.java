package com.yy.androidlib.util.http;

/**
 * One field of a form sent by {@link AsyncHttp#post}: a text value, or for {@link Type#File} the path of a
 * local file to upload.
 */
public class FormEntry {

	/**
	 * String holds its text in value; File holds the path of a local file in value.
	 */
	public enum Type {
		String, File
	}

	public Type type;
	public String name;
	public String value;

	public FormEntry(Type type, String name, String value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}
}
