/*
 * A flat table of int constants, each named after its own value, with no logic. The names carry no
 * meaning beyond the number, so code compares against them as plain values. For example,
 * EngineBase.checkApiLevel returns ERROR_CODE_MINUS_27 instead of throwing when the device API
 * level is above the engine's maximum and the update state and flag permit it.
 */
package com.telsarix.enginesdk;

/**
 * Values fall into separate negative ranges plus a small non-negative run. The gaps between ranges
 * hold no constants, so a number outside the listed values has no name here.
 */
public class ErrorCodes {
    /**
     * Runs from -25 to -28; -27 is the value checkApiLevel returns instead of throwing.
     */
    public static final int ERROR_CODE_MINUS_25 = -25;
    public static final int ERROR_CODE_MINUS_26 = -26;
    public static final int ERROR_CODE_MINUS_27 = -27;
    public static final int ERROR_CODE_MINUS_28 = -28;

    /**
     * Contiguous run from -35 to -43.
     */
    public static final int ERROR_CODE_MINUS_35 = -35;
    public static final int ERROR_CODE_MINUS_36 = -36;
    public static final int ERROR_CODE_MINUS_37 = -37;
    public static final int ERROR_CODE_MINUS_38 = -38;
    public static final int ERROR_CODE_MINUS_39 = -39;
    public static final int ERROR_CODE_MINUS_40 = -40;
    public static final int ERROR_CODE_MINUS_41 = -41;
    public static final int ERROR_CODE_MINUS_42 = -42;
    public static final int ERROR_CODE_MINUS_43 = -43;

    /**
     * Runs from -100 to -102, then from -230 to -232 below.
     */
    public static final int ERROR_CODE_MINUS_100 = -100;
    public static final int ERROR_CODE_MINUS_101 = -101;
    public static final int ERROR_CODE_MINUS_102 = -102;

    public static final int ERROR_CODE_MINUS_230 = -230;
    public static final int ERROR_CODE_MINUS_231 = -231;
    public static final int ERROR_CODE_MINUS_232 = -232;

    /**
     * Two runs, -250 to -255 and -270 to -275, with nothing from -256 to -269.
     */
    public static final int ERROR_CODE_MINUS_250 = -250;
    public static final int ERROR_CODE_MINUS_251 = -251;
    public static final int ERROR_CODE_MINUS_252 = -252;
    public static final int ERROR_CODE_MINUS_253 = -253;
    public static final int ERROR_CODE_MINUS_254 = -254;
    public static final int ERROR_CODE_MINUS_255 = -255;
    public static final int ERROR_CODE_MINUS_270 = -270;
    public static final int ERROR_CODE_MINUS_271 = -271;
    public static final int ERROR_CODE_MINUS_272 = -272;
    public static final int ERROR_CODE_MINUS_273 = -273;
    public static final int ERROR_CODE_MINUS_274 = -274;
    public static final int ERROR_CODE_MINUS_275 = -275;

    /**
     * The only non-negative values, listed from 5 down to 0. ERROR_CODE_0 equals the 0 that
     * checkApiLevel and EngineMeta.loadMetaData return on success and that EngineBase.updateFlags
     * ignores.
     */
    public static final int ERROR_CODE_5 = 5;
    public static final int ERROR_CODE_4 = 4;
    public static final int ERROR_CODE_3 = 3;
    public static final int ERROR_CODE_2 = 2;
    public static final int ERROR_CODE_1 = 1;
    public static final int ERROR_CODE_0 = 0;

    /**
     * Isolated values; -3000 stands apart from the -3001 run further down.
     */
    public static final int ERROR_CODE_MINUS_300 = -300;
    public static final int ERROR_CODE_MINUS_301 = -301;
    public static final int ERROR_CODE_MINUS_400 = -400;
    public static final int ERROR_CODE_MINUS_401 = -401;
    public static final int ERROR_CODE_MINUS_500 = -500;
    public static final int ERROR_CODE_MINUS_3000 = -3000;

    /**
     * ERROR_CODE_MINUS_1 has the same value as the -0x01 literal that checkApiLevel compares flag
     * against and that FlagManager.readFlags returns on failure.
     */
    public static final int ERROR_CODE_MINUS_1 = -1;
    public static final int ERROR_CODE_MINUS_2 = -2;
    public static final int ERROR_CODE_MINUS_3 = -3;
    public static final int ERROR_CODE_MINUS_4 = -4;
    public static final int ERROR_CODE_MINUS_5 = -5;

    /**
     * Contiguous run from -10 to -24; together with the -25 block above, it covers -10 through -28
     * without gaps.
     */
    public static final int ERROR_CODE_MINUS_10 = -10;
    public static final int ERROR_CODE_MINUS_11 = -11;
    public static final int ERROR_CODE_MINUS_12 = -12;
    public static final int ERROR_CODE_MINUS_13 = -13;
    public static final int ERROR_CODE_MINUS_14 = -14;
    public static final int ERROR_CODE_MINUS_15 = -15;
    public static final int ERROR_CODE_MINUS_16 = -16;
    public static final int ERROR_CODE_MINUS_17 = -17;
    public static final int ERROR_CODE_MINUS_18 = -18;
    public static final int ERROR_CODE_MINUS_19 = -19;
    public static final int ERROR_CODE_MINUS_20 = -20;
    public static final int ERROR_CODE_MINUS_21 = -21;
    public static final int ERROR_CODE_MINUS_22 = -22;
    public static final int ERROR_CODE_MINUS_23 = -23;
    public static final int ERROR_CODE_MINUS_24 = -24;

