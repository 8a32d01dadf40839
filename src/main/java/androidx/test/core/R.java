package androidx.test.core;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int WhiteBackgroundDialogTheme = 2131951976;
        public static final int WhiteBackgroundTheme = 2131951977;

        private style() {
        }
    }
}
