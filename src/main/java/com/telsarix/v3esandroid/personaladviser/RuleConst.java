package com.telsarix.v3esandroid.personaladviser;

/**
 * Rule names of the rule file (privacy_rule.json, array rule_names). The index of each is its
 * position in the category icon arrays (category_icons, category_list_icon).
 */
public class RuleConst {
    public enum CategoryName {
        LOCATION(0),
        CONTACTS(1),
        MESSAGE(2),
        CALL(3),
        CAMERA(4),
        RECORD(5),
        DEVICE_ADMIN(6),
        ADVERTISING(7);

        private final int index;

        CategoryName(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
