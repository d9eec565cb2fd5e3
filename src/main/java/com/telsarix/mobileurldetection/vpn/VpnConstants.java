/*
 * Declares a final, empty class with no fields or methods.
 */
package com.telsarix.mobileurldetection.vpn;

public final class VpnConstants {
}
