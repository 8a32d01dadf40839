package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int fastScrollEnabled = 2130968740;
        public static final int fastScrollHorizontalThumbDrawable = 2130968741;
        public static final int fastScrollHorizontalTrackDrawable = 2130968742;
        public static final int fastScrollVerticalThumbDrawable = 2130968743;
        public static final int fastScrollVerticalTrackDrawable = 2130968744;
        public static final int layoutManager = 2130968791;
        public static final int recyclerViewStyle = 2130968873;
        public static final int reverseLayout = 2130968879;
        public static final int spanCount = 2130968930;
        public static final int stackFromEnd = 2130968936;

        private attr() {
        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131362081;

        private id() {
        }
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness = 2131165325;
        public static final int fastscroll_margin = 2131165326;
        public static final int fastscroll_minimum_range = 2131165327;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165377;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165378;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165379;

        private dimen() {
        }
    }

    public static final class styleable {
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;
        public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130968791, 2130968879, 2130968930, 2130968936};

        private styleable() {
        }
    }
}
