/*
 * Which support screen to show; AUTO defers the choice to a server check.
 */
package ru.pelraro.mrgservice.support.internal.common;

public enum SupportVersion {
    AUTO,
    V1,
    V2
}