    /**
     * Thousands block with gaps: -1000 to -1002, the pairs -1011/-1012 and -1021/-1022, then -1030
     * to -1036.
     */
    public static final int ERROR_CODE_MINUS_1000 = -1000;
    public static final int ERROR_CODE_MINUS_1001 = -1001;
    public static final int ERROR_CODE_MINUS_1002 = -1002;
    public static final int ERROR_CODE_MINUS_1011 = -1011;
    public static final int ERROR_CODE_MINUS_1012 = -1012;
    public static final int ERROR_CODE_MINUS_1021 = -1021;
    public static final int ERROR_CODE_MINUS_1022 = -1022;
    public static final int ERROR_CODE_MINUS_1030 = -1030;
    public static final int ERROR_CODE_MINUS_1031 = -1031;
    public static final int ERROR_CODE_MINUS_1032 = -1032;
    public static final int ERROR_CODE_MINUS_1033 = -1033;
    public static final int ERROR_CODE_MINUS_1034 = -1034;
    public static final int ERROR_CODE_MINUS_1035 = -1035;
    public static final int ERROR_CODE_MINUS_1036 = -1036;

    /**
     * The pairs -1042/-1043 and -1051/-1052.
     */
    public static final int ERROR_CODE_MINUS_1042 = -1042;
    public static final int ERROR_CODE_MINUS_1043 = -1043;
    public static final int ERROR_CODE_MINUS_1051 = -1051;
    public static final int ERROR_CODE_MINUS_1052 = -1052;

    /**
     * Contiguous run from -1101 to -1117.
     */
    public static final int ERROR_CODE_MINUS_1101 = -1101;
    public static final int ERROR_CODE_MINUS_1102 = -1102;
    public static final int ERROR_CODE_MINUS_1103 = -1103;
    public static final int ERROR_CODE_MINUS_1104 = -1104;
    public static final int ERROR_CODE_MINUS_1105 = -1105;
    public static final int ERROR_CODE_MINUS_1106 = -1106;
    public static final int ERROR_CODE_MINUS_1107 = -1107;
    public static final int ERROR_CODE_MINUS_1108 = -1108;
    public static final int ERROR_CODE_MINUS_1109 = -1109;
    public static final int ERROR_CODE_MINUS_1110 = -1110;
    public static final int ERROR_CODE_MINUS_1111 = -1111;
    public static final int ERROR_CODE_MINUS_1112 = -1112;
    public static final int ERROR_CODE_MINUS_1113 = -1113;
    public static final int ERROR_CODE_MINUS_1114 = -1114;
    public static final int ERROR_CODE_MINUS_1115 = -1115;
    public static final int ERROR_CODE_MINUS_1116 = -1116;
    public static final int ERROR_CODE_MINUS_1117 = -1117;


    /**
     * One run from -2001 to -2012, broken only by a blank line after -2005.
     */
    public static final int ERROR_CODE_MINUS_2001 = -2001;
    public static final int ERROR_CODE_MINUS_2002 = -2002;
    public static final int ERROR_CODE_MINUS_2003 = -2003;
    public static final int ERROR_CODE_MINUS_2004 = -2004;
    public static final int ERROR_CODE_MINUS_2005 = -2005;

    public static final int ERROR_CODE_MINUS_2006 = -2006;
    public static final int ERROR_CODE_MINUS_2007 = -2007;
    public static final int ERROR_CODE_MINUS_2008 = -2008;
    public static final int ERROR_CODE_MINUS_2009 = -2009;
    public static final int ERROR_CODE_MINUS_2010 = -2010;
    public static final int ERROR_CODE_MINUS_2011 = -2011;
    public static final int ERROR_CODE_MINUS_2012 = -2012;

    /**
     * Runs from -3001 to -3018 but skips -3012, which has no constant.
     */
    public static final int ERROR_CODE_MINUS_3001 = -3001;
    public static final int ERROR_CODE_MINUS_3002 = -3002;
    public static final int ERROR_CODE_MINUS_3003 = -3003;
    public static final int ERROR_CODE_MINUS_3004 = -3004;
    public static final int ERROR_CODE_MINUS_3005 = -3005;
    public static final int ERROR_CODE_MINUS_3006 = -3006;
    public static final int ERROR_CODE_MINUS_3007 = -3007;
    public static final int ERROR_CODE_MINUS_3008 = -3008;
    public static final int ERROR_CODE_MINUS_3009 = -3009;
    public static final int ERROR_CODE_MINUS_3010 = -3010;
    public static final int ERROR_CODE_MINUS_3011 = -3011;
    public static final int ERROR_CODE_MINUS_3013 = -3013;
    public static final int ERROR_CODE_MINUS_3014 = -3014;
    public static final int ERROR_CODE_MINUS_3015 = -3015;
    public static final int ERROR_CODE_MINUS_3016 = -3016;
    public static final int ERROR_CODE_MINUS_3017 = -3017;
    public static final int ERROR_CODE_MINUS_3018 = -3018;
}
