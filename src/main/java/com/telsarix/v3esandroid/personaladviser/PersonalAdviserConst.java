package com.telsarix.v3esandroid.personaladviser;

public class PersonalAdviserConst {
    /** The bundled rule asset, and its name in the files directory. */
    public static final String RuleFile = "privacy_rule.json";
    /** A pending rule file (patched from the asset) that replaces RuleFile on the next parse. */
    public static final String NewFile = "privacy_rule_new.json";
    /** The copy of RuleFile that is read. */
    public static final String Cur_RuleFile = "privacy_rule_cur.json";

    /** Intent extras: a package name, a rule name. */
    public static final String SelectedApp = "SelectedApp";
    public static final String SelectedCategory = "SelectedCategory";

    public static final int REQ_ACT_SATUS = 100;
    public static final int RESULT_NEED_TO_UPDATE = 101;
}
