/*
 * Test-side only, for the host: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in one of its
 * method signatures, and the SDK 35 framework jar the tests run on has no such class, so WallpaperManager can't be set
 * up without it. Nothing uses it at SDK 35; an empty class lets the shadow load.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
