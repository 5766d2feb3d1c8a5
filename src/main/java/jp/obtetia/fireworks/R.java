package jp.obtetia.fireworks;

public final class R {
    public static final class array {
        public static final int entries_background=0x7f06000e;
        public static final int entries_byoYomi_left=0x7f060006;
        public static final int entries_byoYomi_right=0x7f060008;
        public static final int entries_delay_left=0x7f06000a;
        public static final int entries_delay_right=0x7f06000c;
        public static final int entries_menu_background=0x7f060012;
        public static final int entries_menu_bar_color=0x7f060013;
        public static final int entries_menu_text_color=0x7f060014;
        public static final int entries_mochiTime_left=0x7f060002;
        public static final int entries_mochiTime_right=0x7f060004;
        public static final int entries_move=0x7f060010;
        public static final int entries_rule=0x7f060000;
        public static final int entryvalues_background=0x7f06000f;
        public static final int entryvalues_byoYomi_left=0x7f060007;
        public static final int entryvalues_byoYomi_right=0x7f060009;
        public static final int entryvalues_delay_left=0x7f06000b;
        public static final int entryvalues_delay_right=0x7f06000d;
        public static final int entryvalues_mochiTime_left=0x7f060003;
        public static final int entryvalues_mochiTime_right=0x7f060005;
        public static final int entryvalues_move=0x7f060011;
        public static final int entryvalues_rule=0x7f060001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int color_alpha=0x7f070000;
        public static final int color_black=0x7f070002;
        public static final int color_blue=0x7f070008;
        public static final int color_blue_alpha=0x7f07000c;
        public static final int color_dark_gray=0x7f070005;
        public static final int color_gray=0x7f070003;
        public static final int color_gray_alpha=0x7f070009;
        public static final int color_green=0x7f070007;
        public static final int color_green_alpha=0x7f07000b;
        public static final int color_light_gray=0x7f070004;
        public static final int color_red=0x7f070006;
        public static final int color_red_alpha=0x7f07000a;
        public static final int color_white=0x7f070001;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int vs1=0x7f020001;
        public static final int vs2=0x7f020002;
        public static final int vs3=0x7f020003;
        public static final int vs4=0x7f020004;
    }
    public static final class id {
        public static final int ButtonDummy=0x7f0a000c;
        public static final int ButtonLeft=0x7f0a000e;
        public static final int ButtonRight=0x7f0a000d;
        public static final int Pause=0x7f0a000b;
        public static final int Reset=0x7f0a0020;
        public static final int Setting=0x7f0a001f;
        public static final int Tesuu=0x7f0a0002;
        public static final int Tesuu_shadow=0x7f0a0001;
        public static final int TextView_L_M1=0x7f0a0010;
        public static final int TextView_L_M1_shadow=0x7f0a000f;
        public static final int TextView_L_M2=0x7f0a0012;
        public static final int TextView_L_M2_shadow=0x7f0a0011;
        public static final int TextView_L_S1=0x7f0a0014;
        public static final int TextView_L_S1_shadow=0x7f0a0013;
        public static final int TextView_L_S2=0x7f0a0016;
        public static final int TextView_L_S2_shadow=0x7f0a0015;
        public static final int TextView_L_U=0x7f0a0004;
        public static final int TextView_L_U_shadow=0x7f0a0003;
        public static final int TextView_R_M1=0x7f0a001e;
        public static final int TextView_R_M1_shadow=0x7f0a001d;
        public static final int TextView_R_M2=0x7f0a001c;
        public static final int TextView_R_M2_shadow=0x7f0a001b;
        public static final int TextView_R_S1=0x7f0a001a;
        public static final int TextView_R_S1_shadow=0x7f0a0019;
        public static final int TextView_R_S2=0x7f0a0018;
        public static final int TextView_R_S2_shadow=0x7f0a0017;
        public static final int TextView_R_U=0x7f0a0008;
        public static final int TextView_R_U_shadow=0x7f0a0007;
        public static final int TextView_Teban_L=0x7f0a0006;
        public static final int TextView_Teban_L_shadow=0x7f0a0005;
        public static final int TextView_Teban_R=0x7f0a000a;
        public static final int TextView_Teban_R_shadow=0x7f0a0009;
        public static final int choice_image=0x7f0a0000;
        public static final int menu_background=0x7f0a0021;
        public static final int menu_bar_color=0x7f0a0022;
        public static final int menu_text_color=0x7f0a0023;
    }
    public static final class layout {
        public static final int counting=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class menu {
        public static final int menu=0x7f090000;
    }
    public static final class raw {
        public static final int move=0x7f050000;
        public static final int sound1=0x7f050001;
        public static final int sound2=0x7f050002;
        public static final int sound3=0x7f050003;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int byoYomi=0x7f080005;
        public static final int delay=0x7f080006;
        public static final int dialog_menu_background=0x7f080028;
        public static final int dialog_menu_bar_color=0x7f080029;
        public static final int dialog_menu_text_color=0x7f08002a;
        public static final int dialogtitle_byoYomi_left=0x7f080014;
        public static final int dialogtitle_byoYomi_right=0x7f080016;
        public static final int dialogtitle_delay_left=0x7f080019;
        public static final int dialogtitle_delay_right=0x7f08001b;
        public static final int dialogtitle_mochiTime_left=0x7f08000f;
        public static final int dialogtitle_mochiTime_right=0x7f080011;
        public static final int dialogtitle_move=0x7f080021;
        public static final int dialogtitle_rule=0x7f08000c;
        public static final int hand=0x7f080003;
        public static final int mochiTime=0x7f080004;
        public static final int moveCount=0x7f080002;
        public static final int noTime=0x7f080008;
        public static final int notice_menu=0x7f080022;
        public static final int now_loading=0x7f080023;
        public static final int please_wait=0x7f080024;
        public static final int second=0x7f080007;
        public static final int settings_title=0x7f080001;
        public static final int timeUp=0x7f080009;
        public static final int title_byoYomi_left=0x7f080013;
        public static final int title_byoYomi_right=0x7f080015;
        public static final int title_category_byoYomi=0x7f080012;
        public static final int title_category_delay=0x7f080017;
        public static final int title_category_mochiTime=0x7f08000d;
        public static final int title_category_others=0x7f08001f;
        public static final int title_category_rule=0x7f08000a;
        public static final int title_category_sound=0x7f08001c;
        public static final int title_delay_left=0x7f080018;
        public static final int title_delay_right=0x7f08001a;
        public static final int title_enable_countdown=0x7f08001e;
        public static final int title_enable_switch=0x7f08001d;
        public static final int title_menu_background=0x7f080025;
        public static final int title_menu_bar_color=0x7f080026;
        public static final int title_menu_text_color=0x7f080027;
        public static final int title_mochiTime_left=0x7f08000e;
        public static final int title_mochiTime_right=0x7f080010;
        public static final int title_move=0x7f080020;
        public static final int title_rule=0x7f08000b;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
    }
}
