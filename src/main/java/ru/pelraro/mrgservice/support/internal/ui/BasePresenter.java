/*
 * Marker type for presenters; it bounds BaseView's type parameter.
 */
package ru.pelraro.mrgservice.support.internal.ui;

public interface BasePresenter {
}
