package com.tellelor.game.ui;

/**
 * Stage root actors that lay themselves out again when the client size changes.
 */
public interface AppResizeAware {
    void resize(boolean orientationChanged);
}
