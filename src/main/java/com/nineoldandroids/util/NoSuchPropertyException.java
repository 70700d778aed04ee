/*
 * Unchecked exception carrying the missing property's name as its message.
 */
package com.nineoldandroids.util;

public class NoSuchPropertyException extends RuntimeException {
	public NoSuchPropertyException(String propertyName) {
		super(propertyName);
	}
}
