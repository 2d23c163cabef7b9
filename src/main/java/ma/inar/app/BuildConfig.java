package ma.inar.app;

/**
 * Auto-generated BuildConfig. DO NOT MODIFY.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "ma.inar.app";

  public static final String BUILD_TYPE = "debug";

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "0.1.0";

  public static final String API_DOMAIN = "alerts-api.example";

  public static final String CERT_PIN_PRIMARY = "sha256/PLACEHOLDER_PRIMARY_PIN_HASH";

  public static final String CERT_PIN_BACKUP = "sha256/PLACEHOLDER_BACKUP_PIN_HASH";
}
