/*
 * Subclass of the support FileProvider with no added behavior.
 */
package qsbk.app.ad;

import android.support.v4.content.FileProvider;

public class GDTFileProvider extends FileProvider {

}
