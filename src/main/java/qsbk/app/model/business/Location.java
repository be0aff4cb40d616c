package qsbk.app.model.business;

import qsbk.app.model.common.QbBean;

/**
 * Where the user is: coordinates, city code and a readable address.
 */
public class Location extends QbBean {
    private static final long serialVersionUID = 2819023664381004147L;

    public double longitude;
    public double latitude;
    public String cityCode;
    public String address;

    public Location(double longitude, double latitude, String cityCode, String address) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.cityCode = cityCode;
        this.address = address;
    }
}
