/*
 * Holds the single array resource ID, with type 0x03 and entry index 0.
 */
package solitaire.classic.hungrystudio.free.klondike.card.patience;

public final class R$array {
  public static final int exo_controls_playback_speeds = 0x7f030000;

  private R$array() {}
}
