/*
 * Receives binder transactions for a BinderParcelable and hands the ones in the call range to its
 * onEvent as a code and a Bundle.
 */
package app.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Hands each call transaction, with the bundle it carries, to its owner's onEvent */
public final class BinderStub extends Binder implements RemoteBinder {
	public final BinderParcelable owner;

	public BinderStub(final BinderParcelable owner) {
		this.owner = owner;
	}

	@Override
	public final IBinder asBinder() {
		return this;
	}

	@Override
	protected final boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
		if (code < FIRST_CALL_TRANSACTION || code > LAST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags);
		// The data parcel must start with a Bundle, which is read with BinderParcelable's class
		// loader; no reply is written.
		this.owner.onEvent(code, data.readBundle(BinderParcelable.class.getClassLoader()));
		return true;
	}
}
