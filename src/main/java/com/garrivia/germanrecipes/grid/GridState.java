package com.garrivia.germanrecipes.grid;

/**
 * Shared flag; MainActivity clears it in onDestroy.
 */
public class GridState {
    /**
     * Static, so every grid in the process reads and writes the same value.
     */
    public static boolean active;
}
