package filters;

/**
 * The subscription lists that ad blocking uses; starts empty until the lists load.
 */
public class AdBlockFilterStore extends FilterStore {

	private static final AdBlockFilterStore instance = new AdBlockFilterStore();

	public static AdBlockFilterStore getInstance() {
		return instance;
	}
}
