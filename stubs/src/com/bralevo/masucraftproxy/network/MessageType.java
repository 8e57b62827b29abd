// Stand-in for com.bralevo.masucraftproxy.network.MessageType (not served by any registry): only the members the mod calls.
package com.bralevo.masucraftproxy.network;

/** Raw packet types relayed by the proxy; the id is the first byte of a packet. */
public enum MessageType {
    STORES_REQUEST(1),
    STORES_RESPONSE(2),
    PLOTS_SNAPSHOT(3),
    WARES_SNAPSHOT(4),
    VISIT_INTENT(5),
    VISIT_INTENT_RESULT(6);

    private final int id;

    MessageType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The type with this id, or null. */
    public static MessageType byId(int id) {
        for (MessageType t : values()) if (t.id == id) return t;
        return null;
    }
}
