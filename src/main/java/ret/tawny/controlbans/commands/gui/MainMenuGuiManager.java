/*
 * Builds the three-row hub inventory that staff open first, with five navigation items and filler
 * everywhere else. openMainMenu creates the inventory under a MainMenuHolder so the opened menu
 * carries its viewer and MenuType.MAIN_HUB. Items are placed first and the filler pass runs last,
 * covering only slots that are still empty.
 */
package ret.tawny.controlbans.commands.gui;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import ret.tawny.controlbans.ControlBansPlugin;
import ret.tawny.controlbans.menus.ControlBansHolder;

public class MainMenuGuiManager {

    /**
     * Parsed once and reused for every opened menu.
     */
    private static final Component TITLE = MiniMessage.miniMessage().deserialize("<gold><bold>ControlBans Hub</bold></gold>");

    private final ControlBansPlugin plugin;

    public MainMenuGuiManager(ControlBansPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Attached as the inventory holder, tagging this inventory with its viewer UUID and
     * MenuType.MAIN_HUB; it stores nothing else.
     */
    public static class MainMenuHolder extends ControlBansHolder {
        private final UUID viewerUuid;

        public MainMenuHolder(UUID viewerUuid) {
            this.viewerUuid = viewerUuid;
        }

        @Override
        public UUID getViewerUuid() {
            return viewerUuid;
        }

        @Override
        public MenuType getMenuType() {
            return MenuType.MAIN_HUB;
        }
    }

    public void openMainMenu(Player player) {
        // 27 slots make three rows of nine; the slot numbers below assume this size.
        Inventory inv = Bukkit.createInventory(new MainMenuHolder(player.getUniqueId()), 27, TITLE);

        // Online Players (slot 11)
        inv.setItem(11, createNavItem(Material.PLAYER_HEAD,
                "<green><bold>Online Players</bold></green>",
                "<gray>View and punish online players</gray>",
                "<yellow>Click to open</yellow>"));

        // Player History (slot 12)
        inv.setItem(12, createNavItem(Material.BOOK,
                "<blue><bold>Player History</bold></blue>",
                "<gray>Lookup punishment history for any player</gray>",
                "<yellow>Click to search</yellow>"));

        // Staff History (slot 14)
        inv.setItem(14, createNavItem(Material.SHIELD,
                "<light_purple><bold>Staff History</bold></light_purple>",
                "<gray>Review staff punishment logs</gray>",
                "<yellow>Click to open</yellow>"));

        // Global Reports (slot 15)
        inv.setItem(15, createNavItem(Material.PAPER,
                "<red><bold>Global Reports</bold></red>",
                "<gray>Manage the report queue</gray>",
                "<yellow>Click to open</yellow>"));

        // Admin Settings (slot 22 - centered)
        inv.setItem(22, createNavItem(Material.COMPARATOR,
                "<aqua><bold>Admin Settings</bold></aqua>",
                "<gray>Edit live configuration</gray>",
                "<yellow>Click to open</yellow>"));

        // Fill remaining slots with filler
        ItemStack filler = createFiller();
        // Must run after all nav items are placed, because it fills only null slots; the 27 bound
        // has to match the inventory size above.
        for (int i = 0; i < 27; i++) {
            if (inv.getItem(i) == null) {
                inv.setItem(i, filler);
            }
        }

        player.openInventory(inv);
    }

    /**
     * Lore is laid out as blank, description, blank, action, so the two text lines are spaced
     * apart.
     */
    private ItemStack createNavItem(Material material, String displayName, String description, String action) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Item names and lore default to italic, so italic is turned off explicitly on each parsed
        // line.
        meta.displayName(MiniMessage.miniMessage().deserialize(displayName).decoration(TextDecoration.ITALIC, false));
        meta.lore(List.of(
            Component.empty(),
            MiniMessage.miniMessage().deserialize(description).decoration(TextDecoration.ITALIC, false),
            Component.empty(),
            MiniMessage.miniMessage().deserialize(action).decoration(TextDecoration.ITALIC, false)));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createFiller() {
        ItemStack item = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        // A single-space name shows an empty tooltip instead of the pane's default name.
        meta.displayName(Component.text(" "));
        item.setItemMeta(meta);
        return item;
    }
}
