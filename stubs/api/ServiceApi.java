package api;

/**
 * Stand-in for Google Play services, which no served package holds in this form: the description of a service API: its options, client and client builder.
 */
public final class ServiceApi {
    private ServiceApi() {
    }

    public interface Options {
    }

    public interface Client {
    }

    public abstract static class ClientBuilder<C extends Client, O extends Options> {
    }
}
