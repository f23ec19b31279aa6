/*
 * Stand-in for the Rong Cloud IM client SDK (io.rong.imlib), which no registry serves: the
 * conversation types the app uses. Written for this project from the app's calls; not the
 * vendor's code.
 */
package io.rong.imlib.model;

public class Conversation {

    /**
     * Holds only the two types the app uses; the SDK enum also has others, such as PRIVATE and
     * GROUP.
     */
    public enum ConversationType {
        SYSTEM,
        CUSTOMER_SERVICE
    }
}
