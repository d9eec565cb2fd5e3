package com.telsarix.v3esandroid;

/**
 * The app's resource ids under the names the code uses, each pointing at its R entry.
 * Areas add their own names to the nested classes (kept in alphabetical order).
 */
public final class AppResources {
    private AppResources() {}

    public static final class LayoutIds {
        public static final int activity_main = R.layout.activity_main;
        public static final int activity_premium_reg = R.layout.activity_premium_reg;
        public static final int dialog_confirm = R.layout.dialog_confirm;
        public static final int dialog_custom = R.layout.dialog_custom;
        public static final int dialog_payment_info = R.layout.dialog_payment_info;
        public static final int dialog_prompt = R.layout.dialog_prompt;
        public static final int dialog_two_button = R.layout.dialog_two_button;
        public static final int file_delete_err_dialog = R.layout.file_delete_err_dialog;
        public static final int fragment_safe = R.layout.fragment_safe;
        public static final int fragment_warning = R.layout.fragment_warning;
        public static final int menu_list_item = R.layout.menu_list_item;
        // privacy adviser (personaladviser)
        public static final int activityCategoryDetail = R.layout.activity_category_detail;
        public static final int activity_category_list = R.layout.activity_category_list;
        public static final int categoryDetailItem = R.layout.category_detail_item;
        public static final int category_list_item = R.layout.category_list_item;
    }

    public static final class ViewIds {
        public static final int banner = R.id.banner;
        public static final int banner_text = R.id.banner_text;
        public static final int btn_all_scan = R.id.btn_all_scan;
        public static final int btn_anti_theft = R.id.btn_anti_theft;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_category_list = R.id.btn_category_list;
        public static final int btn_confirm = R.id.btn_confirm;
        public static final int btn_log_scan = R.id.btn_log_scan;
        public static final int btn_new_card = R.id.btn_new_card;
        public static final int btn_ok = R.id.btn_ok;
        public static final int btn_register = R.id.btn_register;
        public static final int btn_update = R.id.btn_update;
        public static final int card_list = R.id.card_list;
        public static final int check_box = R.id.check_box;
        public static final int close_button = R.id.close_button;
        public static final int confirm_left_button = R.id.confirm_left_button;
        public static final int confirm_right_button = R.id.confirm_right_button;
        public static final int description_text = R.id.description_text;
        public static final int dialog_message = R.id.dialog_message;
        public static final int dialog_root = R.id.dialog_root;
        public static final int dialog_title = R.id.dialog_title;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int drawer_list = R.id.drawer_list;
        public static final int edit_activation_code = R.id.edit_activation_code;
        public static final int edit_device_alias = R.id.edit_device_alias;
        public static final int edit_email = R.id.edit_email;
        public static final int fragment_safe = R.id.fragment_safe;
        public static final int fragment_warning = R.id.fragment_warning;
        public static final int icon_image = R.id.icon_image;
        public static final int img_crown = R.id.img_crown;
        public static final int img_status = R.id.img_status;
        public static final int iv_icon = R.id.iv_icon;
        public static final int layout_fifth = R.id.layout_fifth;
        public static final int layout_first = R.id.layout_first;
        public static final int layout_fourth = R.id.layout_fourth;
        public static final int layout_new_reg_info = R.id.layout_new_reg_info;
        public static final int layout_root = R.id.layout_root;
        public static final int layout_second = R.id.layout_second;
        public static final int layout_third = R.id.layout_third;
        public static final int left_button = R.id.left_button;
        public static final int menu_icon = R.id.menu_icon;
        public static final int menu_indicator = R.id.menu_indicator;
        public static final int menu_title = R.id.menu_title;
        public static final int one_button = R.id.one_button;
        public static final int one_button_layout = R.id.one_button_layout;
        public static final int permission_badge = R.id.permission_badge;
        public static final int premium_banner = R.id.premium_banner;
        public static final int progress_bar = R.id.progress_bar;
        public static final int progress_layout = R.id.progress_layout;
        public static final int prompt_message = R.id.prompt_message;
        public static final int prompt_negative_button = R.id.prompt_negative_button;
        public static final int prompt_positive_button = R.id.prompt_positive_button;
        public static final int right_button = R.id.right_button;
        public static final int sub_description_text = R.id.sub_description_text;
        public static final int text_detail = R.id.text_detail;
        public static final int text_menu_title = R.id.text_menu_title;
        public static final int text_safe_title = R.id.text_safe_title;
        public static final int text_scan_time = R.id.text_scan_time;
        public static final int text_status = R.id.text_status;
        public static final int text_status_title = R.id.text_status_title;
        public static final int text_update_time = R.id.text_update_time;
        public static final int text_warning = R.id.text_warning;
        public static final int title_text = R.id.title_text;
        public static final int toolbar = R.id.toolbar;
        public static final int tv_device_alias = R.id.tv_device_alias;
        public static final int tv_expired_date = R.id.tv_expired_date;
        public static final int tv_message = R.id.tv_message;
        public static final int tv_subtitle = R.id.tv_subtitle;
        public static final int tv_user_email = R.id.tv_user_email;
        public static final int two_button_cancel = R.id.two_button_cancel;
        public static final int two_button_layout = R.id.two_button_layout;
        public static final int two_button_ok = R.id.two_button_ok;
        public static final int warning_banner = R.id.warning_banner;
        public static final int warning_banner_more = R.id.warning_banner_more;
        public static final int warning_header = R.id.warning_header;
        public static final int warning_header_text = R.id.warning_header_text;
        public static final int warning_list_banner = R.id.warning_list_banner;
        // privacy adviser (personaladviser); toolbar is above
        public static final int analyzed_app_count = R.id.analyzed_app_count;
        public static final int appName = R.id.appName;
        public static final int categoryCount = R.id.categoryCount;
        public static final int categoryDesc = R.id.categoryDesc;
        public static final int categoryList = R.id.categoryList;
        public static final int category_count = R.id.category_count;
        public static final int category_icon = R.id.category_icon;
        public static final int category_list = R.id.category_list;
        public static final int category_name = R.id.category_name;
        public static final int deleteButton = R.id.deleteButton;
        public static final int icon = R.id.icon;
        public static final int info = R.id.info;
        public static final int infoButton = R.id.infoButton;
        public static final int itemLayout = R.id.itemLayout;
        public static final int progress = R.id.progress;
    }

