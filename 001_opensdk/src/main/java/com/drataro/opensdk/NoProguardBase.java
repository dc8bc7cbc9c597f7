package com.drataro.opensdk;

/**
 * Marker for classes whose field names are kept, since Gson reads and writes them by name.
 */
public interface NoProguardBase {
}
