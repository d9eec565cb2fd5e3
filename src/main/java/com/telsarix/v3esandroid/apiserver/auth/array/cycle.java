package com.telsarix.v3esandroid.apiserver.auth.array;

import java.util.List;

/**
 * When a scheduled job runs: type 1 daily, 2 weekly (options are week days), 3 monthly (the first
 * option is the day of the month); time is the time of day.
 */
public class cycle {
    private int type;
    private List<Integer> options = null;
    private String time = null;

    public int getType() {
        return type;
    }

    public List<Integer> getOptions() {
        return options;
    }

    public String getTime() {
        return time;
    }
}
