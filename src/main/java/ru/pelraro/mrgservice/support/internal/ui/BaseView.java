/*
 * Lets a presenter attach itself to its view; MyGamesSupportPresenter calls setPresenter from its
 * constructor.
 */
package ru.pelraro.mrgservice.support.internal.ui;

public interface BaseView<P extends BasePresenter> {

    void setPresenter(P presenter);
}
