/*
 * Reads and extends comma-separated count strings that hold one number per ten-minute slot of a
 * day. getStepCount parses a string into integers, and getStepCountSum adds the positive ones.
 * buildStepCountStr and buildWalkCountStr both call buildCountStr with padding only up to the
 * current slot, while fixCountStr pads to all 144 slots unless the string already has exactly 144
 * fields.
 */
package com.calnovo.baselibrary.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 计数字符串每十分钟一个字段，用逗号分隔，全天共144个字段
 *
 * 间隔的时间段，都需要补，填-1，表示该时间段无数据
 *
 * 第一次，该字段无数据，根据当前时间得到需要的字段数量
 * 后面数据，只在最后一个字段进行修改
 */
public class HealthAppsUtil {
    /**
     * Built strings may end with this separator; String.split drops trailing empty fields, so
     * "5,3," parses as two fields.
     */
    public static final String WALK_COUNT_SEPARATOR = ",";

    public static List<Integer> getStepCount(String stepCount) {
        List<Integer> result = new ArrayList<>();
        if (!TextUtils.isEmpty(stepCount)) {
            String[] subStepCount = stepCount.split(WALK_COUNT_SEPARATOR);
            for (String sub : subStepCount) {
                // parseInt throws NumberFormatException for any non-numeric field, such as the
                // empty one in "1,,2".
                result.add(Integer.parseInt(sub));
            }
        }
        return result;
    }

    public static int getStepCountSum(@Nullable String stepCount) {
        List<Integer> stepList = getStepCount(stepCount);
        int result = 0;
        for (int i : stepList) {
            // Filler -1 slots count as zero.
            result += (i > 0 ? i : 0);
        }
        return result;
    }

    public static String buildStepCountStr(String oldStepCount, int stepCountUpdate, boolean isUTCTimeZone) {
        return buildCountStr(oldStepCount, stepCountUpdate, false, isUTCTimeZone);
    }

    public static String buildWalkCountStr(String oldWalkCount, int walkCountUpdate, boolean isUTCTimeZone) {
        return buildCountStr(oldWalkCount, walkCountUpdate, false, isUTCTimeZone);
    }

    public static String fixCountStr(String oldWalkCount, int walkCountUpdate, boolean isUTCTimeZone) {
        if (!TextUtils.isEmpty(oldWalkCount)) {
            String[] subWalkCountStrArray = oldWalkCount.split(WALK_COUNT_SEPARATOR);
            if (subWalkCountStrArray != null && subWalkCountStrArray.length == 144) {
                return oldWalkCount;
            }
        }
        return buildCountStr(oldWalkCount, walkCountUpdate, true, isUTCTimeZone);
    }

    // isAllDay 为 true 时补齐到全天，否则只到当前时间
    public static String buildCountStr(String oldWalkCount, int walkCountUpdate, boolean isAllDay, boolean isUTCTimeZone) {
        StringBuilder builder = new StringBuilder();
        int handleIndex;
        if (isAllDay) {
            handleIndex = 144;

        } else {
            Calendar cal;
            if (isUTCTimeZone) {
                cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            } else {
                cal = Calendar.getInstance();
            }
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int mins = cal.get(Calendar.MINUTE);
            // Number of slots through the current one: at 13:47 it is 13*6 + 4 + 1 = 83, and from
            // 23:50 on it is 144.
            handleIndex = hour * 6 + (mins / 10) + 1;
        }

        if (!TextUtils.isEmpty(oldWalkCount)) {
            String[] subWalkCountStrArray = oldWalkCount.split(WALK_COUNT_SEPARATOR);
            // More slots are needed than stored: the old text gets a trailing separator, the gap
            // gets -1 fillers, and the update fills the last slot below; old "5,3" with
            // handleIndex 5 and update 7 gives "5,3,-1,-1,7,".
            if (handleIndex > subWalkCountStrArray.length) {
                builder.append(oldWalkCount);

                if (!oldWalkCount.endsWith(WALK_COUNT_SEPARATOR)) {
                    builder.append(WALK_COUNT_SEPARATOR);
                }
                for (int i = 0; i < handleIndex - subWalkCountStrArray.length - 1; i++) {
                    builder.append("-1").append(WALK_COUNT_SEPARATOR);
                }
            } else if (handleIndex < subWalkCountStrArray.length) {
                // Fewer slots are needed than stored: the first handleIndex - 1 fields are kept,
                // then the last stored value (0 if negative) plus the update; old "1,2,3,4" with
                // handleIndex 2 and update 5 gives "1,9", with no trailing separator.
                for (int i = 0; i < handleIndex - 1; i++) {
                    builder.append(subWalkCountStrArray[i]).append(WALK_COUNT_SEPARATOR);
                }
                int lastLine = Integer.parseInt(subWalkCountStrArray[subWalkCountStrArray.length - 1]);
                lastLine = lastLine > 0 ? lastLine : 0;
                builder.append(lastLine + walkCountUpdate);
                return builder.toString();

            } else if (handleIndex == subWalkCountStrArray.length) {
                // Same slot as the last stored one: only that field changes, to max(last, 0) plus
                // the update, so old "1,-1" with update 3 gives "1,3".
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < subWalkCountStrArray.length - 1; i++) {
                    sb.append(subWalkCountStrArray[i]).append(WALK_COUNT_SEPARATOR);
                }
                int lastLine = Integer.parseInt(subWalkCountStrArray[subWalkCountStrArray.length - 1]);
                lastLine = lastLine > 0 ? lastLine : 0;
                sb.append(lastLine + walkCountUpdate);
                return sb.toString();
            }

            // Reached only from the branch that needs more slots; a negative update is stored as
            // -1.
            if (walkCountUpdate >= 0) {
                builder.append(walkCountUpdate).append(WALK_COUNT_SEPARATOR);
            } else {
                builder.append("-1").append(WALK_COUNT_SEPARATOR);
            }
            return builder.toString();

        } else {
            // With no previous data the slots before the current one are filled with -1 and the
            // update goes in the current slot. A negative update is stored as -1.
            for (int i = 0; i < handleIndex - 1; i++) {
                builder.append("-1").append(WALK_COUNT_SEPARATOR);
            }
            builder.append(walkCountUpdate>=0 ? walkCountUpdate : "-1").append(WALK_COUNT_SEPARATOR);
        }
        return builder.toString();
    }
}
