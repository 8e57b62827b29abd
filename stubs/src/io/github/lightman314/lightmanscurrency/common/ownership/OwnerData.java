// Stand-in for io.github.lightman314.lightmanscurrency.common.ownership.OwnerData (not served by any registry): only the members the mod calls.
package io.github.lightman314.lightmanscurrency.common.ownership;

import io.github.lightman314.lightmanscurrency.common.player.PlayerReference;

public class OwnerData {
    private PlayerReference player;

    public OwnerData(PlayerReference player) {
        this.player = player;
    }

    /** The owning player, or null when the trader is not owned by a player. */
    public PlayerReference getPlayer() {
        return player;
    }
}
