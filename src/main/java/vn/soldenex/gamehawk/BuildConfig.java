package vn.soldenex.gamehawk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
