/*
 * Holds one lock-screen message: title, body, contact, icon resource id and a time in
 * milliseconds. AntiTheftManager stores each one as Gson JSON in settings. Unset string fields
 * read as empty rather than null, and the time starts at zero.
 */
package com.telsarix.v3esandroid.antitheft;

public class AlarmMessage {
	private String title = "";
	private String message = "";

	private String contact = "";

	private int icon;

	private long time = 0;

	public AlarmMessage() {
	}

	public String getContact() {
		return contact;
	}

	public int getIcon() {
		return icon;
	}

	public String getMessage() {
		return message;
	}

	public long getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
