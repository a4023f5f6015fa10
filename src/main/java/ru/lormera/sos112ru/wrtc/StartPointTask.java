/*
 * Loads the app's tabs off the main thread by running nine loaders one after another, starting
 * with ObjectServiceDds and ending with ObjectChatDds, each built with the context given to the
 * constructor. The order written here is the order in which the loads run. The task yields no
 * result: doInBackground returns null on every path, and onPostExecute only forwards to the base
 * class.
 */
package ru.lormera.sos112ru.wrtc;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import ru.lormera.sos112ru.wrtc.ui.chat.ObjectChatDds;
import ru.lormera.sos112ru.wrtc.ui.chat.ObjectChatFriend;
import ru.lormera.sos112ru.wrtc.ui.dds.ObjectServiceDds;
import ru.lormera.sos112ru.wrtc.ui.dds.ObjectServiceEmergencyDds;
import ru.lormera.sos112ru.wrtc.ui.group.ObjectGroup;
import ru.lormera.sos112ru.wrtc.ui.objects.ObjectAssignment;
import ru.lormera.sos112ru.wrtc.ui.objects.ObjectEvent;
import ru.lormera.sos112ru.wrtc.ui.objects.ObjectOperational;
import ru.lormera.sos112ru.wrtc.ui.objects.ObjectTasks;

public class StartPointTask extends AsyncTask<Location, Void, String>{
    private final String TAG = StartPointTask.class.getSimpleName();

    /**
     * Kept for the task's lifetime and handed to every loader created in doInBackground.
     */
    private Context mContext;

    public StartPointTask(Context applicationContext) {

        super();
        mContext = applicationContext;

    }
    @Override
    protected String doInBackground(Location... params) {
        // Only IllegalArgumentException is caught and logged. It stops the remaining loaders
        // after the one that threw. Any other exception propagates and fails the task.
        try {
            Log.d(TAG, "Загрузка вкладок приложения");

            // Each loader is a local variable, so nothing from it stays on the task after
            // doInBackground returns.
            ObjectServiceDds objectServiceDds = new ObjectServiceDds(mContext);
            objectServiceDds.getEventObject();

            ObjectServiceEmergencyDds objectServiceEmergencyDds = new ObjectServiceEmergencyDds(mContext);
            objectServiceEmergencyDds.getEventObject();

            ObjectEvent objectEvent = new ObjectEvent(mContext);
            objectEvent.getEvent();

            ObjectTasks objectTasks = new ObjectTasks(mContext);
            objectTasks.getTasks();

            ObjectAssignment objectAssignment = new ObjectAssignment(mContext);
            objectAssignment.getAssignment();

            ObjectOperational objectOperational = new ObjectOperational(mContext);
            objectOperational.getOperational();

            ObjectChatFriend objectChatFriend = new ObjectChatFriend(mContext);
            objectChatFriend.getChat();

            ObjectGroup objectGroup = new ObjectGroup(mContext);
            objectGroup.getChatGroup();

            ObjectChatDds objectChatDds = new ObjectChatDds(mContext);
            objectChatDds.getChatDds();

            }

        catch (IllegalArgumentException ex) {
            Log.e(TAG, "Загрузка вкладок приложения прервана", ex);
        }

        // Returned whether the loaders all finished or were cut short, so the result cannot tell
        // the two cases apart.
        return null;
    }

    @Override
    protected void onPostExecute(String address) {
        // Receives the null from doInBackground; no follow-up work is done here.
        super.onPostExecute(address);
    }
}
