/*
 * Final class with no fields, methods or explicit constructor.
 */
package com.telsarix.enginesdk.device_info;

public final class EmptyHolder {
}
