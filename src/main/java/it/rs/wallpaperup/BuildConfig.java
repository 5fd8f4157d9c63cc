package it.rs.wallpaperup;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
