// Stand-in for the SCAR adapter's handle (minified d_2) that the adapter base keeps and hands to every ad loader.
package com.unity3d.scar.adapter.common;

public interface d_2 {
}
