/*
 * Defines the Binder contract a controller uses to send commands to a media session. A Proxy packs
 * each call into a Parcel, and a Stub unpacks it and hands it to a local implementation.
 * Stub.asInterface picks the path: a same-process Stub is returned as is and called directly, and
 * any other binder is wrapped in a Proxy. Each proxied call writes the descriptor token, the
 * caller's binder and the int seq, then its own arguments, and sends them one-way with no reply.
 * onTransact must read fields in exactly that order for the matching TRANSACTION_ code, so the
 * writer, the code table and the switch case change together.
 */
package androidx.media2;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.versionedparcelable.ParcelImpl;

import java.util.List;

/**
 * Every method returns void and declares RemoteException, because the proxy sends each call
 * one-way and never reads a reply parcel. Any outcome therefore has to travel back by some other
 * path. Each method takes the calling IMediaController first and the int seq second, and both are
 * passed through the wire unchanged.
 */
public interface IMediaSession extends IInterface {

	/**
	 * Receiving side of the contract. A concrete session subclasses this and implements the
	 * interface methods. The constructor registers the object under DESCRIPTOR, and onTransact
	 * turns incoming parcels back into ordinary method calls on this.
	 */
	abstract class Stub extends Binder implements IMediaSession {

		/**
		 * Sending side of the contract. Its only state is the remote binder. Each method is a pure
		 * serializer that writes its arguments in a fixed order and fires a one-way transaction,
		 * so there is nothing to synchronize between calls.
		 */
		private static class Proxy implements IMediaSession {

