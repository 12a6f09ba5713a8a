// Stand-in for the myTarget SDK: the statistics links of a banner; not the real SDK.
package com.my.target;

import java.util.ArrayList;
import java.util.List;

public class StatHolder {

    private final List<Stat> stats = new ArrayList<>();

    public void addStat(Stat stat) {
        stats.add(stat);
    }

    public List<Stat> getStats(String type) {
        List<Stat> result = new ArrayList<>();
        for (Stat stat : stats) {
            if (stat.getType().equals(type)) {
                result.add(stat);
            }
        }
        return result;
    }
}
