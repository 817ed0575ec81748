package unnamed;

/** A request that the share client sends to the app. */
public class BaseRequest {
}
