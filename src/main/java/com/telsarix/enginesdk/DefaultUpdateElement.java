package com.telsarix.enginesdk;

import android.content.ContextWrapper;

/**
 * A Context with no base, used as the probe value where the symbol registries fill a Context
 * field.
 */
public class DefaultUpdateElement extends ContextWrapper {
    public DefaultUpdateElement() {
        super(null);
    }
}
