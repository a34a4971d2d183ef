/*
 * Groups named integer result codes, with SUCCESS as zero and the others as distinct nonzero
 * values.
 */
package com.didi.security.wireless;

public class InitErrorCode {
    public static int SUCCESS = 0;
    public static int NOT_INIT = 101;
    public static int IN_INIT = 121;
    public static int DOWNGRADE = 122;
    public static int OTHER = 123;
    public static int SO_LOAD_FAIL = 198;
}
