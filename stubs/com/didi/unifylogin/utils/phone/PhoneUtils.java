package com.didi.unifylogin.utils.phone;

/** Stand-in (stubs/, see README) for the login SDK: phone numbers as typed and as shown. */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    /** The digits of a typed number ("138 0000 0000" gives "13800000000"). */
    public static String toNormalPhone(String phone) {
        return phone == null ? null : phone.replaceAll("[^0-9]", "");
    }

    /** A mainland mobile number: eleven digits starting with 1. */
    public static boolean isPhoneValid(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** "13800000000" gives "138****0000"; other lengths are shown as they are. */
    public static String hideMiddleDigital(String phone) {
        return phone != null && phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }
}
