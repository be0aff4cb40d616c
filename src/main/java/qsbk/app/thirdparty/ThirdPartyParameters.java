package qsbk.app.thirdparty;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered request parameters for the open-platform APIs; a key may repeat.
 */
public class ThirdPartyParameters {

    private final List<String> mKeys = new ArrayList<>();
    private final List<String> mValues = new ArrayList<>();

    public void add(String key, String value) {
        mKeys.add(key);
        mValues.add(value);
    }
}
