/*
 * Treats service types as bit flags: each ServiceType holds a distinct power of two, and an int
 * code can combine several. getServiceType maps one exact value back to its constant, while the
 * valid methods test whether a code or type shares any bit with a given type. For code 5 (CJC 1
 * plus SFC 4), validCJC(5) is true since 5 & 1 is 1, validBD(5) is false since 5 & 2 is 0, and
 * getServiceType(5) returns null.
 */
package com.bellevik.resframework.entity;

public class ServiceTypes {

    /**
     * Matches whole values only, so a combined or unknown code such as 3 or 64 returns null.
     */
    public static ServiceType getServiceType(int type) {
        for (ServiceType t : ServiceType.values()) {
            if (type == t.getValue()) {
                return t;
            }
        }
        return null;
    }

    /**
     * The order of the two arguments does not matter, since bitwise and is symmetric; a null
     * argument throws NullPointerException.
     */
    private static boolean valid(ServiceType serviceTypes2, ServiceType serviceTypes1) {
        return ((serviceTypes1.getValue() & serviceTypes2.getValue()) != 0);
    }

    public static boolean validCJC(ServiceType serviceTypes) {
        return valid(serviceTypes, ServiceType.CJC);
    }

    public static boolean validBD(ServiceType serviceTypes) {
        return valid(serviceTypes, ServiceType.BD);
    }

    public static boolean validSFC(ServiceType serviceTypes) {
        return valid(serviceTypes, ServiceType.SFC);
    }

    public static boolean validDJ(ServiceType serviceTypes) {
        return valid(serviceTypes, ServiceType.DJ);
    }

    public static boolean validCQPC(ServiceType serviceTypes) {
        return valid(serviceTypes, ServiceType.CQPC);
    }

    public static boolean validCJHY(ServiceType serviceTypes) {
        return valid(serviceTypes, ServiceType.CJHY);
    }

    public static boolean validCQCZ(ServiceType serviceTypes) {
        return valid(serviceTypes, ServiceType.CQCZ);
    }

    public static boolean validCJC(int codeValue) {
        return valid(codeValue, ServiceType.CJC.getValue());
    }

    public static boolean validBD(int codeValue) {
        return valid(codeValue, ServiceType.BD.getValue());
    }

    public static boolean validSFC(int codeValue) {
        return valid(codeValue, ServiceType.SFC.getValue());
    }

    public static boolean validDJ(int codeValue) {
        return valid(codeValue, ServiceType.DJ.getValue());
    }

    public static boolean validCQPC(int codeValue) {
        return valid(codeValue, ServiceType.CQPC.getValue());
    }

    public static boolean validCJHY(int codeValue) {
        return valid(codeValue, ServiceType.CJHY.getValue());
    }

    public static boolean validCQCZ(int codeValue) {
        return valid(codeValue, ServiceType.CQCZ.getValue());
    }

    /**
     * True when any bit overlaps, not only when all do: valid(3, 6) is true because 3 & 6 is 2.
     */
    public static boolean valid(int codeValue, int codeValue2) {
        return ((codeValue & codeValue2) != 0);
    }


    public enum ServiceType {
        CJC("城际车", 1),
        BD("摆渡", 2),
        SFC("顺风车", 4),
        DJ("代驾", 8),
        CQPC("市内拼车", 16),
        CJHY("城际货运", 32),
        CQCZ("出租车", 128);
        private String name;
        private int value;

        ServiceType(String name, int value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return name + ":" + value;
        }

        /**
         * Returns the display name field, not Enum.name(), which gives the constant identifier
         * such as CQCZ.
         */
        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }
    }

}
