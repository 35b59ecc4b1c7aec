// Stand-in for Paper's API: handlers run from the first of these to the last.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, NORMAL
}
