package ret.tawny.controlbans.menus;

import java.util.UUID;

import org.bukkit.inventory.InventoryHolder;

/**
 * The holder of every ControlBans menu, which tells MenuListener what a clicked inventory is.
 */
public abstract class ControlBansHolder implements InventoryHolder {
    public enum MenuType {
        MAIN_HUB,
        ONLINE_PLAYERS
    }

    public abstract UUID getViewerUuid();

    public abstract MenuType getMenuType();
}
