package ru.ok.android.sdk;

/**
 * This class allows optional customs for some views.
 */
@SuppressWarnings("WeakerAccess, unused")
public final class R {

    private R() {
        /* No instantiation */
    }

    public static final class layout {

        private layout() {
            /* No instantiation */
        }

        /**
        * Optional layout of auth activity.
        * Must contain view with id 'R.id.web_view' and be inflated to {@link OkAuthActivity}.
        */
        public static final int ok_auth_activity = 2131493068;

        /**
         * Optional layout of invite activity.
         * Must contain view with id 'R.id.web_view' and be inflated to {@link OkAppInviteActivity}.
         */
        public static final int ok_app_invite_activity = 2131493066;

        /**
         * Optional layout of posting activity.
         * Must contain view with id 'R.id.web_view' and be inflated to {@link OkPostingActivity}.
         */
        public static final int ok_posting_activity = 2131493069;

        /**
         * Optional layout of friend suggest activity.
         * Must contain view with id 'R.id.web_view' and be inflated to {@link OkAppSuggestActivity}.
         */
        public static final int ok_app_suggest_activity = 2131493067;

    }

    public static final class id {

        private id() {
            /* No instantiation */
        }

        public static final int web_view = 2131297133;

    }

    public static final class string {

        private string() {
            /* No instantiation */
        }

        // custom strings
        public static final int authorization_canceled = 2131820597;
        public static final int invite_canceled = 2131820946;
        public static final int posting_canceled = 2131821155;
        public static final int suggest_canceled = 2131821275;

        // internal strings
        public static final int no_ok_application_installed = 2131821096;
        public static final int no_application_data = 2131821079;
        public static final int no_valid_token = 2131821102;
        public static final int api_method_cant_be_empty = 2131820594;
        public static final int friend_uids_cant_be_empty = 2131820888;

        public static final int retry = 2131821224;
        public static final int cancel = 2131820622;

        // error strings
        public static final int error_unknown = 2131820851;
        public static final int error_connect = 2131820823;
        public static final int error_timeout = 2131820845;
        public static final int error_host_lookup = 2131820830;

        public static final int error_failed_ssl_handshake = 2131820826;
        public static final int error_ssl_expired = 2131820841;
        public static final int error_ssl_date_invalid = 2131820840;
        public static final int error_ssl_id_mismatch = 2131820842;
        public static final int error_ssl_not_yet_valid = 2131820843;
        public static final int error_ssl_untrusted = 2131820844;

    }

}