    public static final class StringIds {
        public static final int back_press_exit = R.string.back_press_exit;
        public static final int cancel = R.string.cancel;
        public static final int delete_device_message = R.string.delete_device_message;
        public static final int delete_device_progress = R.string.delete_device_progress;
        public static final int delete_device_title = R.string.delete_device_title;
        public static final int device_alias_format = R.string.device_alias_format;
        public static final int drawer_close = R.string.drawer_close;
        public static final int drawer_open = R.string.drawer_open;
        public static final int elapsed_days_suffix = R.string.elapsed_days_suffix;
        public static final int elapsed_hours_suffix = R.string.elapsed_hours_suffix;
        public static final int elapsed_just_now = R.string.elapsed_just_now;
        public static final int elapsed_minutes_suffix = R.string.elapsed_minutes_suffix;
        public static final int elapsed_one_day = R.string.elapsed_one_day;
        public static final int error_code_format = R.string.error_code_format;
        public static final int exit_message = R.string.exit_message;
        public static final int exit_title = R.string.exit_title;
        public static final int expired_date_format = R.string.expired_date_format;
        public static final int guard_dev_mode_toast = R.string.guard_dev_mode_toast;
        public static final int guard_system_lock_toast = R.string.guard_system_lock_toast;
        public static final int guard_unknown_source_toast = R.string.guard_unknown_source_toast;
        public static final int hint_activation_code = R.string.hint_activation_code;
        public static final int hint_device_alias = R.string.hint_device_alias;
        public static final int hint_email = R.string.hint_email;
        public static final int last_scan = R.string.last_scan;
        public static final int last_update = R.string.last_update;
        public static final int location_provider_enabled = R.string.location_provider_enabled;
        public static final int location_providers_disabled = R.string.location_providers_disabled;
        public static final int location_settings_guide = R.string.location_settings_guide;
        public static final int msg_scan_in_progress = R.string.msg_scan_in_progress;
        public static final int msg_service_unavailable = R.string.msg_service_unavailable;
        public static final int msg_update_in_progress = R.string.msg_update_in_progress;
        public static final int notice_title = R.string.notice_title;
        public static final int ok = R.string.ok;
        public static final int payment_due_days = R.string.payment_due_days;
        public static final int payment_label = R.string.payment_label;
        public static final int payment_label_type_2 = R.string.payment_label_type_2;
        public static final int payment_label_type_3 = R.string.payment_label_type_3;
        public static final int payment_required = R.string.payment_required;
        public static final int premium_remain_days = R.string.premium_remain_days;
        public static final int reg_error_1106 = R.string.reg_error_1106;
        public static final int reg_error_2001 = R.string.reg_error_2001;
        public static final int reg_error_2102 = R.string.reg_error_2102;
        public static final int reg_error_3001 = R.string.reg_error_3001;
        public static final int registration_failed = R.string.registration_failed;
        public static final int reregister = R.string.reregister;
        public static final int reregister_message = R.string.reregister_message;
        public static final int reregister_title = R.string.reregister_title;
        public static final int retry = R.string.retry;
        public static final int storage_permission_message = R.string.storage_permission_message;
        public static final int storage_permission_title = R.string.storage_permission_title;
        public static final int title_premium_reg = R.string.title_premium_reg;
        public static final int user_email_format = R.string.user_email_format;
        public static final int warning_count_risk = R.string.warning_count_risk;
        public static final int warning_count_safe = R.string.warning_count_safe;
        // privacy adviser (personaladviser)
        public static final int categoryAppCount = R.string.categoryAppCount;
        public static final int category_list_title = R.string.category_list_title;
        public static final int otherCategoryCount = R.string.otherCategoryCount;
        // web filtering (webfiltering)
        public static final int noti_accessibility_title = R.string.noti_accessibility_title;
        public static final int noti_accessibility_text = R.string.noti_accessibility_text;
        public static final int noti_action_accessibility_ignore = R.string.noti_action_accessibility_ignore;
        public static final int noti_action_accessibility_setting = R.string.noti_action_accessibility_setting;
        public static final int noti_vpn_title = R.string.noti_vpn_title;
        public static final int noti_vpn_text = R.string.noti_vpn_text;
        public static final int noti_action_vpn_ignore = R.string.noti_action_vpn_ignore;
        public static final int noti_action_vpn_setting = R.string.noti_action_vpn_setting;
        public static final int noti_real_time_title = R.string.noti_real_time_title;
        public static final int noti_real_time_text = R.string.noti_real_time_text;
        public static final int vpnStartMessage = R.string.vpnStartMessage;
    }

