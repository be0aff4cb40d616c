package qsbk.app.utils.permissions.option;

/**
 * An Option whose host can start activities for a result (the settings screen).
 */
public interface ActivityOption extends Option {
}
