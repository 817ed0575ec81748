/*
 * Gives the app version and the two server base URLs. Each URL is read from its system property on
 * every call, so a change to the property takes effect at once. Each is always normalised to end
 * in a slash.
 */
package unnamed;

/**
 * App settings: the version and the two server addresses. The addresses come from the system
 * properties mars.api.base and mars.site.base (tests and the start command point them at the stub
 * server), else the defaults below.
 */
public class AppConfig {

	public static String version = "1.0.0";

	/** Base URL of the API server, ending with "/". */
	public static String apiBase() {
		return withSlash(System.getProperty("mars.api.base", "https://api.finance.example/"));
	}

	/** Base URL of the mobile site, ending with "/". */
	public static String siteBase() {
		return withSlash(System.getProperty("mars.site.base", "https://wap.finance.example/"));
	}

	private static String withSlash(String url) {
		// A base ending in "/api" becomes "/api/", so callers can append relative paths without
		// losing the separator.
		return url.endsWith("/") ? url : url + "/";
	}
}