    public static final class DrawableIds {
        public static final int ic_dialog_alert = R.drawable.ic_dialog_alert;
        public static final int ic_dialog_warning = R.drawable.ic_dialog_warning;
        public static final int ic_premium = R.drawable.ic_premium;
        // web filtering (WebFilterNotifier)
        public static final int ic_noti_small = R.drawable.ic_noti_small;
        public static final int ic_noti_action = R.drawable.ic_noti_action;
    }

    public static final class ColorIds {
        public static final int banner_risk = R.color.banner_risk;
        public static final int banner_safe = R.color.banner_safe;
        public static final int dialog_background = R.color.dialog_background;
        public static final int header_risk = R.color.header_risk;
        public static final int header_safe = R.color.header_safe;
    }

    public static final class StyleIds {
        public static final int dialog_theme = R.style.dialog_theme;
        public static final int payment_dialog = R.style.payment_dialog;
    }

    public static final class AnimIds {
        public static final int dialog_enter = R.anim.dialog_enter;
        public static final int dialog_exit = R.anim.dialog_exit;
        public static final int slide_in = R.anim.slide_in;
        public static final int slide_out = R.anim.slide_out;
        // privacy adviser (personaladviser)
        public static final int close_enter = R.anim.activity_close_enter;
        public static final int close_exit = R.anim.activity_close_exit;
        public static final int open_enter = R.anim.activity_open_enter;
        public static final int open_exit = R.anim.activity_open_exit;
    }

    public static final class ArrayRes {
        public static final int menu_icons = R.array.menu_icons;
        public static final int menu_titles = R.array.menu_titles;
        // privacy adviser (personaladviser)
        public static final int category_descriptions = R.array.category_descriptions;
        public static final int category_icons = R.array.category_icons;
        public static final int category_names = R.array.category_names;
        public static final int rule_names = R.array.rule_names;
    }

    public static final class RawResourceIds {
    }

    public static final class RemoteConfigDefaults {
    }
}
