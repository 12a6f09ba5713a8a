/*
 * Integer codes for file kinds: QUESTION is 0 and ANSWER is 1.
 */
package ru.quarorel.chgkonline.server.model.request;

public class FileType {
    public static final int QUESTION = 0;
    public static final int ANSWER = 1;
}
