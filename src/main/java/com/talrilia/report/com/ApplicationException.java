/*
 * A checked exception whose only constructor takes a message, so callers must catch or declare it.
 */
package com.talrilia.report.com;

/**
 * The application's own checked exception; it carries only a message.
 */
public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationException(String message) {
		super(message);
	}
}
