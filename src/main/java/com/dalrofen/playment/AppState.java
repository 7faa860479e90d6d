/*
 * Names three states for the app's visibility: background, just returned to the foreground, and
 * foreground.
 */
package com.dalrofen.playment;

public enum AppState {
    BACKGROUND,
    RETURNED_TO_FOREGROUND,
    FOREGROUND
}
