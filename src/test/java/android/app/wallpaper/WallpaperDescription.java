package android.app.wallpaper;

/**
 * Test class path only: Robolectric's WallpaperManager shadow names this SDK 36 class, which SDK
 * 35 lacks. Empty, so that setting a wallpaper can load.
 */
public class WallpaperDescription {
}
