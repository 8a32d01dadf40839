/*
 * Enumeration of page kinds; reela is its only constant.
 */
package webview;

public enum PageKind {
  reela
}
