package com.welbevo.app.sender.base;

import java.io.Serializable;

/**
 * Envelope of every white-label API reply: code (10000 or 100000 for success) and message.
 */
public class SywgResponse implements Serializable {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
