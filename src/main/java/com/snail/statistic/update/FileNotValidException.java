/*
 * Unchecked exception that carries only a detail message, so callers need not declare it.
 */
package com.snail.statistic.update;

public class FileNotValidException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public FileNotValidException(String detailMessage) {
		super(detailMessage);
	}
}
