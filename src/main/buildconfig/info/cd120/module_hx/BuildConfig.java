package info.cd120.module_hx;

/** What Gradle would generate; the build fills the values from pom.xml's properties. */
public final class BuildConfig {
    public static final int IM_APP_ID = ${im.app.id};
    /** Scheme, host and port of the app's servers (the stand-in under stubs/ by default). */
    public static final String API_HOST = "${api.host}";
}
