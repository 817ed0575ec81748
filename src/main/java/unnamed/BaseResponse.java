package unnamed;

/** A response that the share client sends back to the app. */
public class BaseResponse {
}
