/*
 * Describes a route request for the lifecycle model: the action is the name given to the
 * constructor, such as ACTION_SHOW or ACTION_HIDE, with no parameters and no handling of the
 * response.
 */
package qsbk.app.business.cafe.routeproxy;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeCycleRequest extends WebRequest {

    public static final String MODEL_NAME = "lifeCicle";

    public static final String ACTION_SHOW = "show";
    public static final String ACTION_HIDE = "hide";

    public String mName;
    public LifeCycleRequest(String name) {
        mName = name;
    }

    @Override
    public String getModel() {
        return MODEL_NAME;
    }

    @Override
    public String getAction() {
        return mName;
    }

    @Override
    public String getParams() {
        // There are no parameters, so this returns null rather than an empty string.
        return null;
    }

    /**
     * Nothing is read from the response.
     */
    @Override
    public void webResponse(JSONObject object) throws JSONException {
    }
}
