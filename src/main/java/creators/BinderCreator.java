/*
 * Rebuilds a BinderParcelable from a Parcel that holds its strong binder.
 */
package creators;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.remote.BinderParcelable;

/** Reads a BinderParcelable back from a Parcel, its binder reaching the one that was written */
public final class BinderCreator implements Parcelable.Creator<BinderParcelable> {
	public final int kind;

	public BinderCreator(final int kind) {
		this.kind = kind;
	}

	@Override
	public final BinderParcelable createFromParcel(final Parcel source) {
		final IBinder binder = source.readStrongBinder();
		final BinderParcelable parcelable = new BinderParcelable();
		// The lambda is the RemoteBinder whose asBinder returns the binder that was read, so
		// transact on it reaches the BinderStub that was written.
		parcelable.binder = () -> binder;
		return parcelable;
	}

	@Override
	public final BinderParcelable[] newArray(final int size) {
		return new BinderParcelable[size];
	}
}
