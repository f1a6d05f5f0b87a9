package com.android.databinding.library;

public final class R {

  private R() {}

  public static final class attr {
    private attr() {}

    public static final int font = 0x7f030128;
    public static final int fontProviderAuthority = 0x7f03012a;
    public static final int fontProviderCerts = 0x7f03012b;
    public static final int fontProviderFetchStrategy = 0x7f03012c;
    public static final int fontProviderFetchTimeout = 0x7f03012d;
    public static final int fontProviderPackage = 0x7f03012e;
    public static final int fontProviderQuery = 0x7f03012f;
    public static final int fontStyle = 0x7f030130;
    public static final int fontWeight = 0x7f030132;
  }

  public static final class bool {
    private bool() {}

    public static final int abc_action_bar_embed_tabs = 0x7f040000;
  }

  public static final class color {
    private color() {}

    public static final int notification_action_color_filter = 0x7f0500c7;
    public static final int notification_icon_bg_color = 0x7f0500c8;
    public static final int ripple_material_light = 0x7f050110;
    public static final int secondary_text_default_material_light = 0x7f05011b;
  }

  public static final class dimen {
    private dimen() {}

    public static final int compat_button_inset_horizontal_material = 0x7f060065;
    public static final int compat_button_inset_vertical_material = 0x7f060066;
    public static final int compat_button_padding_horizontal_material = 0x7f060067;
    public static final int compat_button_padding_vertical_material = 0x7f060068;
    public static final int compat_control_corner_material = 0x7f060069;
    public static final int notification_action_icon_size = 0x7f0600e9;
    public static final int notification_action_text_size = 0x7f0600ea;
    public static final int notification_big_circle_margin = 0x7f0600eb;
    public static final int notification_content_margin_start = 0x7f0600ec;
    public static final int notification_large_icon_height = 0x7f0600ed;
    public static final int notification_large_icon_width = 0x7f0600ee;
    public static final int notification_main_column_padding_top = 0x7f0600ef;
    public static final int notification_media_narrow_margin = 0x7f0600f0;
    public static final int notification_right_icon_size = 0x7f0600f1;
    public static final int notification_right_side_padding_top = 0x7f0600f2;
    public static final int notification_small_icon_background_padding = 0x7f0600f3;
    public static final int notification_small_icon_size_as_large = 0x7f0600f4;
    public static final int notification_subtext_size = 0x7f0600f5;
    public static final int notification_top_pad = 0x7f0600f6;
    public static final int notification_top_pad_large_text = 0x7f0600f7;
  }

  public static final class drawable {
    private drawable() {}

    public static final int notification_action_background = 0x7f07010e;
    public static final int notification_bg = 0x7f07010f;
    public static final int notification_bg_low = 0x7f070110;
    public static final int notification_bg_low_normal = 0x7f070111;
    public static final int notification_bg_low_pressed = 0x7f070112;
    public static final int notification_bg_normal = 0x7f070113;
    public static final int notification_bg_normal_pressed = 0x7f070114;
    public static final int notification_icon_background = 0x7f070115;
    public static final int notification_template_icon_bg = 0x7f070116;
    public static final int notification_template_icon_low_bg = 0x7f070117;
    public static final int notification_tile_bg = 0x7f070118;
    public static final int notify_panel_notification_icon_bg = 0x7f070119;
  }

  public static final class id {
    private id() {}

    public static final int action_container = 0x7f08001a;
    public static final int action_divider = 0x7f08001c;
    public static final int action_image = 0x7f08001d;
    public static final int action_text = 0x7f080023;
    public static final int actions = 0x7f080024;
    public static final int async = 0x7f080031;
    public static final int blocking = 0x7f080038;
    public static final int chronometer = 0x7f080053;
    public static final int dataBinding = 0x7f080063;
    public static final int forever = 0x7f080092;
    public static final int icon = 0x7f0800b2;
    public static final int icon_group = 0x7f0800b3;
    public static final int info = 0x7f0800b9;
    public static final int italic = 0x7f0800bb;
    public static final int line1 = 0x7f0800d4;
    public static final int line3 = 0x7f0800d5;
    public static final int normal = 0x7f0800f9;
    public static final int notification_background = 0x7f0800fa;
    public static final int notification_main_column = 0x7f0800fb;
    public static final int notification_main_column_container = 0x7f0800fc;
    public static final int right_icon = 0x7f08012a;
    public static final int right_side = 0x7f08012b;
    public static final int text = 0x7f08016c;
    public static final int text2 = 0x7f08016d;
    public static final int time = 0x7f080177;
    public static final int title = 0x7f080178;
  }

  public static final class integer {
    private integer() {}

    public static final int status_bar_notification_info_maxnum = 0x7f090010;
  }

  public static final class layout {
    private layout() {}

    public static final int notification_action = 0x7f0b005e;
    public static final int notification_action_tombstone = 0x7f0b005f;
    public static final int notification_template_custom_big = 0x7f0b0066;
    public static final int notification_template_icon_group = 0x7f0b0067;
    public static final int notification_template_part_chronometer = 0x7f0b006b;
    public static final int notification_template_part_time = 0x7f0b006c;
  }

  public static final class string {
    private string() {}

    public static final int status_bar_notification_info_overflow = 0x7f0f0056;
  }

  public static final class style {
    private style() {}

    public static final int TextAppearance_Compat_Notification = 0x7f100192;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f100193;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f100195;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f100198;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f10019a;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f10024b;
    public static final int Widget_Compat_NotificationActionText = 0x7f10024c;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] FontFamily = {
      0x7f03012a, 0x7f03012b, 0x7f03012c, 0x7f03012d,
      0x7f03012e, 0x7f03012f
    };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] FontFamilyFont = {
      0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
      0x01010570, 0x7f030128, 0x7f030130, 0x7f030131,
      0x7f030132, 0x7f0303d8
    };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
  }
}
