package com.ralrotro.util;

/**
 * Marks the shapes of graph objects. It declares nothing: callers use the shape classes
 * themselves.
 */
public interface TSShape {
}
