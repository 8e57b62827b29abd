// Stand-in for com.bralevo.masuholograms.hologram.HologramPage (not served by any registry): only the members the mod calls.
package com.bralevo.masuholograms.hologram;

import com.bralevo.masuholograms.action.Action;
import com.bralevo.masuholograms.action.ClickType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class HologramPage {
    private final List<String> lines = new ArrayList<>();
    private final Map<ClickType, List<Action>> actions = new EnumMap<>(ClickType.class);

    public void addLine(String line) {
        lines.add(line);
    }

    public void removeLine(int index) {
        if (index >= 0 && index < lines.size()) lines.remove(index);
    }

    public int getLineCount() {
        return lines.size();
    }

    public List<String> getLines() {
        return Collections.unmodifiableList(lines);
    }

    public void addAction(ClickType click, Action action) {
        actions.computeIfAbsent(click, c -> new ArrayList<>()).add(action);
    }

    /** The actions run, in order, when the page is clicked this way. */
    public List<Action> getActions(ClickType click) {
        return Collections.unmodifiableList(actions.getOrDefault(click, List.of()));
    }
}
