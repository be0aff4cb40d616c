/*
 * Interface giving access to a user's origin id, origin, avatar and name.
 */
package qsbk.app.core.model;

/**
 * 所有user的interface
 */

public interface IUser {
    long getOriginId();

    long getOrigin();

    String getAvatar();

    String getName();

}
