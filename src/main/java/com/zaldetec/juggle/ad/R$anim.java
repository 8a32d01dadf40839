/*
 * Maps animation resource names to integer identifiers, one constant for each animation, so code
 * can refer to an animation by a compile-time int instead of by its file name. The class holds no
 * methods or mutable state. Callers pass these ints to Android's resource-loading APIs, which
 * resolve them to the animation definitions packaged with the app.
 */
package com.zaldetec.juggle.ad;

/**
 * Declared final with a private constructor, so it works only as a namespace of constants and is
 * never subclassed or instantiated.
 */
public final class R$anim {
  /**
   * Each field is a static final int set by a constant expression, so the compiler inlines its
   * value into the code that uses it. Changing a value here without recompiling those callers
   * leaves them holding the old number. Values must stay distinct within this class because a
   * lookup by id yields a single animation.
   */
  public static final int abc_fade_in = 0x7f010000;

  public static final int abc_fade_out = 0x7f010001;

  public static final int abc_grow_fade_in_from_bottom = 0x7f010002;

  public static final int abc_popup_enter = 0x7f010003;

  public static final int abc_popup_exit = 0x7f010004;

  public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;

  public static final int abc_slide_in_bottom = 0x7f010006;

  public static final int abc_slide_in_top = 0x7f010007;

  public static final int abc_slide_out_bottom = 0x7f010008;

  public static final int abc_slide_out_top = 0x7f010009;

  public static final int abc_tooltip_enter = 0x7f01000a;

  public static final int abc_tooltip_exit = 0x7f01000b;

  public static final int applovin_slide_down_animation = 0x7f01000c;

  public static final int applovin_slide_up_animation = 0x7f01000d;

  public static final int bm_bottom_sheet_slide_in = 0x7f01000e;

  public static final int bm_bottom_sheet_slide_out = 0x7f01000f;

  public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010010;

  public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010011;

  public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010012;

  public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010013;

  public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010014;

  public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010015;

  public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010016;

  public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010017;

  public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010018;

  public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010019;

  public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f01001a;

  public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001b;

  public static final int fragment_fast_out_extra_slow_in = 0x7f01001c;

  /**
   * The ids rise in the same order as the names, so entries added later should keep both orders.
   */
  public static final int mbridge_reward_activity_open = 0x7f01001e;

  public static final int mbridge_reward_activity_stay = 0x7f01001f;

  public static final int store_promo_appear_anim = 0x7f010020;

  public static final int store_promo_disappear_anim = 0x7f010021;

  public static final int tt_dislike_animation_dismiss = 0x7f010022;

  public static final int tt_dislike_animation_show = 0x7f010023;

  public static final int tt_fade_out = 0x7f010024;

  public static final int tt_loading_two_icon_scale = 0x7f010025;

  public static final int tt_text_animation_x_in = 0x7f010026;

  public static final int tt_text_animation_y_in = 0x7f010027;

  public static final int tt_text_animation_y_out = 0x7f010028;

  /**
   * Blocks instantiation, so all access goes through the static fields.
   */
  private R$anim() {
  }
}
