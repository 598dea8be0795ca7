package com.aliyun.security.yunceng.android.sdk;

import com.aliyun.security.yunceng.android.sdk.exception.YunCengException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Aliyun's game shield, whose service can't be had here. The groups come from the
 * system property yunceng.groups, such as "game=127.0.0.1,127.0.0.2;chat=127.0.0.3", and each
 * group's addresses are handed out in turn.
 */
public class YunCeng {
    private static final Map<String, Integer> turns = new HashMap<>();

    public static synchronized String getNextIpByGroupName(String groupName) throws YunCengException {
        for (String group : System.getProperty("yunceng.groups", "").split(";")) {
            String[] parts = group.split("=", 2);
            if (parts.length == 2 && parts[0].trim().equals(groupName)) {
                String[] ips = parts[1].split(",");
                int turn = turns.getOrDefault(groupName, 0);
                turns.put(groupName, turn + 1);
                return ips[turn % ips.length].trim();
            }
        }
        throw new YunCengException("unknown group: " + groupName);
    }
}
