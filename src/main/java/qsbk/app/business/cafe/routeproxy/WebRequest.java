/*
 * Base for route requests: subclasses supply model, action and parameters, and handle responses.
 */
package qsbk.app.business.cafe.routeproxy;

import qsbk.app.core.web.route.IWebResponse;

public abstract class WebRequest implements IWebResponse {

    public abstract String getModel();

    public abstract String getAction();

    public abstract String getParams();

}
