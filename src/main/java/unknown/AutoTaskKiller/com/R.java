package unknown.AutoTaskKiller.com;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int button_bar_bot=0x7f020000;
        public static final int button_bar_bot2=0x7f020001;
        public static final int divider=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int killer=0x7f020004;
    }
    public static final class id {
        public static final int AutoTaskKillerReadMe_ScrollView=0x7f050014;
        public static final int AutoTaskKillerReadMe_button=0x7f050016;
        public static final int AutoTaskKillerReadMe_content=0x7f050015;
        public static final int taskKiller_options_ButtonBar_Bot=0x7f05000c;
        public static final int taskKiller_options_ButtonBar_Bot2=0x7f050013;
        public static final int taskKiller_options_Fspinner=0x7f05000e;
        public static final int taskKiller_options_TSecurity=0x7f050010;
        public static final int taskKiller_options_TSecurityHint=0x7f050012;
        public static final int taskKiller_options_Tfrequency=0x7f05000d;
        public static final int taskKiller_options_TfrequencyHint=0x7f05000f;
        public static final int taskKiller_options_Tspinner=0x7f050011;
        public static final int taskkillerIgnoreList_AdMob=0x7f05000b;
        public static final int taskkillerIgnoreList_ButtonBar_Bot=0x7f050008;
        public static final int taskkillerIgnoreList_ButtonBar_Bot2=0x7f05000a;
        public static final int taskkillerIgnoreList_ignore_list=0x7f050009;
        public static final int taskkiller_ButtonBar=0x7f050000;
        public static final int taskkiller_ButtonBar_Bot=0x7f050004;
        public static final int taskkiller_ButtonBar_Bot2=0x7f050006;
        public static final int taskkiller_RuningApp=0x7f050001;
        public static final int taskkiller_Service=0x7f050003;
        public static final int taskkiller_applistview=0x7f050005;
        public static final int taskkiller_kill=0x7f050002;
        public static final int taskkiller_kill_AdMob=0x7f050007;
    }
    public static final class layout {
        public static final int task_killer=0x7f030000;
        public static final int task_killer_ignorelist=0x7f030001;
        public static final int task_killer_options=0x7f030002;
        public static final int task_killer_readme=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
        public static final int how_to_use=0x7f040002;
    }
}
