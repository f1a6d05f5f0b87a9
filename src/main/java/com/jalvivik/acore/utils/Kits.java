package com.jalvivik.acore.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Kits {

    public static class Package {

        /**
         * The app's versionName, or "" when it has none.
         */
        public static String getVersionName(Context context) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return info.versionName == null ? "" : info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }

        /**
         * Compares two dotted versions part by part: greater than 0 when version1 is newer, 0 when
         * they are the same, less than 0 when it is older. Numeric parts compare as numbers
         * ("1.10" is newer than "1.9"), missing parts count as 0 ("1.0" equals "1.0.0"), other
         * parts compare as text. Null counts as "".
         */
        public static int versionComparison(String version1, String version2) {
            String[] parts1 = version1 == null || version1.trim().length() == 0 ? new String[0] : version1.trim().split("\\.");
            String[] parts2 = version2 == null || version2.trim().length() == 0 ? new String[0] : version2.trim().split("\\.");
            int length = Math.max(parts1.length, parts2.length);
            for (int i = 0; i < length; i++) {
                String part1 = i < parts1.length ? parts1[i].trim() : "0";
                String part2 = i < parts2.length ? parts2[i].trim() : "0";
                int result;
                if (isNumber(part1) && isNumber(part2)) {
                    result = Long.valueOf(part1).compareTo(Long.valueOf(part2));
                } else {
                    result = part1.compareTo(part2);
                }
                if (result != 0) {
                    return result > 0 ? 1 : -1;
                }
            }
            return 0;
        }

        private static boolean isNumber(String part) {
            if (part.length() == 0 || part.length() > 18) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                if (!Character.isDigit(part.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
    }
}
