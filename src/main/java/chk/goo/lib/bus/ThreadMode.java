/*
 * Chooses which thread a subscriber method is called on during delivery.
 */
package chk.goo.lib.bus;

import androidx.annotation.Keep;

@Keep
public enum ThreadMode {
    POSTING,
    MAIN,
    BACKGROUND
}
