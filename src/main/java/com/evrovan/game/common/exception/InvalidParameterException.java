/*
 * Unchecked exception for a bad argument, so callers need not declare it.
 */
package com.evrovan.game.common.exception;

public class InvalidParameterException extends RuntimeException {
    public InvalidParameterException(String message) {
        super(message);
    }
}
