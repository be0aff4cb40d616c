/*
 * Empty class with no fields or methods; only its type can carry meaning.
 */
package qsbk.app.model.qarticle;

public class FollowWelcomCard {
}
