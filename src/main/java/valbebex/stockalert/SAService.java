/*
 * Polls alert messages from SAUtil once a minute while the service runs and shows them as one
 * notification that opens SAActivity. onStartCommand builds a self-rescheduling Runnable on a
 * Handler and starts it at once. onDestroy removes it to stop the loop. The Runnable is held in a
 * static field, so any start or stop acts on the chain most recently created.
 */
package valbebex.stockalert;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import valbebex.stockalert.utils.SAUtil;

import java.util.Map;

public class SAService extends Service {
    private static final int delayInMillis = 60000; //1 min
    private Handler handler = null;
    /**
     * Static, so the reference outlives any one service instance until onDestroy sets it to null.
     */
    private static Runnable runnable = null;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d("StockAlert","Service started");
        // A repeated start replaces the earlier polling chain rather than running beside it.
        if(handler != null) {
            handler.removeCallbacks(runnable);
        }
        handler = new Handler();
        // Each run fetches the current alert map and then reschedules itself whether or not there
        // were alerts, so polling continues until removeCallbacks is called.
        runnable = new Runnable(){
            public void run() {

                Map<String,String> alertMsgs=SAUtil.getInstance().getAlertMessages();
                if(alertMsgs.size()>0) {
                    Log.d("StockAlert", "Notification count "+ alertMsgs.size());
                    for(String key:alertMsgs.keySet()){
                        Log.d("StockAlert", "Notification- " +key +":"+alertMsgs.get(key));
                    }
                    addNewNotifications(alertMsgs,intent);


                }
                // Posting after the work means the minute is counted from the end of each run, not
                // from its start.
                handler.postDelayed(runnable, delayInMillis);
            }
        };

        // The first check runs right away; only later checks wait for delayInMillis.
        handler.post(runnable);
        // The service's default start mode is kept.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onDestroy() {
        // Ends the polling chain, so neither the handler nor the static runnable keeps this service.
        if(handler != null) {
            handler.removeCallbacks(runnable);
        }
        runnable = null;
        super.onDestroy();
    }

    /**
     * Joins every alert into one big-text body: for each key the last character is cut off and
     * used as a heading, and its message goes on the next line; for example, key "ABC:" with
     * message "up 5%" adds "\nABC\nup 5%\n". Each key must have at least one character.
     */
    private void addNewNotifications(Map<String,String> alertMsgs,Intent intent){

        StringBuilder msg=new StringBuilder();

        for(String msgTitle : alertMsgs.keySet()){

            msg.append("\n" +msgTitle.substring(0,msgTitle.length()-1) +"\n");
            msg.append(alertMsgs.get(msgTitle) + "\n");

        }

            NotificationCompat.Builder builder=new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.sa)
                    .setGroup(getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentTitle(getString(R.string.app_name));
        Intent targetIntent=new Intent(this, SAActivity.class);

        // With request code 0 and FLAG_UPDATE_CURRENT, each call reuses the same PendingIntent and
        // updates its extras rather than creating a new one.
        PendingIntent contentIntent=PendingIntent.getActivity(this,0,targetIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        NotificationManager nManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new batch replace the shown notification instead of adding
        // another.
        nManager.notify(1,builder.build());

    }
}
