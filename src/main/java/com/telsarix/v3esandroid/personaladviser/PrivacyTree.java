package com.telsarix.v3esandroid.personaladviser;

import com.telsarix.v3esandroid.personaladviser.rulemodel.category;

import java.util.ArrayList;

/**
 * Root of the rule file: {"category": [ {"name": ..., "operation": [...]}, ... ]}.
 */
public class PrivacyTree {
    ArrayList<category> category;

    public ArrayList<category> getCategory() {
        return category;
    }
}
