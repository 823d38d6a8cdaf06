/*
 * Serializable holder for one push message's text, passed as an intent extra by GCMReceiver and
 * MyNotificationManager. newInstance sets the text through the setter, and the text defaults to an
 * empty string.
 */
package jp.evvolin.migime.services;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
	/**
	 * A fixed value keeps serialized instances readable across builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -5404906656874628421L;

	private String message = "";

	public NotificationMessage() {
	}

	public NotificationMessage(String message) {
	}

	public static NotificationMessage newInstance(String message) {
		NotificationMessage object = new NotificationMessage();
		object.setMessage(message);
		return object;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
