package de.quavatra.realtime.app.util;

@SuppressWarnings("WeakerAccess")
public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int divider = 0x7f060069;
        public static final int hint_text = 0x7f060070;
        public static final int light_gray_background = 0x7f060086;
        public static final int secondary_text = 0x7f0600d9;
        public static final int selector = 0x7f0600de;
        public static final int text = 0x7f0600e8;
        public static final int touch_feedback = 0x7f0600ec;
        public static final int white_background = 0x7f0600ef;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int avatar_size = 0x7f07004f;
        public static final int body_1_text_size = 0x7f070050;
        public static final int body_2_text_size = 0x7f070051;
        public static final int caption_text_size = 0x7f070053;
        public static final int cards_content_padding = 0x7f070056;
        public static final int cards_padding = 0x7f070057;
        public static final int display_1_text_size = 0x7f070091;
        public static final int fab_bottom_padding = 0x7f070092;
        public static final int fab_right_padding = 0x7f070094;
        public static final int headline_text_size = 0x7f070098;
        public static final int icon_baseline = 0x7f0700a2;
        public static final int icon_in_avatar_padding = 0x7f0700a3;
        public static final int icon_in_map_pin_padding = 0x7f0700a4;
        public static final int icon_size = 0x7f0700a5;
        public static final int inline_icon_baseline = 0x7f0700a9;
        public static final int inline_icon_size = 0x7f0700aa;
        public static final int list_avatar_vertical_padding = 0x7f0700b3;
        public static final int list_avatar_vertical_single_line_padding = 0x7f0700b4;
        public static final int list_left_column_1_padding = 0x7f0700b5;
        public static final int list_left_column_2_padding = 0x7f0700b6;
        public static final int list_right_padding = 0x7f0700b7;
        public static final int list_start_spacer_vertical_padding = 0x7f0700b8;
        public static final int list_subheader_height = 0x7f0700b9;
        public static final int list_text_vertical_padding = 0x7f0700ba;
        public static final int list_text_vertical_padding_bottom = 0x7f0700bb;
        public static final int list_tile_avatar_single_line_height = 0x7f0700bc;
        public static final int list_tile_icon_single_line_height = 0x7f0700bd;
        public static final int list_tile_map_line_height = 0x7f0700be;
        public static final int list_tile_single_line_height = 0x7f0700bf;
        public static final int list_tile_three_line_height = 0x7f0700c0;
        public static final int list_tile_two_line_height = 0x7f0700c1;
        public static final int list_vertical_padding = 0x7f0700c2;
        public static final int pearl_size = 0x7f070119;
        public static final int subhead_text_size = 0x7f070127;
        public static final int title_text_size = 0x7f070132;
        public static final int vehicle_marker_size = 0x7f07013d;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_launcher = 0x7f0800e3;
        public static final int list_divider_material = 0x7f08013f;
        public static final int list_divider_material_left_inset = 0x7f080140;
        public static final int list_selector_material_normal_animations = 0x7f080143;
        public static final int list_selector_material_short_animations = 0x7f080144;
        public static final int list_selector_transition_touch_material = 0x7f080145;
    }

    public static final class id {
        private id() {
        }

        public static final int avatarImageView = 0x7f09003f;
        public static final int divider = 0x7f090093;
        public static final int titleTextView = 0x7f09024f;
    }

    public static final class layout {
        private layout() {
        }

        public static final int list_item_material_avatar_single_line = 0x7f0c007d;
        public static final int list_item_material_single_line = 0x7f0c007e;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f110032;
        public static final int date_long = 0x7f1100bd;
        public static final int day_offset = 0x7f1100c2;
        public static final int distance_in_km_format = 0x7f1100de;
        public static final int distance_in_m_format = 0x7f1100df;
        public static final int due = 0x7f1100e8;
        public static final int minute_format = 0x7f110215;
        public static final int shift_time_by_n_days_format = 0x7f1102e8;
        public static final int time_period_day = 0x7f11032c;
        public static final int time_period_day_short = 0x7f11032d;
        public static final int time_period_days = 0x7f11032e;
        public static final int time_period_hour = 0x7f11032f;
        public static final int time_period_hour_short = 0x7f110330;
        public static final int time_period_hours = 0x7f110331;
        public static final int time_period_minute = 0x7f110332;
        public static final int time_period_minute_short = 0x7f110333;
        public static final int time_period_minutes = 0x7f110334;
        public static final int time_period_separator = 0x7f110335;
        public static final int time_period_separator_last = 0x7f110336;
        public static final int time_period_week_short = 0x7f110337;
    }

    public static final class style {
        private style() {
        }

        public static final int AppBaseTheme = 0x7f120007;
        public static final int AppTheme = 0x7f120008;
        public static final int MaterialListView = 0x7f1200ea;
        public static final int MaterialListView_LeftInset = 0x7f1200eb;
        public static final int MaterialListView_NoDivider = 0x7f1200ec;
        public static final int MaterialText = 0x7f1200ed;
        public static final int MaterialText_Body1 = 0x7f1200ee;
        public static final int MaterialText_Body1_Inverted = 0x7f1200ef;
        public static final int MaterialText_Body1_Secondary = 0x7f1200f0;
        public static final int MaterialText_Body2 = 0x7f1200f1;
        public static final int MaterialText_Body2_Inverted = 0x7f1200f2;
        public static final int MaterialText_Body2_Secondary = 0x7f1200f3;
        public static final int MaterialText_Caption = 0x7f1200f4;
        public static final int MaterialText_Caption_Inverted = 0x7f1200f5;
        public static final int MaterialText_Caption_Opaque = 0x7f1200f6;
        public static final int MaterialText_Display1 = 0x7f1200f7;
        public static final int MaterialText_Display1_Inverted = 0x7f1200f8;
        public static final int MaterialText_Headline = 0x7f1200f9;
        public static final int MaterialText_Headline_Inverted = 0x7f1200fb;
        public static final int MaterialText_Headline_Secondary = 0x7f1200fc;
        public static final int MaterialText_Subhead = 0x7f1200fd;
        public static final int MaterialText_Subhead_Inverted = 0x7f1200ff;
        public static final int MaterialText_Subhead_Secondary = 0x7f120100;
        public static final int MaterialText_Title = 0x7f120101;
        public static final int MaterialText_Title_Inverted = 0x7f120102;
        public static final int MaterialText_Title_Secondary = 0x7f120103;
    }
}
