/*
 * Common response base that starts with success set to true and carries an error code, an error
 * message and an Exception field.
 */
package ru.quarorel.chgkonline.server.model.response;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    public boolean success;

    public int error_code;

    public String error_message;

    public Exception exception;

    public BaseResponse() {
        success = true;
    }
}
