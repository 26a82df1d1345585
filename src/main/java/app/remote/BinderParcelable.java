/*
 * Parcelable that writes itself into a parcel as a binder. The first write wraps the object in a
 * BinderStub, and later writes reuse that stub. onEvent is an overridable hook with an empty
 * default.
 */
package app.remote;

import creators.BinderCreator;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class BinderParcelable implements Parcelable {
	public final static Parcelable.Creator<BinderParcelable> CREATOR = new BinderCreator(1);
	public RemoteBinder binder;	
	
	public void onEvent(final int code, final Bundle bundle) {
		// Hook for subclasses; does nothing by default
	}
	
	@Override
	public final int describeContents() {
		return 0;
	}
	
	@Override
	public final void writeToParcel(Parcel dest, final int flags) {
		// Locking on this keeps concurrent writes from each creating a stub.
		synchronized (this) {
			if (this.binder == null) this.binder = new BinderStub(this);
			dest.writeStrongBinder(this.binder.asBinder());
		}
	}
}
