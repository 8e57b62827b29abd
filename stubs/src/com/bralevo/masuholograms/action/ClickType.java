// Stand-in for com.bralevo.masuholograms.action.ClickType (not served by any registry): only the members the mod calls.
package com.bralevo.masuholograms.action;

public enum ClickType {
    LEFT,
    RIGHT
}
