/*
 * Interface exposing a user's name, id, icon and two picture URLs.
 */
package qsbk.app.model.me;

/**
 * Interface for user
 * 
 */
public interface IUser {

    String name();

    String uid();

    String icon();

    String thumbUrl();

    String mediumUrl();

}
