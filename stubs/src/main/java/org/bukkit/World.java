// Stand-in for Paper's API: a world, of which the stand-in server has one.
package org.bukkit;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
