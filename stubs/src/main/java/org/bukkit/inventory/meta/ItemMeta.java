// Stand-in for Paper's API: an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

public class ItemMeta {
    private Component displayName;
    /**
     * Gives an empty list when there is no lore, where Paper's lore() gives null.
     */
    private List<Component> lore = List.of();

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public List<Component> lore() {
        return lore;
    }

    public void lore(List<Component> lore) {
        this.lore = List.copyOf(lore);
    }
}
