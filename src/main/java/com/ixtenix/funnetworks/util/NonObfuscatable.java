package com.ixtenix.funnetworks.util;

/**
 * Marker for classes mapped by Gson, whose member names must be kept as they are.
 */
public interface NonObfuscatable
{
}
