package voss.saa.gui;

/**
 * Thrown when a layout would need more rows or columns than the map can show.
 */
public class OutOfRangeException extends RuntimeException {
}
