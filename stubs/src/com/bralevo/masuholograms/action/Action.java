// Stand-in for com.bralevo.masuholograms.action.Action (not served by any registry): only the members the mod calls.
package com.bralevo.masuholograms.action;

public class Action {
    private final ActionType type;
    private final String data;

    public Action(ActionType type, String data) {
        this.type = type;
        this.data = data;
    }

    public ActionType getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return type + ":" + data;
    }
}
