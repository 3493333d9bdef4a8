/*
 * Holds one lazily created shared instance, reached through get(), with no other state or
 * behavior.
 */
package com.nordaria.powermaster.mgr;

public class OptSolutionManager {

    private static OptSolutionManager _instance;

    public static synchronized OptSolutionManager get() {
        if (_instance == null) {
            _instance = new OptSolutionManager();
        }
        return _instance;
    }

}
