/*
 * An event on RxSimpleBus: the filter routes it, and object is its payload.
 */
package qsbk.app.common.otto;

public class RxBusMessage {
    public final String filter;
    public final Object object;

    public RxBusMessage(String filter, Object object) {
        this.filter = filter;
        this.object = object;
    }
}
