// Stand-in for com.bralevo.masuholograms.action.ActionType (not served by any registry): only the members the mod calls.
package com.bralevo.masuholograms.action;

public enum ActionType {
    /** Runs the action's data as a command (without the leading slash) for the clicking player. */
    COMMAND
}
