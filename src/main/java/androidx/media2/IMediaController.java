package androidx.media2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The controller side of IMediaSession: the binder a controller passes with each session call so
 * that the session knows who called. Its own calls are not used here.
 */
public interface IMediaController extends IInterface {

	abstract class Stub extends Binder implements IMediaController {

		private static final String DESCRIPTOR = "androidx.media2.IMediaController";

		private static class Proxy implements IMediaController {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}
		}

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local controller when the binder lives in this process, else a proxy over it; null
		 * for a null binder.
		 */
		public static IMediaController asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IMediaController) {
				return (IMediaController) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
