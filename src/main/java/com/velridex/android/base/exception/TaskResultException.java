package com.velridex.android.base.exception;

public class TaskResultException extends Exception {

    private static final long serialVersionUID = 6252160557595001718L;

    /**
     * Constructs a new {@code TaskResultException} with the given detail
     * message.
     */
    public TaskResultException(String detailMessage) {
        super(detailMessage);
    }
}
