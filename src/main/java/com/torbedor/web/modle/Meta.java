/*
 * Holds only the message text of an answer's meta part.
 */
package com.torbedor.web.modle;

/**
 * The meta part of an answer.
 */
public class Meta {

	private String message;

	public String getMessage() {
		return message;
	}
}
