// Small replacement for the brigadier command library, used to build and run the mod outside the game.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The suggested texts, in the order they were offered. */
public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = list;
    }

    public List<String> getList() {
        return list;
    }
}
