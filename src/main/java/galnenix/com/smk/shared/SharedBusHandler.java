/*
 * Hands out one Otto Bus, created at class load, shared by all callers.
 */
package galnenix.com.smk.shared;

import com.squareup.otto.Bus;

public class SharedBusHandler {
    private static final Bus sharedInstance = new Bus();
    public static Bus getInstance() {
        return sharedInstance;
    }
}
