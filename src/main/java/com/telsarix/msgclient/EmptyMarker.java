/*
 * Empty final class with no fields or methods; it cannot be subclassed.
 */
package com.telsarix.msgclient;

public final class EmptyMarker {
}
