package compile;

/**
 * Build settings of this engine build (what config.AppConfig reads): the app id, the cloud key,
 * the hosts of the report and update services, and the build switches. The plainest working build:
 * no loader, no smode. The hosts point at this machine; a run or a test moves them with the
 * system properties "compile.analysisHost" and "compile.mamHost", and makes a loader build with
 * "compile.loader" set to true.
 */
public final class Properties {

    private Properties() {
    }

    public static String appId() {
        return "A0000000000001";
    }

    /**
     * Ten characters, the form config's key builder takes as is.
     */
    public static String cloudKey() {
        return "0000000000";
    }

    public static long cloudStamp() {
        return 0L;
    }

    public static String descriptor() {
        return "app";
    }

    public static boolean loader() {
        return Boolean.getBoolean("compile.loader");
    }

    public static String loaderVer() {
        return "";
    }

    public static String sandbox() {
        return "";
    }

    public static boolean smode() {
        return false;
    }

    public static String analysisHost() {
        return System.getProperty("compile.analysisHost", "http://127.0.0.1:8086");
    }

    public static String mamHost() {
        return System.getProperty("compile.mamHost", "http://127.0.0.1:8086");
    }
}
