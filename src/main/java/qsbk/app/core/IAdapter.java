package qsbk.app.core;

/**
 * Items of a list adapter, with their view types.
 */
public interface IAdapter {
    int getCount();

    Object getItem(int position);

    int getType(int position);
}
