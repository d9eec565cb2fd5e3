/*
 * Declares a final, empty class with no fields or methods.
 */
package com.telsarix.mobileurldetection.vpn.data.model;

public final class ModelConstants {
}
