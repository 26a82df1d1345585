package app.remote;

import android.os.IInterface;

/** The binder that a BinderParcelable carries */
public interface RemoteBinder extends IInterface {
}
