/*
 * Shows online players as paged player heads, either for punishing or, in report mode, for picking
 * someone to report. One private openOnlinePlayers does the work behind the three public entry
 * points. It takes a snapshot of online players, clamps the requested page, and places up to 36
 * heads in the top four rows. It records each head's slot-to-UUID mapping in an
 * OnlinePlayersHolder and puts paging controls in the bottom row. The holder also keeps the page
 * number and the reporting flag with the open inventory.
 */
package ret.tawny.controlbans.commands.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.bukkit.inventory.meta.SkullMeta;

import ret.tawny.controlbans.ControlBansPlugin;
import ret.tawny.controlbans.menus.ControlBansHolder;

public class OnlinePlayersGuiManager {

    private static final Component TITLE = MiniMessage.miniMessage().deserialize("<green><bold>Online Players</bold></green>");
    private static final Component REPORT_TITLE = MiniMessage.miniMessage().deserialize("<green><bold>Select Player to Report</bold></green>");
    /**
     * Heads fill slots 0 to 35. Slots 36 to 44 stay as filler, and 45 to 53 hold navigation.
     */
    private static final int ITEMS_PER_PAGE = 36; // 4 rows of 9 for player heads

    private final ControlBansPlugin plugin;

    public OnlinePlayersGuiManager(ControlBansPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Holds the state of one opened page: viewer, page, mode and which player each head slot
     * stands for.
     */
    public static class OnlinePlayersHolder extends ControlBansHolder {
        private final UUID viewerUuid;
        private final int page;
        private final boolean reporting;
        /**
         * Filled while the page is built, after the holder is created; only head slots get
         * entries.
         */
        private final Map<Integer, UUID> slotTargets = new HashMap<>();

        public OnlinePlayersHolder(UUID viewerUuid, int page) {
            this(viewerUuid, page, false);
        }

        public OnlinePlayersHolder(UUID viewerUuid, int page, boolean reporting) {
            this.viewerUuid = viewerUuid;
            this.page = page;
            this.reporting = reporting;
        }

        @Override
        public UUID getViewerUuid() {
            return viewerUuid;
        }

        @Override
        public MenuType getMenuType() {
            return MenuType.ONLINE_PLAYERS;
        }

        public int getPage() {
            return page;
        }

        public boolean isReporting() {
            return reporting;
        }

        public void mapSlotToTarget(int slot, UUID targetUuid) {
            slotTargets.put(slot, targetUuid);
        }

        /**
         * Returns null for any slot without a head, such as filler or navigation slots.
         */
        public UUID getTargetUuid(int slot) {
            return slotTargets.get(slot);
        }
    }

    public void openOnlinePlayers(Player viewer) {
        openOnlinePlayers(viewer, 1, false);
    }

    public void openOnlinePlayers(Player viewer, int page) {
        openOnlinePlayers(viewer, page, false);
    }

    public void openReportPicker(Player viewer, int page) {
        openOnlinePlayers(viewer, page, true);
    }

    private void openOnlinePlayers(Player viewer, int page, boolean reporting) {
        // A snapshot taken at open time; mapped UUIDs may belong to players who leave while the
        // menu is still open.
        Player[] onlinePlayers = Bukkit.getOnlinePlayers().toArray(new Player[0]);
        int totalPlayers = onlinePlayers.length;
        // At least one page, even with no one online. For example, 80 players give ceil(80 / 36.0)
        // = 3 pages.
        int maxPage = Math.max(1, (int) Math.ceil((double) totalPlayers / ITEMS_PER_PAGE));
        // Out-of-range requests are clamped: page 0 becomes 1, and page 5 with 3 pages becomes 3.
        int currentPage = Math.max(1, Math.min(page, maxPage));

        OnlinePlayersHolder holder = new OnlinePlayersHolder(viewer.getUniqueId(), currentPage, reporting);
        Inventory inv = Bukkit.createInventory(holder, 54, reporting ? REPORT_TITLE : TITLE);

        // On page 3 of 80 players this gives indices 72 to 79, placed in slots 0 to 7.
        int startIndex = (currentPage - 1) * ITEMS_PER_PAGE;
        int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, totalPlayers);

        for (int i = startIndex; i < endIndex; i++) {
            int slot = i - startIndex;
            inv.setItem(slot, createPlayerItem(onlinePlayers[i], reporting));
            holder.mapSlotToTarget(slot, onlinePlayers[i].getUniqueId());
        }

        // Navigation buttons in bottom row
        inv.setItem(45, currentPage > 1 ? createNavItem("<yellow>Previous Page</yellow>") : createFiller());
        inv.setItem(49, createPageInfoItem(currentPage, maxPage));
        inv.setItem(53, currentPage < maxPage ? createNavItem("<yellow>Next Page</yellow>") : createFiller());

        // Fill empty slots
        ItemStack filler = createFiller();
        // Runs last and covers only null slots, filling the unused head slots, row five and the
        // rest of the bottom row.
        for (int i = 0; i < 54; i++) {
            if (inv.getItem(i) == null) {
                inv.setItem(i, filler);
            }
        }

        viewer.openInventory(inv);
    }

