// Stand-in for io.github.lightman314.lightmanscurrency.common.player.PlayerReference (not served by any registry): only the members the mod calls.
package io.github.lightman314.lightmanscurrency.common.player;

import java.util.UUID;

public class PlayerReference {
    public final UUID id;
    public final String name;

    public PlayerReference(UUID id, String name) {
        this.id = id;
        this.name = name;
    }
}
