package com.didi.support.notification;

public final class R {

    private R() {
    }

    public static final class string {

        // business 2131756163
        public static final int support_notification_business = 2131756163;
        // foreground_service 2131756164
        public static final int support_notification_foreground_service = 2131756164;
        // new_message 2131756165
        public static final int support_notification_new_message = 2131756165;
        // other 2131756166
        public static final int support_notification_other = 2131756166;
        // upgrade_download 2131756167
        public static final int support_notification_upgrade_download = 2131756167;

        private string() {
        }
    }
}