    private ItemStack createPlayerItem(Player player, boolean reporting) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();

        // Set skull owner and display name
        try {
            // If setting the owner throws, the head keeps its default skin and the item is still
            // built.
            meta.setOwningPlayer(player);
        } catch (Exception e) {
            // Keep the default head if setting the owner fails
        }
        // Escaping "<" stops MiniMessage from reading a player or world name as formatting tags
        // when it is concatenated into markup.
        String safeName = player.getName() == null ? "Unknown" : player.getName().replace("<", "\\<");
        String safeWorld = player.getWorld() != null && player.getWorld().getName() != null ? player.getWorld().getName().replace("<", "\\<") : "Unknown";
        meta.displayName(MiniMessage.miniMessage().deserialize("<white><bold>" + safeName + "</bold></white>")
                .decoration(TextDecoration.ITALIC, false));

        // Build lore with player info
        List<Component> lore = new ArrayList<>();
        lore.add(MiniMessage.miniMessage().deserialize("<gray>Real Name: <white>" + safeName + "</white></gray>")
                .decoration(TextDecoration.ITALIC, false));

        // Add ping if available
        try {
            // Any exception from getPing drops only the ping line; the rest of the lore is
            // unaffected.
            int ping = player.getPing();
            lore.add(MiniMessage.miniMessage().deserialize("<gray>Ping: <white>" + ping + "ms</white></gray>")
                    .decoration(TextDecoration.ITALIC, false));
        } catch (Exception e) {
            // Ping not available
        }

        // Add world
        lore.add(MiniMessage.miniMessage().deserialize("<gray>World: <white>" + safeWorld + "</white></gray>")
                .decoration(TextDecoration.ITALIC, false));

        lore.add(Component.empty());

        // Only the left-click hint differs between modes; right-click always advertises history.
        if (reporting) {
            lore.add(MiniMessage.miniMessage().deserialize("<green>Left-click</green> <gray>to report this player</gray>")
                    .decoration(TextDecoration.ITALIC, false));
            lore.add(MiniMessage.miniMessage().deserialize("<aqua>Right-click</aqua> <gray>to view history</gray>")
                    .decoration(TextDecoration.ITALIC, false));
        } else {
            lore.add(MiniMessage.miniMessage().deserialize("<green>Left-click</green> <gray>to punish</gray>")
                    .decoration(TextDecoration.ITALIC, false));
            lore.add(MiniMessage.miniMessage().deserialize("<aqua>Right-click</aqua> <gray>to view history</gray>")
                    .decoration(TextDecoration.ITALIC, false));
        }

        meta.lore(lore);
        head.setItemMeta(meta);
        return head;
    }

    private ItemStack createNavItem(String text) {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(MiniMessage.miniMessage().deserialize(text).decoration(TextDecoration.ITALIC, false));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createPageInfoItem(int current, int max) {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        // For example, "Page 2 of 3"; both numbers are the clamped values from openOnlinePlayers.
        meta.displayName(MiniMessage.miniMessage().deserialize("<gold>Page " + current + " of " + max + "</gold>")
                .decoration(TextDecoration.ITALIC, false));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createFiller() {
        // Gray panes here, while the main hub uses black ones.
        ItemStack item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(" "));
        item.setItemMeta(meta);
        return item;
    }
}
