/*
 * Marker interface for binder-backed object wrappers; it adds nothing to IInterface.
 */
package app.dynamic;

import android.os.IInterface;

public interface ObjectWrapper extends IInterface {}
