/*
 * Test classpath only: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which
 * the SDK 35 framework lacks, so WallpaperManager could not load in the tests without it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
