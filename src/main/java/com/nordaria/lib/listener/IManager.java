/*
 * Declares a four-call lifecycle contract: start, stop, pause and resume.
 */
package com.nordaria.lib.listener;

public interface IManager {
    public void start();

    public void stop();

    public void pause();

    public void resume();
}
