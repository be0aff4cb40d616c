/*
 * Wraps one location lookup as an Observable, so each subscription makes a new LocationHelper and
 * starts locating. Success is sent to onNext as a Location and failure to onError with the error
 * code in the message. The lookup is started on an io thread, and results are delivered on the
 * Android main thread.
 */
package qsbk.app.qycircle.audiotreehole.publish;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import qsbk.app.business.nearby.api.LocationHelper;
import qsbk.app.model.business.Location;

/**
 * 把定位逻辑封装成一个Observable，对调用者屏蔽了定位逻辑，
 *
 * 定位的两个回调分别对应rxjava的onNext(定位成功)和OnError(定位失败)。
 *
 */
public class LocationRxWrapper {
    public static Observable<Location> getLocationWrapper(final Context context) {
        return  Observable.create(new ObservableOnSubscribe<Location>() {
            @Override
            public void subscribe(final ObservableEmitter<Location> emitter) throws Exception {
                // A new helper is created per subscriber, so two subscribers start two separate
                // lookups.
                LocationHelper helper = new LocationHelper(context);
                helper.startLocate(new LocationHelper.LocationCallBack() {
                    @Override
                    public void onLocateFail(int errCode) {
                        // The disposed check stops a late callback from reaching an observer that
                        // has already unsubscribed.
                        if (!emitter.isDisposed()) {
                            emitter.onError(new RuntimeException("定位获取失败：" + errCode));
                        }
                    }

                    @Override
                    public void onLocateDone(double longitude, double latitude, String address, String cityCode) {
                        if (!emitter.isDisposed()) {
                            // The Location constructor takes city code before address, which is
                            // the reverse of the callback's parameter order.
                            Location location = new Location(longitude, latitude, cityCode, address);
                            emitter.onNext(location);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
