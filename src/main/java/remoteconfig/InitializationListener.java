package remoteconfig;

/** Told whether the Remote Config values were fetched and stored. */
public interface InitializationListener {
    void onResult(boolean success);
}