			/**
			 * Set once in the constructor and never reassigned. It is the target of every
			 * transact. asBinder returns it, so handing this proxy to another Binder call passes
			 * along the underlying remote object.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void addPlaylistItem(IMediaController caller, int seq, int index, String mediaId)
					throws RemoteException {
				// Parcels come from a shared pool and must go back to it. The try/finally recycles
				// this one even when writing or transact throws, which keeps the pool from leaking
				// an object on every failed call.
				Parcel _data = Parcel.obtain();
				try {
					// The descriptor token has to come first. The receiving case calls
					// enforceInterface before reading anything else, and that check throws
					// SecurityException if the token does not match DESCRIPTOR.
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null caller is written as a null binder instead of failing here. On the
					// receiving side the binder is read back and turned into an IMediaController
					// with IMediaController.Stub.asInterface.
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					// Wire layout for addPlaylistItem is token, caller binder, seq, index,
					// mediaId. The receiver reads seq into _arg1, index into _arg2_int and mediaId
					// into _arg3_string, in that order. Writing mediaId before index would make
					// the receiver interpret string bytes as the index.
					_data.writeInt(seq);
					_data.writeInt(index);
					_data.writeString(mediaId);
					// With FLAG_ONEWAY, transact returns without waiting for the session to run
					// the method. That is why the reply parcel is null and nothing is read back.
					// An exception thrown inside the remote implementation does not reach this
					// caller, but a failure of the transport itself can still surface here as
					// RemoteException.
					mRemote.transact(TRANSACTION_addPlaylistItem, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void adjustVolume(IMediaController caller, int seq, int direction, int flags)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					// direction and flags are both ints, so swapping their order would not break
					// parsing. It would silently hand each value to the other parameter, because
					// the receiver reads the first into _arg2_int and the second into _arg3_int.
					_data.writeInt(direction);
					_data.writeInt(flags);
					mRemote.transact(TRANSACTION_adjustVolume, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void connect(IMediaController caller, int seq, ParcelImpl connectionRequest)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					// Nullable parcelable arguments use a presence marker: 1 followed by the
					// object's own bytes, or a lone 0. For example, a null connectionRequest
					// produces token, binder, seq, 0, and the receiver sees the 0 and passes null
					// without calling createFromParcel.
					if (connectionRequest != null) {
						_data.writeInt(1);
						// The flags argument 0 asks for an ordinary write rather than a write of a
						// return value. The ParcelImpl serializes itself directly into the same
						// parcel, right after the marker.
						connectionRequest.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_connect, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * This is the smallest layout in the contract: token, caller binder and seq with no
			 * further arguments. pause, play, prepare, release, rewind, skipForward, skipBackward,
			 * skipToNextItem and skipToPreviousItem use the same shape. The transaction code alone
			 * tells the receiver which of them was sent.
			 */
			@Override
			public void fastForward(IMediaController caller, int seq) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					mRemote.transact(TRANSACTION_fastForward, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * Not part of IMediaSession. It returns the same constant that every method writes as
			 * its token, so the proxy and the stub agree on one name.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void getItem(IMediaController caller, int seq, String mediaId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					// Strings are written directly with no presence marker, because writeString
					// encodes null itself and readString on the receiver returns null for it.
					_data.writeString(mediaId);
					mRemote.transact(TRANSACTION_getItem, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * Example layout with page 2, pageSize 20 and null libraryParams: token, binder, seq,
			 * parentId, 2, 20, 0. The receiving case reads page into _arg3_int, pageSize into
			 * _arg4 and the marker before _arg5. Any page values are sent as given, with no range
			 * check on this side.
			 */
			@Override
			public void getChildren(IMediaController caller, int seq, String parentId, int page,
					int pageSize, ParcelImpl libraryParams) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					_data.writeString(parentId);
					_data.writeInt(page);
					_data.writeInt(pageSize);
					if (libraryParams != null) {
						_data.writeInt(1);
						libraryParams.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_getChildren, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * Layout is token, binder, seq, then a marker and the optional libraryParams. Apart
			 * from the code, this is identical to the connect, onControllerResult and
			 * updatePlaylistMetadata layouts.
			 */
			@Override
			public void getLibraryRoot(IMediaController caller, int seq, ParcelImpl libraryParams)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					if (libraryParams != null) {
						_data.writeInt(1);
						libraryParams.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_getLibraryRoot, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * Same byte layout as getChildren, with query in place of parentId. Because the
			 * layouts match, only the transaction code distinguishes a search-result page request
			 * from a children page request.
			 */
			@Override
			public void getSearchResult(IMediaController caller, int seq, String query, int page,
					int pageSize, ParcelImpl libraryParams) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					_data.writeString(query);
					_data.writeInt(page);
					_data.writeInt(pageSize);
					if (libraryParams != null) {
						_data.writeInt(1);
						libraryParams.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_getSearchResult, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * The result object is optional. When it is null, only the 0 marker follows seq, and
			 * the receiving case passes null to onControllerResult.
			 */
			@Override
			public void onControllerResult(IMediaController caller, int seq, ParcelImpl controllerResult)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					if (controllerResult != null) {
						_data.writeInt(1);
						controllerResult.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_onControllerResult, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * Two independent markers follow seq, one for each nullable argument. For example, a
			 * present sessionCommand with null args writes 1, the command's bytes, then 0. The
			 * receiver checks each marker in the same order before reading the matching object.
			 */
			@Override
			public void onCustomCommand(IMediaController caller, int seq,
					ParcelImpl sessionCommand, Bundle args) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					if (sessionCommand != null) {
						_data.writeInt(1);
						sessionCommand.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					if (args != null) {
						_data.writeInt(1);
						args.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_onCustomCommand, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void pause(IMediaController caller, int seq) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					mRemote.transact(TRANSACTION_pause, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void play(IMediaController caller, int seq) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					mRemote.transact(TRANSACTION_play, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * mediaId is written as a plain string and only the Bundle gets a presence marker. The
			 * receiver therefore calls readString first and then reads the marker for the extras.
			 */
			@Override
			public void playFromMediaId(IMediaController caller, int seq, String mediaId, Bundle extras)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					_data.writeString(mediaId);
					if (extras != null) {
						_data.writeInt(1);
						extras.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_playFromMediaId, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * Layout is identical to playFromMediaId with query in place of mediaId. The code is
			 * the only difference on the wire.
			 */
			@Override
			public void playFromSearch(IMediaController caller, int seq, String query, Bundle extras)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					_data.writeString(query);
					if (extras != null) {
						_data.writeInt(1);
						extras.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_playFromSearch, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * Both the Uri and the Bundle are optional, and each is preceded by its own 1 or 0
			 * marker. The receiver rebuilds the Uri with Uri.CREATOR and the Bundle with
			 * Bundle.CREATOR.
			 */
			@Override
			public void playFromUri(IMediaController caller, int seq, Uri uri, Bundle extras)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					if (uri != null) {
						_data.writeInt(1);
						uri.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					if (extras != null) {
						_data.writeInt(1);
						extras.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_playFromUri, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void prepare(IMediaController caller, int seq) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					mRemote.transact(TRANSACTION_prepare, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * Shares its layout with playFromMediaId: seq, string, then an optional Bundle. The
			 * prepare and play variants differ only by transaction code.
			 */
			@Override
			public void prepareFromMediaId(IMediaController caller, int seq, String mediaId,
					Bundle extras) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					_data.writeString(mediaId);
					if (extras != null) {
						_data.writeInt(1);
						extras.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_prepareFromMediaId, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void prepareFromSearch(IMediaController caller, int seq, String query,
					Bundle extras) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					_data.writeString(query);
					if (extras != null) {
						_data.writeInt(1);
						extras.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_prepareFromSearch, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * Same two-marker layout as playFromUri. Keeping the Uri marker before the Bundle
			 * marker matters because the receiver reads them in that order.
			 */
			@Override
			public void prepareFromUri(IMediaController caller, int seq, Uri uri, Bundle extras)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					if (uri != null) {
						_data.writeInt(1);
						uri.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					if (extras != null) {
						_data.writeInt(1);
						extras.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_prepareFromUri, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void release(IMediaController caller, int seq) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					mRemote.transact(TRANSACTION_release, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * The index is sent as given, so negative or out-of-range values reach the
			 * implementation unchanged. Layout is token, binder, seq, index.
			 */
			@Override
			public void removePlaylistItem(IMediaController caller, int seq, int index)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					_data.writeInt(index);
					mRemote.transact(TRANSACTION_removePlaylistItem, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * Same field order as addPlaylistItem, index and then mediaId. The receiving case
			 * reads them into _arg2_int and _arg3_string before calling replacePlaylistItem.
			 */
			@Override
			public void replacePlaylistItem(IMediaController caller, int seq, int index, String mediaId)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					_data.writeInt(index);
					_data.writeString(mediaId);
					mRemote.transact(TRANSACTION_replacePlaylistItem, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void rewind(IMediaController caller, int seq) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					mRemote.transact(TRANSACTION_rewind, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * Layout is token, binder, seq, query, then a marker and the optional libraryParams.
			 * Only the code separates this from subscribe, which carries parentId in the same
			 * slot.
			 */
			@Override
			public void search(IMediaController caller, int seq, String query,
					ParcelImpl libraryParams) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					_data.writeString(query);
					if (libraryParams != null) {
						_data.writeInt(1);
						libraryParams.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_search, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void seekTo(IMediaController caller, int seq, long pos) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					// The position is written as an 8-byte long. The receiver must read it with
					// readLong, because reading it as an int would produce a different value.
					_data.writeLong(pos);
					mRemote.transact(TRANSACTION_seekTo, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void setMediaItem(IMediaController caller, int seq, String mediaId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					_data.writeString(mediaId);
					mRemote.transact(TRANSACTION_setMediaItem, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * The speed float is passed through without clamping. Any value, including zero or a
			 * negative number, reaches the implementation as sent.
			 */
			@Override
			public void setPlaybackSpeed(IMediaController caller, int seq, float speed)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					_data.writeFloat(speed);
					mRemote.transact(TRANSACTION_setPlaybackSpeed, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void setPlaylist(IMediaController caller, int seq, List<String> playlist,
					ParcelImpl metadata) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					// writeStringList prefixes the strings with their count, and a null list is
					// written as the count -1. On the receiving side createStringArrayList turns
					// -1 back into null and 0 into an empty list, so both cases survive the trip.
					_data.writeStringList(playlist);
					if (metadata != null) {
						_data.writeInt(1);
						metadata.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_setPlaylist, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * mediaId is written as a plain string, and rating follows behind a presence marker.
			 * The receiver reads the rating into the shared _arg3 holder.
			 */
			@Override
			public void setRating(IMediaController caller, int seq, String mediaId, ParcelImpl rating)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					_data.writeString(mediaId);
					if (rating != null) {
						_data.writeInt(1);
						rating.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_setRating, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * The mode int is forwarded unchanged, so validating it is left to the receiving
			 * implementation. setShuffleMode uses the same layout.
			 */
			@Override
			public void setRepeatMode(IMediaController caller, int seq, int repeatMode)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					_data.writeInt(repeatMode);
					mRemote.transact(TRANSACTION_setRepeatMode, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void setShuffleMode(IMediaController caller, int seq, int shuffleMode)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					_data.writeInt(shuffleMode);
					mRemote.transact(TRANSACTION_setShuffleMode, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * Same two-int layout as adjustVolume, value then flags. The receiving case reads them
			 * into _arg2_int and _arg3_int in that order.
			 */
			@Override
			public void setVolumeTo(IMediaController caller, int seq, int value, int flags)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					_data.writeInt(value);
					_data.writeInt(flags);
					mRemote.transact(TRANSACTION_setVolumeTo, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void skipBackward(IMediaController caller, int seq) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					mRemote.transact(TRANSACTION_skipBackward, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void skipForward(IMediaController caller, int seq) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					mRemote.transact(TRANSACTION_skipForward, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void skipToNextItem(IMediaController caller, int seq) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					mRemote.transact(TRANSACTION_skipToNextItem, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * The index is forwarded as is. Layout matches removePlaylistItem, and only the code
			 * differs.
			 */
			@Override
			public void skipToPlaylistItem(IMediaController caller, int seq, int index)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					_data.writeInt(index);
					mRemote.transact(TRANSACTION_skipToPlaylistItem, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void skipToPreviousItem(IMediaController caller, int seq) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					mRemote.transact(TRANSACTION_skipToPreviousItem, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * The optional libraryParams here follows parentId behind a marker. unsubscribe sends
			 * only the parentId and has no marker.
			 */
			@Override
			public void subscribe(IMediaController caller, int seq, String parentId,
					ParcelImpl libraryParams) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					_data.writeString(parentId);
					if (libraryParams != null) {
						_data.writeInt(1);
						libraryParams.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_subscribe, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void unsubscribe(IMediaController caller, int seq, String parentId)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					// Layout is token, binder, seq, parentId, with nothing after it. The receiving
					// case likewise reads only these fields before calling unsubscribe.
					_data.writeString(parentId);
					mRemote.transact(TRANSACTION_unsubscribe, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void updatePlaylistMetadata(IMediaController caller, int seq, ParcelImpl metadata)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((caller != null) ? caller.asBinder() : null);
					_data.writeInt(seq);
					// Same marker scheme as the other optional ParcelImpl arguments. A null
					// metadata leaves just the 0 after seq.
					if (metadata != null) {
						_data.writeInt(1);
						metadata.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_updatePlaylistMetadata, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		/**
		 * This one string does five jobs: it is written as every call's token, checked by
		 * enforceInterface, registered by attachInterface, looked up by queryLocalInterface and
		 * returned for INTERFACE_TRANSACTION. Both ends must use the same value or every call
		 * fails the token check.
		 */
		private static final String DESCRIPTOR = "androidx.media2.IMediaSession";

		/**
		 * Each method has its own code, and the sender and receiver must use the same number for
		 * it. The constants cover every value from 1 to 40 exactly once, so a new method needs an
		 * unused number, and renumbering would misroute calls from peers built with the old table.
		 */
		static final int TRANSACTION_addPlaylistItem = 25;

		static final int TRANSACTION_adjustVolume = 4;

		/**
		 * connect takes the lowest code, and the switch in onTransact lists its cases in ascending
		 * code order starting here.
		 */
		static final int TRANSACTION_connect = 1;

		static final int TRANSACTION_fastForward = 8;

		static final int TRANSACTION_getChildren = 36;

		static final int TRANSACTION_getItem = 35;

		static final int TRANSACTION_getLibraryRoot = 34;

		static final int TRANSACTION_getSearchResult = 38;

		static final int TRANSACTION_onControllerResult = 33;

		static final int TRANSACTION_onCustomCommand = 13;

		static final int TRANSACTION_pause = 6;

		static final int TRANSACTION_play = 5;

		static final int TRANSACTION_playFromMediaId = 19;

		static final int TRANSACTION_playFromSearch = 18;

		static final int TRANSACTION_playFromUri = 17;

		static final int TRANSACTION_prepare = 7;

		static final int TRANSACTION_prepareFromMediaId = 16;

		static final int TRANSACTION_prepareFromSearch = 15;

		static final int TRANSACTION_prepareFromUri = 14;

		static final int TRANSACTION_release = 2;

		static final int TRANSACTION_removePlaylistItem = 26;

		static final int TRANSACTION_replacePlaylistItem = 27;

		static final int TRANSACTION_rewind = 9;

		static final int TRANSACTION_search = 37;

		static final int TRANSACTION_seekTo = 12;

		static final int TRANSACTION_setMediaItem = 23;

		static final int TRANSACTION_setPlaybackSpeed = 21;

		static final int TRANSACTION_setPlaylist = 22;

		static final int TRANSACTION_setRating = 20;

		static final int TRANSACTION_setRepeatMode = 31;

		static final int TRANSACTION_setShuffleMode = 32;

		static final int TRANSACTION_setVolumeTo = 3;

		static final int TRANSACTION_skipBackward = 11;

		static final int TRANSACTION_skipForward = 10;

		static final int TRANSACTION_skipToNextItem = 30;

		static final int TRANSACTION_skipToPlaylistItem = 28;

		static final int TRANSACTION_skipToPreviousItem = 29;

		/**
		 * subscribe and unsubscribe hold the two highest codes in the table.
		 */
		static final int TRANSACTION_subscribe = 39;

		static final int TRANSACTION_unsubscribe = 40;

		static final int TRANSACTION_updatePlaylistMetadata = 24;

		/**
		 * asInterface returns null for a null binder. When queryLocalInterface finds a Stub
		 * registered in this process, calls go straight to that object with no parceling and no
		 * one-way hop. Only a foreign binder gets wrapped in a new Proxy.
		 */
		public static IMediaSession asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IMediaSession) {
				return (IMediaSession) iin;
			}
			return new Proxy(obj);
		}

		/**
		 * Registering this object under DESCRIPTOR is what lets asInterface recognize it
		 * in-process and skip the proxy.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			// The Stub is itself the Binder, so it hands itself out as the transport object.
			return this;
		}

		/**
		 * Decodes one incoming call. It switches on the code, checks the token, reads the fields
		 * in the order the matching Proxy method wrote them, then calls the implementation on this
		 * and returns true. Because the calls arrive one-way, no case writes to reply except the
		 * descriptor query.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// These two holders are shared by the cases whose second or third argument is a
			// ParcelImpl. Every such case assigns the holder on both branches before using it, so
			// no value carries over from an earlier call.
			ParcelImpl _arg2;
			ParcelImpl _arg3;
			switch (code) {
				// This is the framework's descriptor query. It is the only case that writes a
				// reply, and it skips enforceInterface because the sender is asking for the
				// descriptor rather than presenting it.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_connect: {
					// Checks that the token at the start of the parcel is DESCRIPTOR and throws
					// SecurityException otherwise, before any argument is read.
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					// A 0 marker means the sender passed null, so createFromParcel is skipped. A
					// nonzero marker means the object's bytes follow immediately.
					if (data.readInt() != 0) {
						_arg2 = ParcelImpl.CREATOR.createFromParcel(data);
					} else {
						_arg2 = null;
					}
					connect(_arg0, _arg1, _arg2);
					return true;
				}
				case TRANSACTION_release: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					release(_arg0, _arg1);
					return true;
				}
				case TRANSACTION_setVolumeTo: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					// The first int is the value and the second is flags, matching the write order
					// in Proxy.setVolumeTo.
					int _arg2_int = data.readInt();
					int _arg3_int = data.readInt();
					setVolumeTo(_arg0, _arg1, _arg2_int, _arg3_int);
					return true;
				}
				case TRANSACTION_adjustVolume: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					int _arg2_int = data.readInt();
					int _arg3_int = data.readInt();
					adjustVolume(_arg0, _arg1, _arg2_int, _arg3_int);
					return true;
				}
				case TRANSACTION_play: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					play(_arg0, _arg1);
					return true;
				}
				case TRANSACTION_pause: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					pause(_arg0, _arg1);
					return true;
				}
				case TRANSACTION_prepare: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					prepare(_arg0, _arg1);
					return true;
				}
				case TRANSACTION_fastForward: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					fastForward(_arg0, _arg1);
					return true;
				}
				case TRANSACTION_rewind: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					rewind(_arg0, _arg1);
					return true;
				}
				case TRANSACTION_skipForward: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					skipForward(_arg0, _arg1);
					return true;
				}
				case TRANSACTION_skipBackward: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					skipBackward(_arg0, _arg1);
					return true;
				}
				case TRANSACTION_seekTo: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					// Read as a long to mirror writeLong in the proxy.
					long _arg2_long = data.readLong();
					seekTo(_arg0, _arg1, _arg2_long);
					return true;
				}
				case TRANSACTION_onCustomCommand: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					if (data.readInt() != 0) {
						_arg2 = ParcelImpl.CREATOR.createFromParcel(data);
					} else {
						_arg2 = null;
					}
					// The second marker belongs to the Bundle. It is read only after the
					// ParcelImpl and its bytes have been consumed.
					Bundle _arg3_bundle;
					if (data.readInt() != 0) {
						_arg3_bundle = Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg3_bundle = null;
					}
					onCustomCommand(_arg0, _arg1, _arg2, _arg3_bundle);
					return true;
				}
				case TRANSACTION_prepareFromUri: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					// The Uri marker is read before the Bundle marker, mirroring the proxy's write
					// order.
					Uri _arg2_uri;
					if (data.readInt() != 0) {
						_arg2_uri = Uri.CREATOR.createFromParcel(data);
					} else {
						_arg2_uri = null;
					}
					Bundle _arg3_bundle;
					if (data.readInt() != 0) {
						_arg3_bundle = Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg3_bundle = null;
					}
					prepareFromUri(_arg0, _arg1, _arg2_uri, _arg3_bundle);
					return true;
				}
				case TRANSACTION_prepareFromSearch: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					String _arg2_string = data.readString();
					Bundle _arg3_bundle;
					if (data.readInt() != 0) {
						_arg3_bundle = Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg3_bundle = null;
					}
					prepareFromSearch(_arg0, _arg1, _arg2_string, _arg3_bundle);
					return true;
				}
				case TRANSACTION_prepareFromMediaId: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					String _arg2_string = data.readString();
					Bundle _arg3_bundle;
					if (data.readInt() != 0) {
						_arg3_bundle = Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg3_bundle = null;
					}
					prepareFromMediaId(_arg0, _arg1, _arg2_string, _arg3_bundle);
					return true;
				}
				case TRANSACTION_playFromUri: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					Uri _arg2_uri;
					if (data.readInt() != 0) {
						_arg2_uri = Uri.CREATOR.createFromParcel(data);
					} else {
						_arg2_uri = null;
					}
					Bundle _arg3_bundle;
					if (data.readInt() != 0) {
						_arg3_bundle = Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg3_bundle = null;
					}
					playFromUri(_arg0, _arg1, _arg2_uri, _arg3_bundle);
					return true;
				}
				case TRANSACTION_playFromSearch: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					String _arg2_string = data.readString();
					Bundle _arg3_bundle;
					if (data.readInt() != 0) {
						_arg3_bundle = Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg3_bundle = null;
					}
					playFromSearch(_arg0, _arg1, _arg2_string, _arg3_bundle);
					return true;
				}
				case TRANSACTION_playFromMediaId: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					String _arg2_string = data.readString();
					Bundle _arg3_bundle;
					if (data.readInt() != 0) {
						_arg3_bundle = Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg3_bundle = null;
					}
					playFromMediaId(_arg0, _arg1, _arg2_string, _arg3_bundle);
					return true;
				}
				case TRANSACTION_setRating: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					String _arg2_string = data.readString();
					if (data.readInt() != 0) {
						_arg3 = ParcelImpl.CREATOR.createFromParcel(data);
					} else {
						_arg3 = null;
					}
					setRating(_arg0, _arg1, _arg2_string, _arg3);
					return true;
				}
				case TRANSACTION_setPlaybackSpeed: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					// Read as a float to mirror writeFloat in the proxy.
					float _arg2_float = data.readFloat();
					setPlaybackSpeed(_arg0, _arg1, _arg2_float);
					return true;
				}
				case TRANSACTION_setPlaylist: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					// Returns null when the sender wrote a null list, and otherwise returns a new
					// list holding the strings in their original order.
					List<String> _arg2_list = data.createStringArrayList();
					if (data.readInt() != 0) {
						_arg3 = ParcelImpl.CREATOR.createFromParcel(data);
					} else {
						_arg3 = null;
					}
					setPlaylist(_arg0, _arg1, _arg2_list, _arg3);
					return true;
				}
				case TRANSACTION_setMediaItem: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					String _arg2_string = data.readString();
					setMediaItem(_arg0, _arg1, _arg2_string);
					return true;
				}
				case TRANSACTION_updatePlaylistMetadata: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					if (data.readInt() != 0) {
						_arg2 = ParcelImpl.CREATOR.createFromParcel(data);
					} else {
						_arg2 = null;
					}
					updatePlaylistMetadata(_arg0, _arg1, _arg2);
					return true;
				}
				case TRANSACTION_addPlaylistItem: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					int _arg2_int = data.readInt();
					// For addPlaylistItem the index comes before the media id, matching the
					// proxy's write order.
					String _arg3_string = data.readString();
					addPlaylistItem(_arg0, _arg1, _arg2_int, _arg3_string);
					return true;
				}
				case TRANSACTION_removePlaylistItem: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					int _arg2_int = data.readInt();
					removePlaylistItem(_arg0, _arg1, _arg2_int);
					return true;
				}
				case TRANSACTION_replacePlaylistItem: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					int _arg2_int = data.readInt();
					String _arg3_string = data.readString();
					replacePlaylistItem(_arg0, _arg1, _arg2_int, _arg3_string);
					return true;
				}
				case TRANSACTION_skipToPlaylistItem: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					int _arg2_int = data.readInt();
					skipToPlaylistItem(_arg0, _arg1, _arg2_int);
					return true;
				}
				case TRANSACTION_skipToPreviousItem: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					skipToPreviousItem(_arg0, _arg1);
					return true;
				}
				case TRANSACTION_skipToNextItem: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					skipToNextItem(_arg0, _arg1);
					return true;
				}
				case TRANSACTION_setRepeatMode: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					int _arg2_int = data.readInt();
					setRepeatMode(_arg0, _arg1, _arg2_int);
					return true;
				}
				case TRANSACTION_setShuffleMode: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					int _arg2_int = data.readInt();
					setShuffleMode(_arg0, _arg1, _arg2_int);
					return true;
				}
				case TRANSACTION_onControllerResult: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					// A missing result object reaches onControllerResult as null.
					if (data.readInt() != 0) {
						_arg2 = ParcelImpl.CREATOR.createFromParcel(data);
					} else {
						_arg2 = null;
					}
					onControllerResult(_arg0, _arg1, _arg2);
					return true;
				}
				case TRANSACTION_getLibraryRoot: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					if (data.readInt() != 0) {
						_arg2 = ParcelImpl.CREATOR.createFromParcel(data);
					} else {
						_arg2 = null;
					}
					getLibraryRoot(_arg0, _arg1, _arg2);
					return true;
				}
				case TRANSACTION_getItem: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					String _arg2_string = data.readString();
					getItem(_arg0, _arg1, _arg2_string);
					return true;
				}
				case TRANSACTION_getChildren: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					String _arg2_string = data.readString();
					// Page and page size are read in the order the proxy wrote them, then the
					// marker for the optional libraryParams is read last.
					int _arg3_int = data.readInt();
					int _arg4 = data.readInt();
					ParcelImpl _arg5;
					if (data.readInt() != 0) {
						_arg5 = ParcelImpl.CREATOR.createFromParcel(data);
					} else {
						_arg5 = null;
					}
					getChildren(_arg0, _arg1, _arg2_string, _arg3_int, _arg4, _arg5);
					return true;
				}
				case TRANSACTION_search: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					String _arg2_string = data.readString();
					if (data.readInt() != 0) {
						_arg3 = ParcelImpl.CREATOR.createFromParcel(data);
					} else {
						_arg3 = null;
					}
					search(_arg0, _arg1, _arg2_string, _arg3);
					return true;
				}
				case TRANSACTION_getSearchResult: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					String _arg2_string = data.readString();
					// Same field order as the getChildren case: query, page, pageSize and then the
					// optional params.
					int _arg3_int = data.readInt();
					int _arg4 = data.readInt();
					ParcelImpl _arg5;
					if (data.readInt() != 0) {
						_arg5 = ParcelImpl.CREATOR.createFromParcel(data);
					} else {
						_arg5 = null;
					}
					getSearchResult(_arg0, _arg1, _arg2_string, _arg3_int, _arg4, _arg5);
					return true;
				}
				case TRANSACTION_subscribe: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					String _arg2_string = data.readString();
					if (data.readInt() != 0) {
						_arg3 = ParcelImpl.CREATOR.createFromParcel(data);
					} else {
						_arg3 = null;
					}
					subscribe(_arg0, _arg1, _arg2_string, _arg3);
					return true;
				}
				case TRANSACTION_unsubscribe: {
					data.enforceInterface(DESCRIPTOR);
					IMediaController _arg0 = IMediaController.Stub.asInterface(data.readStrongBinder());
					int _arg1 = data.readInt();
					// Only parentId follows seq, so no marker is read here.
					String _arg2_string = data.readString();
					unsubscribe(_arg0, _arg1, _arg2_string);
					return true;
				}
			}
			// Unrecognized codes fall through to Binder's default handling instead of being
			// silently accepted.
			return super.onTransact(code, data, reply, flags);
		}
	}

	/**
	 * Implementations receive index and mediaId exactly as the controller sent them, with no
	 * checking on the way.
	 */
	void addPlaylistItem(IMediaController caller, int seq, int index, String mediaId)
			throws RemoteException;

	void adjustVolume(IMediaController caller, int seq, int direction, int flags) throws RemoteException;

	/**
	 * connectionRequest may arrive as null, because the marker scheme lets the sender omit it.
	 */
	void connect(IMediaController caller, int seq, ParcelImpl connectionRequest) throws RemoteException;

	void fastForward(IMediaController caller, int seq) throws RemoteException;

	/**
	 * page and pageSize arrive unvalidated. libraryParams may be null.
	 */
	void getChildren(IMediaController caller, int seq, String parentId, int page, int pageSize,
			ParcelImpl libraryParams) throws RemoteException;

	void getItem(IMediaController caller, int seq, String mediaId) throws RemoteException;

	void getLibraryRoot(IMediaController caller, int seq, ParcelImpl libraryParams) throws RemoteException;

	void getSearchResult(IMediaController caller, int seq, String query, int page, int pageSize,
			ParcelImpl libraryParams) throws RemoteException;

	void onControllerResult(IMediaController caller, int seq, ParcelImpl controllerResult)
			throws RemoteException;

	/**
	 * The implementation parameter is named customCommand while the proxy calls it sessionCommand.
	 * Only the position matters on the wire.
	 */
	void onCustomCommand(IMediaController caller, int seq, ParcelImpl customCommand, Bundle args)
			throws RemoteException;

	void pause(IMediaController caller, int seq) throws RemoteException;

	void play(IMediaController caller, int seq) throws RemoteException;

	void playFromMediaId(IMediaController caller, int seq, String mediaId, Bundle extras)
			throws RemoteException;

	void playFromSearch(IMediaController caller, int seq, String query, Bundle extras)
			throws RemoteException;

	void playFromUri(IMediaController caller, int seq, Uri uri, Bundle extras) throws RemoteException;

	void prepare(IMediaController caller, int seq) throws RemoteException;

	void prepareFromMediaId(IMediaController caller, int seq, String mediaId, Bundle extras)
			throws RemoteException;

	void prepareFromSearch(IMediaController caller, int seq, String query, Bundle extras)
			throws RemoteException;

	void prepareFromUri(IMediaController caller, int seq, Uri uri, Bundle extras) throws RemoteException;

	void release(IMediaController caller, int seq) throws RemoteException;

	void removePlaylistItem(IMediaController caller, int seq, int index) throws RemoteException;

	void replacePlaylistItem(IMediaController caller, int seq, int index, String mediaId)
			throws RemoteException;

	void rewind(IMediaController caller, int seq) throws RemoteException;

	void search(IMediaController caller, int seq, String query, ParcelImpl libraryParams)
			throws RemoteException;

	/**
	 * pos is carried as a full 64-bit value.
	 */
	void seekTo(IMediaController caller, int seq, long pos) throws RemoteException;

	void setMediaItem(IMediaController caller, int seq, String mediaId) throws RemoteException;

	void setPlaybackSpeed(IMediaController caller, int seq, float speed) throws RemoteException;

	/**
	 * playlist may be null or empty, and each case is carried across distinctly.
	 */
	void setPlaylist(IMediaController caller, int seq, List<String> playlist, ParcelImpl metadata)
			throws RemoteException;

	void setRating(IMediaController caller, int seq, String mediaId, ParcelImpl rating)
			throws RemoteException;

	void setRepeatMode(IMediaController caller, int seq, int repeatMode) throws RemoteException;

	void setShuffleMode(IMediaController caller, int seq, int shuffleMode) throws RemoteException;

	void setVolumeTo(IMediaController caller, int seq, int value, int flags) throws RemoteException;

	void skipBackward(IMediaController caller, int seq) throws RemoteException;

	void skipForward(IMediaController caller, int seq) throws RemoteException;

	void skipToNextItem(IMediaController caller, int seq) throws RemoteException;

	void skipToPlaylistItem(IMediaController caller, int seq, int index) throws RemoteException;

	void skipToPreviousItem(IMediaController caller, int seq) throws RemoteException;

	/**
	 * libraryParams is optional and may be null.
	 */
	void subscribe(IMediaController caller, int seq, String parentId, ParcelImpl libraryParams)
			throws RemoteException;

	void unsubscribe(IMediaController caller, int seq, String parentId) throws RemoteException;

	/**
	 * metadata may be null when the controller omits it.
	 */
	void updatePlaylistMetadata(IMediaController caller, int seq, ParcelImpl metadata)
			throws RemoteException;
}
