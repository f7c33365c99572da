package com.skt.skaf.OA00199800;

public final class R {
    public static final class array {
        public static final int check3g=0x7f060001;
        public static final int setting_log_level=0x7f060000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int widget_off=0x7f020001;
        public static final int widget_on=0x7f020002;
    }
    public static final class id {
        public static final int CheckStopPopup=0x7f07000e;
        public static final int Confirm=0x7f07000f;
        public static final int ImageButton01=0x7f070004;
        public static final int LinearLayout01=0x7f070006;
        public static final int LinearLayout02=0x7f070008;
        public static final int LinearLayout03=0x7f070009;
        public static final int LinearLayout04=0x7f07000b;
        public static final int ListView03=0x7f07000c;
        public static final int ScrollView01=0x7f070000;
        public static final int TextView01=0x7f070007;
        public static final int TextView02=0x7f07000a;
        public static final int WidgetLayout=0x7f070003;
        public static final int aboutview=0x7f070001;
        public static final int icon=0x7f070005;
        public static final int noPopupCheck=0x7f070002;
        public static final int noticeview=0x7f07000d;
    }
    public static final class layout {
        public static final int aboutpopupcheck=0x7f030000;
        public static final int appwidget=0x7f030001;
        public static final int icon_checkbox_preference=0x7f030002;
        public static final int main=0x7f030003;
        public static final int notice=0x7f030004;
        public static final int popup=0x7f030005;
    }
    public static final class string {
        public static final int AOMApplicationList=0x7f050031;
        public static final int AOMOnOff=0x7f05002f;
        public static final int AOMOnOffSummary=0x7f050032;
        public static final int AOMOnOffTitle=0x7f050030;
        public static final int CHECK_3G=0x7f050008;
        public static final int aas_address_cs=0x7f050004;
        public static final int aas_address_cs_public=0x7f050005;
        public static final int aas_address_sb=0x7f050002;
        public static final int aas_address_sb_public=0x7f050003;
        public static final int aas_address_tb=0x7f050006;
        public static final int aas_address_tb_public=0x7f050007;
        public static final int about=0x7f050009;
        public static final int aboutCheck=0x7f05000b;
        public static final int alarmNoApp=0x7f050011;
        public static final int alarmOffFail=0x7f050010;
        public static final int alarmOffSuccess=0x7f05000c;
        public static final int alarmOffTry=0x7f05000e;
        public static final int alarmOnFail=0x7f05000f;
        public static final int alarmOnSuccess=0x7f05000a;
        public static final int alarmOnTry=0x7f05000d;
        public static final int app_lable=0x7f050033;
        public static final int app_name=0x7f050001;
        public static final int app_status_off_success=0x7f05001c;
        public static final int app_status_on_success=0x7f05001b;
        public static final int change_app_status_failed=0x7f05001a;
        public static final int change_server_setting=0x7f050026;
        public static final int confirm=0x7f050019;
        public static final int count=0x7f050028;
        public static final int debug_notify=0x7f050023;
        public static final int debug_notify1=0x7f050024;
        public static final int debug_notify2=0x7f050025;
        public static final int debug_warning=0x7f050020;
        public static final int debug_warning1=0x7f050021;
        public static final int debug_warning2=0x7f050022;
        public static final int file_log_init=0x7f05001f;
        public static final int file_log_start=0x7f05001d;
        public static final int file_log_stop=0x7f05001e;
        public static final int group_desc=0x7f050014;
        public static final int group_label=0x7f050013;
        public static final int hello=0x7f050000;
        public static final int last_recipient=0x7f05002d;
        public static final int log_level=0x7f050027;
        public static final int logged_out=0x7f05002b;
        public static final int login_completed=0x7f05002a;
        public static final int not_support_3g_push=0x7f05002e;
        public static final int q_init_count=0x7f050029;
        public static final int receive_count=0x7f05002c;
        public static final int receive_desc=0x7f050016;
        public static final int receive_label=0x7f050015;
        public static final int send_desc=0x7f050018;
        public static final int send_label=0x7f050017;
        public static final int sktnoticetitle=0x7f050012;
    }
    public static final class xml {
        public static final int advanced=0x7f040000;
        public static final int appwidget=0x7f040001;
        public static final int appwidget_1x1=0x7f040002;
        public static final int appwidget_1x3=0x7f040003;
        public static final int appwidget_2x1=0x7f040004;
        public static final int appwidget_2x2=0x7f040005;
        public static final int appwidget_3x1=0x7f040006;
        public static final int appwidget_4x1=0x7f040007;
        public static final int config=0x7f040008;
        public static final int hiddenmenu=0x7f040009;
    }
}
