package com.normeza;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_notification_logo=0x7f020000;
        public static final int com_alipay_android_appdemo_info=0x7f020001;
        public static final int com_alipay_android_appdemo_infoicon=0x7f020002;
        public static final int com_welteno_close=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int splash=0x7f020006;
    }
    public static final class id {
        public static final int browWebView=0x7f060000;
        public static final int frameLayout1=0x7f060004;
        public static final int frameLayout_main=0x7f060001;
        public static final int greewidget_RelativeLayout=0x7f060002;
        public static final int imageView1=0x7f060005;
        public static final int imageView2=0x7f060007;
        public static final int linearlayout_logo=0x7f060006;
        public static final int progressBar1=0x7f060008;
        public static final int text_progress=0x7f060009;
        public static final int wv1=0x7f060003;
    }
    public static final class layout {
        public static final int brow=0x7f030000;
        public static final int main=0x7f030001;
        public static final int splash=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int com_alipay_android_appdemo_=0x7f050003;
        public static final int com_alipay_android_appdemo_Cancel=0x7f050009;
        public static final int com_alipay_android_appdemo_Ensure=0x7f050008;
        public static final int com_alipay_android_appdemo_confirm_install=0x7f050002;
        public static final int com_alipay_android_appdemo_confirm_install_hint=0x7f050001;
        public static final int com_alipay_android_appdemo_dialog_message=0x7f050007;
        public static final int com_alipay_android_appdemo_dialog_show_never=0x7f050006;
        public static final int com_alipay_android_appdemo_dialog_tips=0x7f050005;
        public static final int com_alipay_android_appdemo_remote_call_failed=0x7f050004;
        public static final int exit_game_cancel=0x7f050010;
        public static final int exit_game_confirm=0x7f05000f;
        public static final int invalid_parameter=0x7f050013;
        public static final int lng=0x7f050014;
        public static final int loading=0x7f05000a;
        public static final int pp_payment_failed=0x7f050011;
        public static final int pp_payment_success=0x7f050012;
        public static final int quit_title=0x7f05000d;
        public static final int sure_to_exit_game=0x7f05000e;
        public static final int updating=0x7f05000b;
        public static final int wait_msg=0x7f05000c;
    }
    public static final class xml {
        public static final int cordova=0x7f040000;
        public static final int logtrack=0x7f040001;
        public static final int paychannel=0x7f040002;
        public static final int plugins=0x7f040003;
    }
}
