package com.welnetec.archielesson.view.ui.notes;

/**
 * One RSS feed item, filled field by field by RSSParser while it parses.
 */
public class Message {
	private String title;
	private String link;
	private String description;
	private String date;

	public Message copy() {
		Message copy = new Message();
		copy.title = title;
		copy.link = link;
		copy.description = description;
		copy.date = date;
		return copy;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
