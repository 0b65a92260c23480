/*
 * Notified by Keyboard each time its pressed-button masks are updated.
 */
package com.brivotia.activity.simulator;

public interface GameKeyListener {
    void onGameKeyChanged();
}
