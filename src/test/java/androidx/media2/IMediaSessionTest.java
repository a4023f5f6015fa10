/*
 * Robolectric test of the IMediaSession binder contract. RecordingSession implements every session
 * method by appending the method name and its arguments to a list. The test wires a proxy to that
 * session through a plain Binder whose onTransact forwards to the stub, so each call is written
 * into a Parcel and read back as it would be across processes. The single test sends one
 * addPlaylistItem call and checks that it arrived with its arguments and the same caller object.
 * It then checks that asInterface on the stub's own binder returns the stub itself.
 */
package androidx.media2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.versionedparcelable.ParcelImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A call sent through IMediaSession's proxy and binder arrives, with its arguments, in a session. */
@RunWith(RobolectricTestRunner.class)
public class IMediaSessionTest {

    /** A session that records each call it gets. */
    static class RecordingSession extends IMediaSession.Stub {
        /**
         * Each entry holds the method name at index 0, the caller at 1, seq at 2, and then that
         * method's own arguments in declaration order.
         */
        final List<Object[]> calls = new ArrayList<>();

        /**
         * Varargs pack the call into a new Object array, so each entry is independent of later
         * calls.
         */
        void record(Object... call) {
            calls.add(call);
        }

        /**
         * Every method only records its call, so any method of IMediaSession that is not
         * overridden here leaves the Stub subclass abstract and the test stops compiling.
         */
        @Override public void addPlaylistItem(IMediaController caller, int seq, int index, String mediaId) { record("addPlaylistItem", caller, seq, index, mediaId); }
        @Override public void adjustVolume(IMediaController caller, int seq, int direction, int flags) { record("adjustVolume", caller, seq, direction, flags); }
        @Override public void connect(IMediaController caller, int seq, ParcelImpl connectionRequest) { record("connect", caller, seq, connectionRequest); }
        @Override public void fastForward(IMediaController caller, int seq) { record("fastForward", caller, seq); }
        @Override public void getChildren(IMediaController caller, int seq, String parentId, int page, int pageSize, ParcelImpl libraryParams) { record("getChildren", caller, seq, parentId, page, pageSize, libraryParams); }
        @Override public void getItem(IMediaController caller, int seq, String mediaId) { record("getItem", caller, seq, mediaId); }
        @Override public void getLibraryRoot(IMediaController caller, int seq, ParcelImpl libraryParams) { record("getLibraryRoot", caller, seq, libraryParams); }
        @Override public void getSearchResult(IMediaController caller, int seq, String query, int page, int pageSize, ParcelImpl libraryParams) { record("getSearchResult", caller, seq, query, page, pageSize, libraryParams); }
        @Override public void onControllerResult(IMediaController caller, int seq, ParcelImpl controllerResult) { record("onControllerResult", caller, seq, controllerResult); }
        @Override public void onCustomCommand(IMediaController caller, int seq, ParcelImpl customCommand, Bundle args) { record("onCustomCommand", caller, seq, customCommand, args); }
        @Override public void pause(IMediaController caller, int seq) { record("pause", caller, seq); }
        @Override public void play(IMediaController caller, int seq) { record("play", caller, seq); }
        @Override public void playFromMediaId(IMediaController caller, int seq, String mediaId, Bundle extras) { record("playFromMediaId", caller, seq, mediaId, extras); }
        @Override public void playFromSearch(IMediaController caller, int seq, String query, Bundle extras) { record("playFromSearch", caller, seq, query, extras); }
        @Override public void playFromUri(IMediaController caller, int seq, Uri uri, Bundle extras) { record("playFromUri", caller, seq, uri, extras); }
        @Override public void prepare(IMediaController caller, int seq) { record("prepare", caller, seq); }
        @Override public void prepareFromMediaId(IMediaController caller, int seq, String mediaId, Bundle extras) { record("prepareFromMediaId", caller, seq, mediaId, extras); }
        @Override public void prepareFromSearch(IMediaController caller, int seq, String query, Bundle extras) { record("prepareFromSearch", caller, seq, query, extras); }
        @Override public void prepareFromUri(IMediaController caller, int seq, Uri uri, Bundle extras) { record("prepareFromUri", caller, seq, uri, extras); }
        @Override public void release(IMediaController caller, int seq) { record("release", caller, seq); }
        @Override public void removePlaylistItem(IMediaController caller, int seq, int index) { record("removePlaylistItem", caller, seq, index); }
        @Override public void replacePlaylistItem(IMediaController caller, int seq, int index, String mediaId) { record("replacePlaylistItem", caller, seq, index, mediaId); }
        @Override public void rewind(IMediaController caller, int seq) { record("rewind", caller, seq); }
        @Override public void search(IMediaController caller, int seq, String query, ParcelImpl libraryParams) { record("search", caller, seq, query, libraryParams); }
        @Override public void seekTo(IMediaController caller, int seq, long pos) { record("seekTo", caller, seq, pos); }
        @Override public void setMediaItem(IMediaController caller, int seq, String mediaId) { record("setMediaItem", caller, seq, mediaId); }
        @Override public void setPlaybackSpeed(IMediaController caller, int seq, float speed) { record("setPlaybackSpeed", caller, seq, speed); }
        @Override public void setPlaylist(IMediaController caller, int seq, List<String> playlist, ParcelImpl metadata) { record("setPlaylist", caller, seq, playlist, metadata); }
        @Override public void setRating(IMediaController caller, int seq, String mediaId, ParcelImpl rating) { record("setRating", caller, seq, mediaId, rating); }
        @Override public void setRepeatMode(IMediaController caller, int seq, int repeatMode) { record("setRepeatMode", caller, seq, repeatMode); }
        @Override public void setShuffleMode(IMediaController caller, int seq, int shuffleMode) { record("setShuffleMode", caller, seq, shuffleMode); }
        @Override public void setVolumeTo(IMediaController caller, int seq, int value, int flags) { record("setVolumeTo", caller, seq, value, flags); }
        @Override public void skipBackward(IMediaController caller, int seq) { record("skipBackward", caller, seq); }
        @Override public void skipForward(IMediaController caller, int seq) { record("skipForward", caller, seq); }
        @Override public void skipToNextItem(IMediaController caller, int seq) { record("skipToNextItem", caller, seq); }
        @Override public void skipToPlaylistItem(IMediaController caller, int seq, int index) { record("skipToPlaylistItem", caller, seq, index); }
        @Override public void skipToPreviousItem(IMediaController caller, int seq) { record("skipToPreviousItem", caller, seq); }
        @Override public void subscribe(IMediaController caller, int seq, String parentId, ParcelImpl libraryParams) { record("subscribe", caller, seq, parentId, libraryParams); }
        @Override public void unsubscribe(IMediaController caller, int seq, String parentId) { record("unsubscribe", caller, seq, parentId); }
        @Override public void updatePlaylistMetadata(IMediaController caller, int seq, ParcelImpl metadata) { record("updatePlaylistMetadata", caller, seq, metadata); }
    }

