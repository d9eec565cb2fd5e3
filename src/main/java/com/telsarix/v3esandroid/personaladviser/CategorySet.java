/*
 * Builds lookup maps from parallel string-array resources, pairing entries by index. Display names
 * are paired with rule names, and rule names with descriptions. Every lookup rebuilds its map from
 * resources on each call.
 */
package com.telsarix.v3esandroid.personaladviser;

import android.app.Activity;

import com.telsarix.v3esandroid.AppResources;

import java.util.HashMap;

public class CategorySet {
    /**
     * The loop runs over category_names, so rule_names needs at least as many entries. A duplicate
     * display name keeps the last rule name.
     */
    public static HashMap<String, String> get(Activity act) {
        HashMap<String, String> category = new HashMap();
        String[] cat_list = act.getResources().getStringArray(AppResources.ArrayRes.category_names);
        String[] rule_name = act.getResources().getStringArray(AppResources.ArrayRes.rule_names);
        for (int i = 0; i < cat_list.length; i++) {
            category.put(cat_list[i], rule_name[i]);
        }
        return category;
    }

    public static String getCategoryDescFromRuleName(Activity act, String rule_name) {
        return (String) getDescription(act).get(rule_name);
    }

    /**
     * Reverse lookup by linear scan. Returns null if no name maps to rule_name; with several
     * matches, it returns whichever comes first in HashMap iteration order.
     */
    public static String getCategoryNameFromRuleName(Activity act, String rule_name) {
        HashMap<String, String> category = get(act);
        for (String str : category.keySet()) {
            if (rule_name.equals(category.get(str))) {
                return str;
            }
        }
        return null;
    }

    public static HashMap<String, String> getDescription(Activity act) {
        HashMap<String, String> desc = new HashMap();
        String[] rule_name = act.getResources().getStringArray(AppResources.ArrayRes.rule_names);
        String[] description = act.getResources().getStringArray(AppResources.ArrayRes.category_descriptions);
        // Bounded by the description count, so rule_names must be at least that long.
        for (int i = 0; i < description.length; i++) {
            desc.put(rule_name[i], description[i]);
        }
        return desc;
    }

    public static String getRuleNameFromCategoryName(Activity act, String ca_name) {
        return (String) get(act).get(ca_name);
    }
}
