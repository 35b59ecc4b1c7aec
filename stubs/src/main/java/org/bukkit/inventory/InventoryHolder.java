// Stand-in for Paper's API: what an inventory belongs to.
package org.bukkit.inventory;

public interface InventoryHolder {
}