    @Test
    public void callCrossesTheBinderWithItsArguments() throws RemoteException {
        RecordingSession session = new RecordingSession();
        // Only its binder identity matters, because no method is called on the controller.
        IMediaController controller = new IMediaController.Stub() {
        };
        // the binder as another process sees it: the call goes through a parcel into onTransact
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwarding to session.onTransact rather than handing out session.asBinder()
                // means this Binder has no attached local interface, so asInterface below cannot
                // short-circuit to the stub.
                return session.onTransact(code, data, reply, flags);
            }
        };
        // queryLocalInterface on the anonymous Binder finds nothing, so asInterface builds a
        // Stub.Proxy that writes each call into a Parcel and calls transact.
        IMediaSession proxy = IMediaSession.Stub.asInterface(remote);

        // The values 7, 2 and "song-1" are arbitrary, chosen so each is easy to check after the
        // parcel round trip.
        proxy.addPlaylistItem(controller, 7, 2, "song-1");

        // The assertions can run right away because transact on a Binder in the same process calls
        // onTransact on the calling thread.
        assertEquals(1, session.calls.size());
        Object[] call = session.calls.get(0);
        // The caller at index 1 is left out here and checked by identity below; 7 and 2 come back
        // as Integer and equal the autoboxed literals.
        assertEquals(Arrays.asList("addPlaylistItem", 7, 2, "song-1"), Arrays.asList(call[0], call[2], call[3], call[4]));
        // The controller's binder goes through readStrongBinder, and asInterface finds its local
        // interface in the same process, so the very same object arrives.
        assertSame(controller, call[1]);
        // When the binder is the stub itself, asInterface returns the local object and no
        // parceling happens.
        assertSame(session, IMediaSession.Stub.asInterface(session.asBinder()));
    }
}
