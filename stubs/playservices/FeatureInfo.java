package playservices;

/**
 * Stand-in for Google Play services, which no served package holds in this form: a named, versioned service feature.
 */
public class FeatureInfo {

    public FeatureInfo(String name, long version) {
    }
}
