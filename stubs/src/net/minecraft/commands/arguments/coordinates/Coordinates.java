// Stand-in for net.minecraft.commands.arguments.coordinates.Coordinates (not served by any registry): parsed block coordinates.
package net.minecraft.commands.arguments.coordinates;

public record Coordinates(Part x, Part y, Part z) {
    /** One coordinate: absolute, or an offset from the source's own coordinate. */
    public record Part(boolean relative, int value) {
        public int resolve(int base) {
            return relative ? base + value : value;
        }
    }
}
