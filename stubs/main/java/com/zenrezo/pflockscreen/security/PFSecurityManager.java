// Stand-in for the PFLockScreen library (com.zenrezo.pflockscreen), which no registry serves:
// the singleton that hands out the PIN helper.
package com.zenrezo.pflockscreen.security;

public class PFSecurityManager {
    private static PFSecurityManager instance;

    private final IPFPinCodeHelper pinCodeHelper = new PFPinCodeHelperImpl();

    private PFSecurityManager() {
    }

    public static synchronized PFSecurityManager getInstance() {
        if (instance == null) {
            instance = new PFSecurityManager();
        }
        return instance;
    }

    public IPFPinCodeHelper getPinCodeHelper() {
        return pinCodeHelper;
    }
}
