// Stand-in for Paper's API: the item types that ControlBans uses.
package org.bukkit;

public enum Material {
    ARROW, BLACK_STAINED_GLASS_PANE, BOOK, COMPARATOR, GRAY_STAINED_GLASS_PANE, PAPER, PLAYER_HEAD, SHIELD
}
