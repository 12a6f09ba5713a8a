/*
 * Request class that declares no fields.
 */
package ru.quarorel.chgkonline.server.model.request;

public class QuestionLikeRequest {
}
